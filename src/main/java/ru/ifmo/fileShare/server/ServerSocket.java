package ru.ifmo.fileShare.server;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import ru.ifmo.fileShare.transport.Command;
import ru.ifmo.fileShare.transport.TransportUtil;

/**
 * The type Server socket: reads the commands of one client and sends the answers.
 */
public class ServerSocket implements EventProvider, Runnable {

    /**
     * The constant E231.
     */
    public static final String E231 = "e231";
    /**
     * The constant E232.
     */
    public static final String E232 = "e232";
    /**
     * The constant E233.
     */
    public static final String E233 = "e233";
    /**
     * The constant E234.
     */
    public static final String E234 = "e234";
    /**
     * The constant E235.
     */
    public static final String E235 = "e235";
    /**
     * The constant E236.
     */
    public static final String E236 = "e236";
    /**
     * The constant E237.
     */
    public static final String E237 = "e237";
    /**
     * The socket the acceptor accepted, taken by the engine it starts next.
     */
    static Socket acceptedSocket;
    private ModelEngine engine;
    private Socket socket;

    @Override
    public void init(ModelEngine modelEngine) throws CommonException {
        engine = modelEngine;
        socket = acceptedSocket;
        acceptedSocket = null;
        ((ServerController) engine.getControlledObjectsManager().getControlledObject("o2")).initSocket(this);
        new Thread(this, "ServerSocket " + socket.getInetAddress()).start();
    }

    @Override
    public void dispose() {
    }

    /**
     * Gets the client's address.
     *
     * @return the address
     */
    public InetAddress getAddress() {
        return socket.getInetAddress();
    }

    /**
     * Close connection.
     */
    public void closeConnection() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Say hello.
     */
    public void sayHello() {
        say(new Command(10));
    }

    /**
     * Say list part.
     *
     * @param part the part
     * @param last whether it is the last part
     */
    public void sayListPart(byte[] part, boolean last) {
        say(new Command(last ? 12 : 11, part));
    }

    /**
     * Say file part.
     *
     * @param part the part
     * @param last whether it is the last part
     */
    public void sayFilePart(byte[] part, boolean last) {
        say(new Command(last ? 14 : 13, part));
    }

    /**
     * Say the server closes the session.
     */
    public void sayCloseSession() {
        say(new Command(15));
    }

    private synchronized void say(Command command) {
        try {
            TransportUtil.sendCommand(socket.getOutputStream(), command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        try {
            while (true) {
                handleCommand(TransportUtil.receiveCommand(socket.getInputStream()));
            }
        } catch (IOException e) {
            // the connection is closed
        }
    }

    private void handleCommand(Command command) {
        StateMachineContext context = StateMachineContextImpl.create();
        switch (command.getType()) {
            case 1:
                engine.getEventManager().handle(new Event(E231), context);
                break;
            case 2:
                engine.getEventManager().handle(new Event(E237), context);
                break;
            case 3:
                context.getEventContext().setParameter("folderId", command.getParam());
                engine.getEventManager().handle(new Event(E232), context);
                break;
            case 4:
                engine.getEventManager().handle(new Event(E233), context);
                break;
            case 5:
                engine.getEventManager().handle(new Event(E236), context);
                break;
            case 6:
                context.getEventContext().setParameter("fileId", command.getParam());
                engine.getEventManager().handle(new Event(E234), context);
                break;
            case 7:
                engine.getEventManager().handle(new Event(E235), context);
                break;
        }
    }
}

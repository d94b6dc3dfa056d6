/*
 * Client side of the connection: sends commands over a TCP socket and turns received commands into
 * events on the state machine engine. init stores the engine and hands this object to controlled
 * object "o1", which then calls open, the say methods and closeConnection. open connects and
 * starts a listener thread that polls the input stream every 50 ms and maps command types 10 to 15
 * to events E131 to E136. Sending, receiving and closing share this object's lock, so a write
 * never interleaves with a read, and closeConnection ends the listener by setting the socket to
 * null.
 */
package ru.ifmo.fileShare.client;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import ru.ifmo.fileShare.transport.Command;
import ru.ifmo.fileShare.transport.TransportUtil;

/**
 * The type Client socket.
 */
public class ClientSocket implements EventProvider {

    /**
     * The constant E131.
     */
    public static final String E131 = "e131";
    /**
     * The constant E132.
     */
    public static final String E132 = "e132";
    /**
     * The constant E133.
     */
    public static final String E133 = "e133";
    /**
     * The constant E134.
     */
    public static final String E134 = "e134";
    /**
     * The constant E135.
     */
    public static final String E135 = "e135";
    /**
     * The constant E136.
     */
    public static final String E136 = "e136";
    /**
     * Set in init; used by handleCommand to dispatch events.
     */
    private ModelEngine engine;
    /**
     * Null until open succeeds and again after closeConnection; the listener loop runs while it is
     * set.
     */
    private Socket socket;
    /**
     * Null after a successful open; otherwise describes why open failed, and is read back through
     * getLastError.
     */
    private String lastError;

    /**
     * Init.
     *
     * @param modelEngine the model engine
     * @throws CommonException the common exception
     */
    public void init(ModelEngine modelEngine) throws CommonException {
        engine = modelEngine;
        ((ClientController) engine.getControlledObjectsManager().getControlledObject("o1")).initSocket(this);
    }

    /**
     * Dispose.
     */
    public void dispose() {
    }

    /**
     * Open boolean.
     *
     * @param hostname the hostname
     * @param port     the port
     * @return the boolean
     */
    public boolean open(String hostname, int port) {
        try {
            lastError = null;
            InetAddress addr = InetAddress.getByName(hostname);
            socket = new Socket(addr, port);
            startListener();
            return true;
        } catch (UnknownHostException e) {
            lastError = "Unknown host: " + hostname;
        } catch (IOException e) {
            lastError = "Network error occured: " + e.getMessage();
        }
        return false;
    }

    /**
     * Gets last error.
     *
     * @return the last error
     */
    public String getLastError() {
        return lastError;
    }

    /**
     * Close connection.
     */
    public synchronized void closeConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing the field stops the listener loop at its next check.
            socket = null;
        }
    }

    /**
     * Say hello.
     */
    public void sayHello() {
        // Each say method sends one Command of a fixed type, with an id only for the first list or
        // file part.
        say(new Command(1));
    }

    /**
     * Say first list part.
     *
     * @param folderId the folder id
     */
    public void sayFirstListPart(long folderId) {
        say(new Command(3, folderId));
    }

    /**
     * Say next list part.
     */
    public void sayNextListPart() {
        say(new Command(4));
    }

    /**
     * Say first file part.
     *
     * @param fileId the file id
     */
    public void sayFirstFilePart(long fileId) {
        say(new Command(6, fileId));
    }

    /**
     * Say next file part.
     */
    public void sayNextFilePart() {
        say(new Command(7));
    }

    /**
     * Say cancel download.
     */
    public void sayCancelDownload() {
        say(new Command(5));
    }

    /**
     * Say bye.
     */
    public void sayBye() {
        say(new Command(2));
    }

    /**
     * Shares the lock with the listener's read block; commands sent by event handlers on the
     * listener thread reenter the lock it already holds.
     */
    private synchronized void say(Command command) {
        try {
            TransportUtil.sendCommand(socket.getOutputStream(), command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startListener() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (socket != null) {
                        synchronized (ClientSocket.this) {
                            // Checking available() instead of blocking in a read means the lock is
                            // held only while a command is ready, so say and closeConnection can
                            // take it between polls.
                            if (socket != null && socket.getInputStream().available() > 0) {
                                Command command = TransportUtil.receiveCommand(socket.getInputStream());
                                // Handling runs on this thread inside the lock, so the state
                                // machine actions for one command finish before the next command
                                // is read.
                                handleCommand(command);
                            }
                        }
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void handleCommand(Command command) {
        // A fresh context per command carries the payload; the parameter names listPart and
        // filePart are the ones the controller reads back.
        StateMachineContext context = StateMachineContextImpl.create();
        // Types outside 10 to 15 match no case and are ignored.
        switch (command.getType()) {
            case 10:
                engine.getEventManager().handle(new Event(E131), context);
                break;
            case 11:
                context.getEventContext().setParameter("listPart", command.getData());
                engine.getEventManager().handle(new Event(E132), context);
                break;
            case 12:
                context.getEventContext().setParameter("listPart", command.getData());
                engine.getEventManager().handle(new Event(E133), context);
                break;
            case 13:
                context.getEventContext().setParameter("filePart", command.getData());
                engine.getEventManager().handle(new Event(E134), context);
                break;
            case 14:
                context.getEventContext().setParameter("filePart", command.getData());
                engine.getEventManager().handle(new Event(E135), context);
                break;
            case 15:
                engine.getEventManager().handle(new Event(E136), context);
                break;
        }
    }


}

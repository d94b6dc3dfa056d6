package ru.ifmo.fileShare.client;

import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.ifmo.fileShare.gui.SharingApp;
import ru.ifmo.fileShare.transport.FileListItem;
import ru.ifmo.fileShare.transport.TransportUtil;

/**
 * The type Client controller.
 */
public class ClientController implements ControlledObject {
    /**
     * State machine actions and conditions run with the event's context. ClientSocket and
     * ClientTimer look this object up as "o1" and inject themselves.
     */
    private ClientTimer timer;
    private ClientSocket socket;
    private FileOutputStream fileStream;
    private String outputFilename;
    private long downloadedSize;

    /**
     * Collects list parts until the last one arrives. Reset to null after each complete list.
     */
    private byte[] list;

    /**
     * Send hello.
     *
     * @param smc the smc
     */
    public void z1(StateMachineContext smc) {
        socket.sayHello();
    }

    /**
     * Notify connection error.
     *
     * @param smc the smc
     */
    public void z2(StateMachineContext smc) {
        SharingApp.getInstance().getClientEventListener().onConnectionError(socket.getLastError());
    }

    /**
     * Notify connected.
     *
     * @param smc the smc
     */
    public void z3(StateMachineContext smc) {
        SharingApp.getInstance().getClientEventListener().onConnectedToServer();
    }

    /**
     * Request first list.
     *
     * @param smc the smc
     */
    public void z4(StateMachineContext smc) {
        // Boxed Long set by ClientUserEventProvider.getList; -1 requests the root list.
        socket.sayFirstListPart((Long) smc.getEventContext().getParameter("folderId"));
    }

    /**
     * Request next list.
     *
     * @param smc the smc
     */
    public void z5(StateMachineContext smc) {
        socket.sayNextListPart();
    }

    /**
     * Append list part.
     *
     * @param smc the smc
     */
    public void z6(StateMachineContext smc) {
        addToList((byte[]) smc.getEventContext().getParameter("listPart"));
    }

    /**
     * Finish list.
     *
     * @param smc the smc
     */
    public void z7(StateMachineContext smc) {
        addToList((byte[]) smc.getEventContext().getParameter("listPart"));
        // If deserialization fails, the listener still gets called, with null.
        FileListItem[] result = null;
        try {
            result = (FileListItem[]) TransportUtil.fromByteArray(list);
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharingApp.getInstance().getClientEventListener().onListRecieved(result);
        list = null;
    }

    /**
     * Start download.
     *
     * @param smc the smc
     */
    public void z8(StateMachineContext smc) {
        outputFilename = (String) smc.getEventContext().getParameter("outputFilename");
        socket.sayFirstFilePart((Long) smc.getEventContext().getParameter("fileId"));
    }

    /**
     * Request next file part.
     *
     * @param smc the smc
     */
    public void z9(StateMachineContext smc) {
        socket.sayNextFilePart();
    }

    /**
     * Cancel download.
     *
     * @param smc the smc
     */
    public void z10(StateMachineContext smc) {
        socket.sayCancelDownload();
        // The partial file is deleted.
        closeStream(true);
    }

    /**
     * Receive file part.
     *
     * @param smc the smc
     */
    public void z11(StateMachineContext smc) {
        try {
            // The first part opens the output stream and resets downloadedSize.
            handleFilePart((byte[]) smc.getEventContext().getParameter("filePart"));
            // Cumulative byte count for this file, not the size of this part.
            SharingApp.getInstance().getClientEventListener().onFilePartRecieved(downloadedSize);
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike z12, the stream is left open here.
            SharingApp.getInstance().getClientEventListener().onFileError(e.getMessage());
        }
    }

    /**
     * Finish file download.
     *
     * @param smc the smc
     */
    public void z12(StateMachineContext smc) {
        try {
            handleFilePart((byte[]) smc.getEventContext().getParameter("filePart"));
        } catch (IOException e) {
            e.printStackTrace();
            closeStream(true);
            SharingApp.getInstance().getClientEventListener().onFileError(e.getMessage());
            return;
        }
        // false keeps the finished file on disk.
        closeStream(false);
        SharingApp.getInstance().getClientEventListener().onFileRecieved();
    }

    /**
     * End session.
     *
     * @param smc the smc
     */
    public void z13(StateMachineContext smc) {
        // Bye has to go out before the connection closes, because say writes to the same socket.
        socket.sayBye();
        socket.closeConnection();
        closeStream(true);
        SharingApp.getInstance().getClientEventListener().onSessionClosed();
    }

    /**
     * Start timer.
     *
     * @param smc the smc
     */
    public void z14(StateMachineContext smc) {
        timer.startTimer(smc);
    }

    /**
     * Notify server dropped.
     *
     * @param smc the smc
     */
    public void z15(StateMachineContext smc) {
        SharingApp.getInstance().getClientEventListener().onServerDropped();
    }

    /**
     * Clear timer.
     *
     * @param smc the smc
     */
    public void z16(StateMachineContext smc) {
        timer.clearTimer();
    }

    /**
     * Disconnect from server.
     *
     * @param smc the smc
     */
    public void z17(StateMachineContext smc) {
        closeStream(true);
        socket.closeConnection();
        SharingApp.getInstance().getClientEventListener().onServerDisconnect();
    }

    /**
     * Quit client.
     *
     * @param smc the smc
     */
    public void z18(StateMachineContext smc) {
        closeStream(true);
        SharingApp.getInstance().getClientEventListener().onClientQuited();
    }

    /**
     * Open socket boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public boolean x1(StateMachineContext context) {
        // The port arrives as a String. A non-numeric value throws NumberFormatException instead
        // of returning false.
        return socket.open((String) context.getEventContext().getParameter("hostname"),
                Integer.parseInt((String) context.getEventContext().getParameter("port")));
    }

    /**
     * Init timer.
     *
     * @param clientTimer the client timer
     */
    public void initTimer(ClientTimer clientTimer) {
        timer = clientTimer;
    }

    /**
     * Init socket.
     *
     * @param clientSocket the client socket
     */
    public void initSocket(ClientSocket clientSocket) {
        socket = clientSocket;
    }

    private void handleFilePart(byte[] part) throws IOException {
        if (fileStream == null) {
            initFileStream();
        }
        fileStream.write(part);
        // Parts of 4096 and 1000 bytes give 5096.
        downloadedSize += part.length;
    }

    private void initFileStream() throws IOException {
        downloadedSize = 0;
        File file = new File(outputFilename);
        // outputFilename needs a parent directory. A bare file name would give null here.
        if (!(file.getParentFile()).exists()) {
            createRecursively(file);
        }
        fileStream = new FileOutputStream(file);
    }

    private void createRecursively(File file) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The empty file is opened and truncated by FileOutputStream right after.
        file.createNewFile();
    }

    /**
     * Each part copies the whole buffer, e.g. 100 bytes then 50 gives a new 150-byte array.
     */
    private void addToList(byte[] part) {
        if (list == null) {
            list = new byte[part.length];
            System.arraycopy(part, 0, list, 0, part.length);
            return;
        }
        byte[] newArray = new byte[list.length + part.length];
        System.arraycopy(list, 0, newArray, 0, list.length);
        System.arraycopy(part, 0, newArray, list.length, part.length);
        list = newArray;
    }

    /**
     * Nothing is deleted if no part ever opened a stream. The delete result is ignored.
     */
    private void closeStream(boolean deletefile) {
        if (fileStream != null) {
            try {
                fileStream.close();
                if (deletefile) {
                    new File(outputFilename).delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileStream = null;
        }
    }
}

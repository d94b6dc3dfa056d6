package ru.ifmo.fileShare.server;

import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.ServerEventListener;
import ru.ifmo.fileShare.gui.SharingApp;
import ru.ifmo.fileShare.transport.FileListItem;
import ru.ifmo.fileShare.transport.TransportUtil;
import ru.ifmo.fileShare.util.ClientInfo;
import ru.ifmo.fileShare.util.FolderInfo;

/**
 * The type Server controller: answers one client from the shared folders.
 */
public class ServerController implements ControlledObject {
    private ServerTimer timer;
    private ServerSocket socket;
    private ServerEventListener listener;
    private ClientInfo clientInfo;

    /**
     * list holds the serialised answer between parts, and listSent counts its bytes already sent;
     * both are set afresh only by x2 when a folderId comes.
     */
    private byte[] list;
    private int listSent;
    private String fileName;
    /**
     * Open only from x1 with a fileId until the last part or a cancel; closeFile sets it back to
     * null.
     */
    private RandomAccessFile file;

    /**
     * Answer hello and show the client.
     *
     * @param smc the smc
     */
    public void z1(StateMachineContext smc) {
        socket.sayHello();
        clientInfo = new ClientInfo(socket.getAddress());
        listener.onClientConnected(clientInfo);
    }

    /**
     * Send list part.
     *
     * @param smc the smc
     */
    public void z2(StateMachineContext smc) {
        // x2 chose this branch, so more than PART_SIZE bytes are left. For a 150000-byte list, two
        // calls send bytes 0..65536 and 65536..131072, and z3 then sends the last 18928.
        socket.sayListPart(nextListPart(Consts.PART_SIZE), false);
        updateAction("Sending list");
    }

    /**
     * Send last list part.
     *
     * @param smc the smc
     */
    public void z3(StateMachineContext smc) {
        socket.sayListPart(nextListPart(list.length - listSent), true);
        // After this, a later x2 must come with a folderId, since the list is gone.
        list = null;
        updateAction("List sent");
    }

    /**
     * Send file part.
     *
     * @param smc the smc
     * @throws IOException the io exception
     */
    public void z4(StateMachineContext smc) throws IOException {
        byte[] part = new byte[Consts.PART_SIZE];
        // Only reached when x1 found more than PART_SIZE bytes left, so readFully does not run out
        // of file.
        file.readFully(part);
        socket.sayFilePart(part, false);
        updateAction("Sending file: " + fileName);
    }

    /**
     * Send last file part.
     *
     * @param smc the smc
     * @throws IOException the io exception
     */
    public void z5(StateMachineContext smc) throws IOException {
        // The cast fits because x1 found at most PART_SIZE bytes left. An empty file gives a
        // zero-length last part.
        byte[] part = new byte[(int) (file.length() - file.getFilePointer())];
        file.readFully(part);
        socket.sayFilePart(part, true);
        closeFile();
        updateAction("File sent: " + fileName);
    }

    /**
     * Stop sending file.
     *
     * @param smc the smc
     */
    public void z6(StateMachineContext smc) {
        closeFile();
        updateAction("Download canceled: " + fileName);
    }

    /**
     * Tell the client the server closes the session.
     *
     * @param smc the smc
     */
    public void z7(StateMachineContext smc) {
        socket.sayCloseSession();
    }

    /**
     * Start timer.
     *
     * @param smc the smc
     */
    public void z8(StateMachineContext smc) {
        timer.startTimer(smc);
    }

    /**
     * Client dropped due to timeout.
     *
     * @param smc the smc
     */
    public void z9(StateMachineContext smc) {
        closeSession("Dropped due to timeout");
    }

    /**
     * Clear timer.
     *
     * @param smc the smc
     */
    public void z10(StateMachineContext smc) {
        timer.clearTimer();
    }

    /**
     * Client said bye.
     *
     * @param smc the smc
     */
    public void z11(StateMachineContext smc) {
        closeSession("Disconnected");
    }

    /**
     * Server user disconnects the client.
     *
     * @param smc the smc
     */
    public void z12(StateMachineContext smc) {
        closeSession("Disconnected by server");
    }

    /**
     * What is left of the file is the last part; opens the file asked for first (not found if it is not shared).
     *
     * @param smc the smc
     * @return the boolean
     * @throws IOException the io exception
     */
    public boolean x1(StateMachineContext smc) throws IOException {
        // The id comes only with the first check of a request; later checks go on with the file
        // already open.
        Long fileId = (Long) smc.getEventContext().getParameter("fileId");
        if (fileId != null) {
            FolderInfo info = SharingApp.getInstance().getSharedResourceController().getFolderInfoByID(fileId);
            if (info == null) {
                // An id that is not shared ends the request here, before any path is opened.
                throw new FileNotFoundException("Not shared: file " + fileId);
            }
            fileName = info.getRelativePath();
            file = new RandomAccessFile(info.getPath(), "r");
        }
        // Exactly PART_SIZE left counts as the last part. A 300000-byte file goes as four full
        // parts (262144 bytes) and a last part of 37856.
        return file.length() - file.getFilePointer() <= Consts.PART_SIZE;
    }

    /**
     * What is left of the list is the last part; makes the list asked for first.
     *
     * @param smc the smc
     * @return the boolean
     * @throws IOException the io exception
     */
    public boolean x2(StateMachineContext smc) throws IOException {
        Long folderId = (Long) smc.getEventContext().getParameter("folderId");
        if (folderId != null) {
            list = TransportUtil.toByteArray(getList(folderId));
            listSent = 0;
        }
        // An empty folder still gives a non-empty serialised array, sent as one last part.
        return list.length - listSent <= Consts.PART_SIZE;
    }

    /**
     * Init timer.
     *
     * @param serverTimer the server timer
     */
    public void initTimer(ServerTimer serverTimer) {
        timer = serverTimer;
    }

    /**
     * Init socket.
     *
     * @param serverSocket the server socket
     */
    public void initSocket(ServerSocket serverSocket) {
        socket = serverSocket;
    }

    /**
     * Init listener.
     *
     * @param serverEventListener the server event listener
     */
    public void initListener(ServerEventListener serverEventListener) {
        listener = serverEventListener;
    }

    private FileListItem[] getList(long folderId) {
        SharedResourceController controller = SharingApp.getInstance().getSharedResourceController();
        List<FolderInfo> folders = controller.getSharedFolderInfo();
        // -1 asks for the top shared folders. An unknown id gives an empty list, not an error.
        if (folderId != -1) {
            FolderInfo folder = controller.getFolderInfoByID(folderId);
            folders = folder == null ? null : folder.getChildren();
        }
        List<FileListItem> result = new ArrayList<FileListItem>();
        if (folders != null) {
            for (FolderInfo info : folders) {
                result.add(new FileListItem(info));
            }
        }
        return result.toArray(new FileListItem[result.size()]);
    }

    private byte[] nextListPart(int size) {
        listSent += size;
        // listSent is moved first, so the range is [old listSent, new listSent).
        return Arrays.copyOfRange(list, listSent - size, listSent);
    }

    private void updateAction(String action) {
        // Before z1 no client is shown, so nothing is reported.
        if (clientInfo != null) {
            listener.onActionUpdate(action);
        }
    }

    private void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
        }
    }

    /**
     * The file is closed before the connection, and the last action is shown before the listener
     * hears the session closed.
     */
    private void closeSession(String action) {
        closeFile();
        socket.closeConnection();
        updateAction(action);
        listener.onSessionClosed();
    }
}

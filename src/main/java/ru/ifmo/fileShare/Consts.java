package ru.ifmo.fileShare;

/**
 * The constants shared by the client and the server sides.
 */
public class Consts {

    /**
     * The port the server side listens on.
     */
    public static final int SERVER_PORT = 7717;
    /**
     * How long the client waits for an answer of the server, ms.
     */
    public static final long CLIENT_TIMEOUT = 5000;
    /**
     * How long the server keeps an idle client, ms.
     */
    public static final long SERVER_TIMEOUT = 5 * 60 * 1000;
    /**
     * Whether a connected client's tab closes by itself when its session ends.
     */
    public static final boolean CLOSE_TABS_AFTER_DISCONNECT = false;
    /**
     * The largest part of a list or a file sent in one command, bytes.
     */
    public static final int PART_SIZE = 64 * 1024;
    /**
     * The file under the user's home folder that keeps the shared folders between runs.
     */
    public static final String SHARED_FOLDERS_FILE = ".fileShare";
}

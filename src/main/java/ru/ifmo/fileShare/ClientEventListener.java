package ru.ifmo.fileShare;

import ru.ifmo.fileShare.transport.FileListItem;

/**
 * The interface Client event listener.
 */
public interface ClientEventListener {

    /**
     * On server dropped.
     */
    void onServerDropped();

    /**
     * On client quited.
     */
    void onClientQuited();

    /**
     * On server disconnect.
     */
    void onServerDisconnect();

    /**
     * On connection error.
     *
     * @param error the error
     */
    void onConnectionError(String error);

    /**
     * On connected to server.
     */
    void onConnectedToServer();

    /**
     * On session closed.
     */
    void onSessionClosed();

    /**
     * On list recieved.
     *
     * @param list the list
     */
    void onListRecieved(FileListItem[] list);

    /**
     * On file recieved.
     */
    void onFileRecieved();

    /**
     * On file part recieved.
     *
     * @param recievedBytes the recieved bytes
     */
    void onFilePartRecieved(long recievedBytes);

    /**
     * On file error: the file could not be written.
     *
     * @param error the error
     */
    void onFileError(String error);
}

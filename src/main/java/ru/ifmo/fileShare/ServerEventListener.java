package ru.ifmo.fileShare;

import ru.ifmo.fileShare.util.ClientInfo;

/**
 * The interface Server event listener.
 */
public interface ServerEventListener {

    /**
     * On client connected.
     *
     * @param client the client
     */
    void onClientConnected(ClientInfo client);

    /**
     * On session closed.
     */
    void onSessionClosed();

    /**
     * On action update.
     *
     * @param action the action
     */
    void onActionUpdate(String action);
}

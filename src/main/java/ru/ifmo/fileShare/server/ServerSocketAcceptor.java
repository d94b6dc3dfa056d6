/*
 * Listens on the server port on its own thread and, for each accepted connection, hands the socket
 * to a new server engine through a static field before starting that engine. Stopping closes the
 * listening socket, which ends the accept loop with an IOException.
 */
package ru.ifmo.fileShare.server;

import java.io.IOException;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.ServerModelEventProcessor;

/**
 * The type Server socket acceptor: listens on the server port and starts one server engine a connection.
 */
public class ServerSocketAcceptor implements Runnable {
    private static ServerSocketAcceptor instance;
    private java.net.ServerSocket serverSocket;

    private ServerSocketAcceptor(java.net.ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /**
     * Starts listening on {@link Consts#SERVER_PORT}.
     */
    public static void startSocketAcceptor() {
        try {
            // If the port cannot be bound, the exception is only printed and no thread starts.
            instance = new ServerSocketAcceptor(new java.net.ServerSocket(Consts.SERVER_PORT));
            new Thread(instance, "ServerSocketAcceptor").start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops listening.
     */
    public static void stopSocketAcceptor() {
        if (instance != null) {
            try {
                instance.serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing the instance makes a second stop do nothing.
            instance = null;
        }
    }

    public void run() {
        try {
            while (true) {
                // ServerSocket.init reads this field and sets it back to null.
                ServerSocket.acceptedSocket = serverSocket.accept();
                try {
                    ServerModelEventProcessor.run(-1, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // the acceptor was stopped
        }
    }
}

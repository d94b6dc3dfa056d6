package ru.ifmo.fileShare.util;

import java.net.InetAddress;
import java.util.Date;

/**
 * The type Client info: a client connected to the server side.
 */
public class ClientInfo {
    private String hostName;
    private String ip;
    private Date connectedDate;
    private String actions;

    /**
     * Instantiates a new Client info, connected now.
     *
     * @param address the client's address
     */
    public ClientInfo(InetAddress address) {
        hostName = address.getHostName();
        ip = address.getHostAddress();
        connectedDate = new Date();
        actions = "Connected";
    }

    public String getHostName() {
        return hostName;
    }

    public String getIp() {
        return ip;
    }

    public Date getConnectedDate() {
        return connectedDate;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }
}

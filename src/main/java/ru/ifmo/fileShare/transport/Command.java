package ru.ifmo.fileShare.transport;

/**
 * The type Command: one message between the client and the server.
 */
public class Command {
    private int type;
    private long param;
    private byte[] data;

    /**
     * Instantiates a new Command.
     *
     * @param type the type
     */
    public Command(int type) {
        this(type, 0, null);
    }

    /**
     * Instantiates a new Command.
     *
     * @param type  the type
     * @param param the param: a folder or file id
     */
    public Command(int type, long param) {
        this(type, param, null);
    }

    /**
     * Instantiates a new Command.
     *
     * @param type the type
     * @param data the data: a part of a list or a file
     */
    public Command(int type, byte[] data) {
        this(type, 0, data);
    }

    private Command(int type, long param, byte[] data) {
        this.type = type;
        this.param = param;
        this.data = data;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets param.
     *
     * @return the param
     */
    public long getParam() {
        return param;
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    public byte[] getData() {
        return data;
    }
}

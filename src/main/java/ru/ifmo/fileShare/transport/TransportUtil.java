package ru.ifmo.fileShare.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * The type Transport util: commands over a socket's streams, and objects to bytes and file lists back.
 */
public class TransportUtil {

    /**
     * Send command: its type, param, data length (-1 for none) and data, in one write.
     *
     * @param out     the out
     * @param command the command
     * @throws IOException the io exception
     */
    public static void sendCommand(OutputStream out, Command command) throws IOException {
        // Built in memory first, so header and data reach the stream in one write.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(command.getType());
        data.writeLong(command.getParam());
        if (command.getData() == null) {
            // -1 tells no data from empty data (length 0). The header is 16 bytes: 4 for type, 8
            // for param, 4 for length.
            data.writeInt(-1);
        } else {
            data.writeInt(command.getData().length);
            data.write(command.getData());
        }
        bytes.writeTo(out);
        out.flush();
    }

    /**
     * Receive command, waiting until the whole of it has come.
     *
     * @param in the in
     * @return the command
     * @throws IOException the io exception
     */
    public static Command receiveCommand(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int type = data.readInt();
        long param = data.readLong();
        int length = data.readInt();
        // Any negative length means no data. With data, the command is built from type and bytes,
        // and the param read is not kept.
        if (length < 0) {
            return new Command(type, param);
        }
        byte[] bytes = new byte[length];
        // Blocks until all length bytes have come, or throws on end of stream.
        data.readFully(bytes);
        return new Command(type, bytes);
    }

    /**
     * To byte array.
     *
     * @param object the serializable object
     * @return the bytes
     * @throws IOException the io exception
     */
    public static byte[] toByteArray(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream's buffered block data; toByteArray before it could
        // return incomplete bytes.
        out.close();
        return bytes.toByteArray();
    }

    /**
     * From byte array: reads back only a file list, the one object that travels.
     *
     * @param bytes the bytes
     * @return the object
     * @throws IOException the io exception, an InvalidClassException for any other class
     */
    public static Object fromByteArray(byte[] bytes) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only the array and its element class resolve. Any other class in the stream
                // stops the read before that class is loaded.
                if (!desc.getName().equals(FileListItem[].class.getName())
                        && !desc.getName().equals(FileListItem.class.getName())) {
                    throw new InvalidClassException(desc.getName(), "not a file list");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers handle one exception type.
            throw new IOException(e);
        }
    }
}

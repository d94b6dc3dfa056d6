/*
 * Speaks the server's protocol over a plain socket while the program runs, sharing docs with
 * big.bin, empty.txt and 1000 empty files. Each test opens its own connection through connect,
 * which expects reply 10 to command 1, and the After method closes it. say sends one command and
 * reads one reply, list joins the parts of a folder listing and counts them in parts, and idOf
 * finds a file's id by listing the first root and then its contents.
 */
package ru.ifmo.fileShare.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InvalidClassException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Date;
import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.ServerModelEventProcessor;
import ru.ifmo.fileShare.gui.ClientInfoPane;
import ru.ifmo.fileShare.gui.GuiTestUtil;
import ru.ifmo.fileShare.gui.SharingApp;
import ru.ifmo.fileShare.transport.Command;
import ru.ifmo.fileShare.transport.FileListItem;
import ru.ifmo.fileShare.transport.TransportUtil;

/**
 * What the server's actions send, read off the wire by a plain socket.
 */
public class ServerActionsTest {
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    /**
     * 100 bytes over two whole parts of PART_SIZE, so the download loop must run more than once.
     */
    private static byte[] big = new byte[2 * Consts.PART_SIZE + 100];
    private Socket client;
    /**
     * Number of replies the last list call read, the final one included.
     */
    private int parts;

    @BeforeClass
    public static void startSharingAFolder() throws Exception {
        GuiTestUtil.start();
        File docs = temp.newFolder("docs");
        new Random().nextBytes(big);
        Files.write(new File(docs, "big.bin").toPath(), big);
        new File(docs, "empty.txt").createNewFile();
        for (int i = 0; i < 1000; i++) {
            new File(docs, "file" + i + ".txt").createNewFile();
        }
        // No window is passed and the callback does nothing, since the shares are read only over
        // the socket.
        SharingApp.getInstance().getSharedResourceController().addSharedFolder(docs.getPath(), null, () -> { });
    }

    @After
    public void close() throws Exception {
        client.close();
    }

    private Command say(int type, long param) throws Exception {
        TransportUtil.sendCommand(client.getOutputStream(), new Command(type, param));
        return TransportUtil.receiveCommand(client.getInputStream());
    }

    private FileListItem[] list(long folderId) throws Exception {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        Command part = say(3, folderId);
        // Replies of type 11 carry exactly PART_SIZE bytes and are each answered with command 4
        // for the next; type 12 ends the list. If two type-11 replies come before the type-12 one,
        // parts ends at 3.
        for (parts = 1; part.getType() == 11; part = say(4, 0), parts++) {
            assertEquals(Consts.PART_SIZE, part.getData().length);
            list.write(part.getData());
        }
        assertEquals(12, part.getType());
        list.write(part.getData());
        // Only the joined bytes of all parts are deserialized into the array.
        return (FileListItem[]) TransportUtil.fromByteArray(list.toByteArray());
    }

    private long idOf(String name) throws Exception {
        // -1 asks for the roots; the listing of the first root, docs, is searched, and a name not
        // found gives 0.
        for (FileListItem item : list(list(-1)[0].getFileID())) {
            if (item.getName().equals(name)) {
                return item.getFileID();
            }
        }
        return 0;
    }

    private void connect() throws Exception {
        client = new Socket("localhost", Consts.SERVER_PORT);
        assertEquals(10, say(1, 0).getType());
    }

    @Test
    public void listsLongerThanOnePartComeInPartsAndJoinWhole() throws Exception {
        connect();
        FileListItem[] roots = list(-1);
        // 1002 is 1000 files plus big.bin and empty.txt, and parts > 1 shows the listing needed
        // more than one reply.
        assertEquals(1, roots.length);
        assertEquals("docs", roots[0].getName());
        assertTrue(roots[0].hasChildren());
        assertEquals(1002, list(roots[0].getFileID()).length);
        assertTrue(parts > 1);
        // fromByteArray refuses a serialized Date with InvalidClassException.
        assertThrows(InvalidClassException.class, () -> TransportUtil.fromByteArray(TransportUtil.toByteArray(new Date())));
    }

    @Test
    public void filesComeInPartsAndACanceledOneLeavesTheServerIdle() throws Exception {
        connect();
        long bigId = idOf("big.bin");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        Command part = say(6, bigId);
        // Type 13 replies are file parts, each followed by command 7; type 14 carries the last,
        // and the joined bytes must equal big.
        for (; part.getType() == 13; part = say(7, 0)) {
            file.write(part.getData());
        }
        assertEquals(14, part.getType());
        file.write(part.getData());
        assertArrayEquals(big, file.toByteArray());

        // A new download of big.bin is left after its first part with command 5, which gets no
        // reply: the next reply read is already the type-14 answer for empty.txt, with no data, so
        // the server is idle again.
        assertEquals(13, say(6, bigId).getType());
        TransportUtil.sendCommand(client.getOutputStream(), new Command(5));
        Command empty = say(6, idOf("empty.txt"));
        assertEquals(14, empty.getType());
        assertEquals(0, empty.getData().length);

        StateMachineContext unshared = StateMachineContextImpl.create();
        unshared.getEventContext().setParameter("fileId", -5L);
        assertThrows(FileNotFoundException.class, () -> new ServerController().x1(unshared));
    }

    @Test
    public void byeClosesTheSession() throws Exception {
        connect();
        ClientInfoPane pane = GuiTestUtil.lastClientPane();
        // After command 2 the server closes the socket, so read returns -1, and its client tab
        // shows the session ended.
        TransportUtil.sendCommand(client.getOutputStream(), new Command(2));
        assertEquals(-1, client.getInputStream().read());
        GuiTestUtil.waitUntil(pane::hasServerQuited);
    }

    @Test
    public void anIdleClientIsToldTheSessionIsClosedAtTheTimeout() throws Exception {
        // java.net.ServerSocket is named in full because ServerSocket here is the server package's
        // own class; its static acceptedSocket gets the accepted connection before the engine is
        // built, and the reply 10 that follows shows the engine talks over it.
        java.net.ServerSocket listener = new java.net.ServerSocket(0);
        client = new Socket("localhost", listener.getLocalPort());
        ServerSocket.acceptedSocket = listener.accept();
        ModelEngine engine = ServerModelEventProcessor.createModelEngine(false);
        engine.start();
        assertEquals(10, say(1, 0).getType());
        // ServerTimer.E221 is handed to the engine at once with an empty context; the client must
        // then get type 15 and see the socket closed.
        engine.getEventManager().handle(new Event(ServerTimer.E221), StateMachineContextImpl.create());
        assertEquals(15, TransportUtil.receiveCommand(client.getInputStream()).getType());
        assertEquals(-1, client.getInputStream().read());
        assertTrue(GuiTestUtil.lastClientPane().hasServerQuited());
        listener.close();
    }
}

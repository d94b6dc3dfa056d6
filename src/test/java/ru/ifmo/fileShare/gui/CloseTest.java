/*
 * Drives one full shutdown: the program shares a folder, has its client dropped once by a timeout,
 * then connects to itself, and pressing Close must end both sides of that session, stop every
 * thread named Timer-, let all non-daemon threads but the test's own finish, save the shared
 * folder's path and stop listening on the server port.
 */
package ru.ifmo.fileShare.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.ifmo.fileShare.gui.GuiTestUtil.*;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.ifmo.fileShare.Consts;

public class CloseTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void closeAfterAClientTimeoutWhileConnectedToItselfSavesEndsEverySessionAndEveryTimer() throws Exception {
        SharingApp app = start();
        File shared = temp.newFolder("shared");
        app.getSharedResourceController().addSharedFolder(shared.getPath(), app, sharedResourcesPane()::updateData);
        // A fresh listener on a free port takes the connection but never answers, which makes the
        // client give up with the timeout message.
        connect("localhost", new ServerSocket(0).getLocalPort());
        assertEquals("Server dropped due to timeout", answerMessage());
        connectToSelf();
        // Tabs 0 and 1 are the browser and shared-resources panes, and the timed-out connection
        // went to a foreign listener, so tab 2 is the server side of the connection to itself.
        ClientInfoPane server = (ClientInfoPane) tabs().getComponentAt(2);

        click(app, "Close");
        waitUntil(() -> browserPane().hasClientQuited() && server.hasServerQuited());
        Thread.sleep(500);
        assertTrue("a timer is left", Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("Timer-")));
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread != Thread.currentThread() && !thread.isDaemon()));
        // start set user.home to a new temporary folder, so the saved file there comes only from
        // this run.
        File saved = new File(System.getProperty("user.home"), Consts.SHARED_FOLDERS_FILE);
        assertEquals(shared.getAbsolutePath(), Files.readAllLines(saved.toPath()).get(0));
        try {
            new Socket("localhost", Consts.SERVER_PORT);
            fail("the acceptor still listens");
        } catch (ConnectException expected) {
        }
    }
}

/*
 * Checks sessions between the program and itself, and two failed connections, through the browser
 * pane and the server's client tab. One program shares a folder holding many, a folder of 2000
 * empty files, and each test that connects leaves the session ended, so the next one starts from
 * an enabled Connect button.
 */
package ru.ifmo.fileShare.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.ifmo.fileShare.gui.GuiTestUtil.*;

import java.io.File;
import java.net.ServerSocket;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetworkTest {
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startSharingAFolder() throws Exception {
        start();
        File many = temp.newFolder("shared", "many");
        // 2000 names make the file list too long for one part of a reply.
        for (int i = 0; i < 2000; i++) {
            new File(many, "file" + i + ".txt").createNewFile();
        }
        SharingApp.getInstance().getSharedResourceController().addSharedFolder(many.getParent(),
                SharingApp.getInstance(), sharedResourcesPane()::updateData);
    }

    @Test
    public void connectShowsTheServersFoldersAndTheClientsTab() throws Exception {
        connectToSelf();
        // The shared root is the only top row, and Connect stays disabled while connected.
        assertEquals(0, rowOf(browserPane().folderTree, "shared"));
        JButton connect = find(browserPane(), JButton.class, "Connect");
        assertFalse(connect.isEnabled());
        ClientInfoTableModel client = (ClientInfoTableModel) find(lastClientPane(), javax.swing.JTable.class, null).getModel();
        // Row 1 of the client table holds the address and row 3 the last action, which becomes
        // List sent once the folder list has gone out.
        assertEquals("127.0.0.1", client.getValueAt(1, 1));
        waitUntil(() -> "List sent".equals(client.getValueAt(3, 1)));
        disconnect();
    }

    @Test
    public void browsingFetchesAListLongerThanOnePartWhole() throws Exception {
        connectToSelf();
        final BrowserPane pane = browserPane();
        later(() -> pane.folderTree.expandRow(0));
        waitUntil(() -> rowOf(pane.folderTree, "many") != -1);
        later(() -> pane.folderTree.setSelectionRow(rowOf(pane.folderTree, "many")));
        // All 2000 rows must arrive, joined from the parts, and the status counts them.
        waitUntil(() -> pane.fileTableModel.getRowCount() == 2000);
        assertEquals("2000 files.", pane.status.getText());
        click(pane, "Refresh");
        // Refresh drops the opened many row, leaving just the root.
        waitUntil(() -> pane.folderTree.getRowCount() == 1 && rowOf(pane.folderTree, "shared") == 0);
        disconnect();
    }

    @Test
    public void reconnectingAfterOpeningAFolderShowsTheServersFolders() throws Exception {
        connectToSelf();
        // Opening a folder first makes the second connectToSelf show that a fresh tree appears
        // after reconnecting.
        later(() -> browserPane().folderTree.expandRow(0));
        waitUntil(() -> rowOf(browserPane().folderTree, "many") != -1);
        disconnect();
        connectToSelf();
        disconnect();
    }

    @Test
    public void clientDisconnectEndsTheSessionOnBothSides() throws Exception {
        connectToSelf();
        final ClientInfoPane server = lastClientPane();
        // Kept so that closing the tab can be checked to remove exactly one.
        int tabCount = tabs().getTabCount();
        disconnect();
        // disconnect already waited for Connect, so the tree must be empty by now, while the
        // server side ends on its own shortly after.
        assertEquals(0, browserPane().folderTree.getRowCount());
        waitUntil(server::hasServerQuited);
        assertFalse(find(server, JButton.class, "Disconnect").isEnabled());
        click(server, "Close tab");
        waitUntil(() -> tabs().getTabCount() == tabCount - 1);
    }

    @Test
    public void serverDisconnectTellsTheClient() throws Exception {
        connectToSelf();
        click(lastClientPane(), "Disconnect");
        assertEquals("Server closed session", answerMessage());
        waitUntil(() -> find(browserPane(), JButton.class, "Connect").isEnabled());
        assertTrue(lastClientPane().hasServerQuited());
    }

    @Test
    public void refusedConnectionReportsItsError() throws Exception {
        // Binding and closing yields a port nothing listens on, hence the refusal.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        connect("localhost", closed.getLocalPort());
        assertEquals("Network error occured: Connection refused", answerMessage());
        waitUntil(() -> find(browserPane(), JButton.class, "Connect").isEnabled());
    }

    @Test
    public void silentServerIsDroppedAfterTheClientTimeout() throws Exception {
        // This listener never answers, so the client must end the attempt with its timeout
        // message; it is closed only afterwards.
        ServerSocket silent = new ServerSocket(0);
        connect("localhost", silent.getLocalPort());
        assertEquals("Server dropped due to timeout", answerMessage());
        waitUntil(() -> find(browserPane(), JButton.class, "Connect").isEnabled());
        silent.close();
    }
}

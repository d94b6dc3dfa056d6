/*
 * Starts the program as its main does and checks the window: its title, horizontal centring by the
 * same formula as WindowUtils, the browser and shared-resources tabs and a shown Close button. A
 * raw socket then sends command 1 to the server port and expects reply type 10, after which the
 * window must gain a third tab for that connection.
 */
package ru.ifmo.fileShare.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.ifmo.fileShare.gui.GuiTestUtil.*;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.Socket;

import org.junit.Test;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.transport.Command;
import ru.ifmo.fileShare.transport.TransportUtil;

public class StartTest {

    @Test
    public void mainOpensTheWindowAndServesConnections() throws Exception {
        SharingApp app = start();
        assertTrue(app.isShowing());
        assertEquals("File Share", app.getTitle());
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals((screen.width - app.getWidth()) / 2, app.getX());
        assertEquals("Connect to server", tabs().getTitleAt(0));
        assertEquals("Shared resources", tabs().getTitleAt(1));
        assertTrue(tabs().getComponentAt(0) instanceof BrowserPane);
        assertTrue(tabs().getComponentAt(1) instanceof SharedResourcesPane);
        assertTrue(find(app, javax.swing.JButton.class, "Close").isShowing());

        Socket socket = new Socket("localhost", Consts.SERVER_PORT);
        TransportUtil.sendCommand(socket.getOutputStream(), new Command(1));
        assertEquals(10, TransportUtil.receiveCommand(socket.getInputStream()).getType());
        waitUntil(() -> tabs().getTabCount() == 3 && "Connected client".equals(tabs().getTitleAt(2)));
        socket.close();
    }
}

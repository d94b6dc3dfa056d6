package ru.ifmo.fileShare.gui;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import ru.ifmo.fileShare.Consts;

/**
 * Test helpers: start the program as its main does and drive its windows as a user would.
 */
public class GuiTestUtil {

    /** Starts the program with its home (the saved shared folders) in a new temporary folder. */
    public static SharingApp start() throws IOException {
        // A new home per start keeps folders saved by earlier runs from loading, and close saves
        // into it.
        useNewHome();
        SharingApp.main(new String[0]);
        return SharingApp.getInstance();
    }

    public static void useNewHome() throws IOException {
        // Sets user.home for the whole JVM and for everything that reads it afterwards.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    /** The row of a tree that shows a name, or -1. */
    public static int rowOf(JTree tree, String name) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            // Matches a node's toString; the first match wins, so visible names must differ.
            if (name.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                return row;
            }
        }
        return -1;
    }

    public static BrowserPane browserPane() {
        // Tab order: 0 browser, 1 shared folders, client tabs after.
        return (BrowserPane) tabs().getComponentAt(0);
    }

    /** The tab of the newest connected client. */
    public static ClientInfoPane lastClientPane() {
        return (ClientInfoPane) tabs().getComponentAt(tabs().getTabCount() - 1);
    }

    public static SharedResourcesPane sharedResourcesPane() {
        return (SharedResourcesPane) tabs().getComponentAt(1);
    }

    public static JTabbedPane tabs() {
        return find(SharingApp.getInstance(), JTabbedPane.class, null);
    }

    /** Finds a component of a type, with a text when one is given. */
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // && binds before ||: with a text, only buttons with that text match. The search is
            // depth-first, and the first match is returned.
            if (type.isInstance(c) && (text == null || c instanceof AbstractButton
                    && text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a button, without waiting for what it opens. */
    public static void click(Container root, String text) {
        final AbstractButton button = find(root, AbstractButton.class, text);
        // invokeLater keeps a modal dialog opened by the click from blocking the test thread.
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    /** Runs on the Swing thread, without waiting. */
    public static void later(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 20 s. An exception from the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("waited too long");
            }
        }
    }

    /** A shown dialog that holds a component of a type, or null. */
    public static JDialog shownDialog(Class<? extends Component> holding) {
        JDialog result = null;
        for (Window window : Window.getWindows()) {
            // With several matches, the last in getWindows order is returned.
            if (window instanceof JDialog && window.isShowing() && find((JDialog) window, holding, null) != null) {
                result = (JDialog) window;
            }
        }
        return result;
    }

    /** Waits for a shown dialog that holds a component of a type. */
    public static JDialog waitForDialog(final Class<? extends Component> holding) throws Exception {
        final JDialog[] result = new JDialog[1];
        // A one-element array, since the lambda cannot assign a local.
        waitUntil(() -> (result[0] = shownDialog(holding)) != null);
        return result[0];
    }

    /** Waits for a message dialog, answers it and returns its message. */
    public static String answerMessage() throws Exception {
        JDialog dialog = waitForDialog(JOptionPane.class);
        String message = find(dialog, JOptionPane.class, null).getMessage().toString();
        // The message is read before OK closes the dialog.
        click(dialog, "OK");
        return message;
    }

    /** Waits for a folder chooser and chooses the folder. */
    public static void chooseFolder(File folder) throws Exception {
        final JFileChooser chooser = find(waitForDialog(JFileChooser.class), JFileChooser.class, null);
        later(() -> {
            chooser.setSelectedFile(folder);
            // Both calls run on the Swing thread, after the chooser is shown.
            chooser.approveSelection();
        });
    }

    /** Connects with the "connect" button and its dialog. */
    public static void connect(String host, int port) throws Exception {
        click(browserPane(), "Connect");
        JDialog dialog = waitForDialog(JTextField.class);
        // Assumes the host field is at index 1 and the port field at index 3 of the first panel.
        Container fields = (Container) dialog.getContentPane().getComponent(0);
        ((JTextField) fields.getComponent(1)).setText(host);
        ((JTextField) fields.getComponent(3)).setText("" + port);
        click(dialog, "Connect");
    }

    /** Connects to this program itself and waits for its shared folders. */
    public static void connectToSelf() throws Exception {
        connect("localhost", Consts.SERVER_PORT);
        // Rows appear only once the first list has arrived.
        waitUntil(() -> browserPane().folderTree.getRowCount() > 0);
    }

    /** Disconnects with the "disconnect" button and waits until "connect" is enabled again. */
    public static void disconnect() throws Exception {
        click(browserPane(), "Disconnect");
        waitUntil(() -> find(browserPane(), AbstractButton.class, "Connect").isEnabled());
    }
}

/*
 * Copies files and folders from the program to itself through the browser pane, as a user would,
 * and compares the copies byte for byte with the originals. One program, one shared docs tree and
 * one connection to itself serve every test, so a test that drops the connection reconnects before
 * it ends. The helpers work in order: select opens docs and shows a folder's files, tickFile marks
 * names in that table, and copyTo presses Copy and answers the folder chooser.
 */
package ru.ifmo.fileShare.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.ifmo.fileShare.gui.GuiTestUtil.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.ifmo.fileShare.client.BrowserResourceController;
import ru.ifmo.fileShare.gui.controls.FolderInfoTreeNode;

public class DownloadTest {
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    /**
     * The shared root; write and assertCopied take paths relative to it.
     */
    private static File docs;

    @BeforeClass
    public static void connectToItselfSharingAFolder() throws Exception {
        start();
        // newFolder returns the deepest folder, docs/sub/deep, so two steps up give docs.
        docs = temp.newFolder("docs", "sub", "deep").getParentFile().getParentFile();
        temp.newFolder("docs", "never", "inner");
        temp.newFolder("docs", "a");
        temp.newFolder("docs", "b");
        write("a/big.bin", 300000);
        write("b/empty.txt", 0);
        write("sub/s.txt", 10);
        write("never/n.txt", 10);
        write("never/inner/i.txt", 20);
        // 20,000,000 bytes keep a copy running long enough for the tests that cancel it or drop
        // the connection while it is under way.
        write("huge.bin", 20000000);
        write("top.txt", 30);
        SharingApp.getInstance().getSharedResourceController().addSharedFolder(docs.getPath(),
                SharingApp.getInstance(), sharedResourcesPane()::updateData);
        connectToSelf();
    }

    private static void write(String name, int length) throws Exception {
        byte[] data = new byte[length];
        // Seeding with the length gives the same contents for a given size on every run.
        new Random(length).nextBytes(data);
        Files.write(new File(docs, name).toPath(), data);
    }

    private static void assertCopied(String name, File copy) throws Exception {
        assertArrayEquals(Files.readAllBytes(new File(docs, name).toPath()), Files.readAllBytes(copy.toPath()));
    }

    /** Selects a folder of the tree (opening docs first) and waits for its files. */
    private static void select(String folder, String firstFile) throws Exception {
        final JTree tree = browserPane().folderTree;
        later(() -> tree.expandRow(rowOf(tree, "docs")));
        // Waiting for sub shows that the children of docs are loaded before a row below it is
        // chosen by name.
        waitUntil(() -> rowOf(tree, "sub") != -1);
        later(() -> tree.setSelectionRow(rowOf(tree, folder)));
        // Checking the first name, not just a non-empty table, keeps the previous folder's rows
        // from passing for the new one; column 1 holds names and column 0 the tick.
        waitUntil(() -> browserPane().fileTableModel.getRowCount() > 0
                && firstFile.equals(browserPane().fileTableModel.getValueAt(0, 1)));
    }

    private static void tickFile(String name) {
        FileTableModel files = browserPane().fileTableModel;
        // Every row with the name is ticked; a name not in the table ticks nothing.
        for (int row = 0; row < files.getRowCount(); row++) {
            if (name.equals(files.getValueAt(row, 1))) {
                files.setValueAt(true, row, 0);
            }
        }
    }

    /** Copies what is ticked with "copy" and the folder chooser. */
    private static File copyTo(File folder) throws Exception {
        // click does not wait, so chooseFolder waits for the chooser dialog itself.
        click(browserPane(), "Copy");
        chooseFolder(folder);
        return folder;
    }

    @Test
    public void twoTickedFilesOfTwoFoldersAreCopiedByteForByte() throws Exception {
        select("a", "big.bin");
        tickFile("big.bin");
        select("b", "empty.txt");
        tickFile("empty.txt");
        File to = copyTo(temp.newFolder("to1"));
        // Waiting for empty.txt, the second file ticked, marks the end of the copy before both
        // files are compared in full.
        waitUntil(() -> new File(to, "empty.txt").exists());
        assertCopied("a/big.bin", new File(to, "big.bin"));
        assertCopied("b/empty.txt", new File(to, "empty.txt"));
    }

    @Test
    public void aTickedFolderNeverOpenedIsCopiedWithAllBelowItAndRefreshShowsTheNewList() throws Exception {
        select("docs", "huge.bin");
        final JTree tree = browserPane().folderTree;
        // A press and release at mid-height, 5 pixels into the bounds of the never row, are
        // dispatched straight to the tree on the Swing thread, ticking that folder without opening
        // it, so its files were never listed.
        final Rectangle never = tree.getRowBounds(rowOf(tree, "never"));
        later(() -> {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        never.x + 5, never.y + never.height / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        // The copy starts only once the tree has left editing.
        waitUntil(() -> tree.getRowCount() > 0 && !tree.isEditing());
        File to = copyTo(temp.newFolder("to2"));
        // The folder's own file and the file in its unopened inner folder must both arrive, with
        // never kept as a subfolder of the target.
        waitUntil(() -> new File(to, "never/n.txt").length() == 10);
        assertCopied("never/inner/i.txt", new File(to, "never/inner/i.txt"));
        assertCopied("never/n.txt", new File(to, "never/n.txt"));

        final BrowserResourceController browser = SharingApp.getInstance().getBrowserResourceController();
        // Refresh must replace the list object, and the first tree row must then hold the new
        // list's first entry, showing the tree was rebuilt from it.
        final Object before = browser.getFolderInfo();
        click(browserPane(), "Refresh");
        waitUntil(() -> browser.getFolderInfo() != before && browser.getFolderInfo().get(0)
                == ((FolderInfoTreeNode) tree.getPathForRow(0).getLastPathComponent()).getFolderInfo());
    }

    @Test
    public void copyWithNothingTickedSaysSoAndCopiesNothing() throws Exception {
        click(browserPane(), "Copy");
        assertEquals("Nothing is selected: tick the files or folders to copy.", answerMessage());
    }

    /** Copies huge.bin and top.txt, and waits until the first has begun: returns the progress dialog. */
    private static JDialog startCopyingHugeAndTop(File to) throws Exception {
        select("docs", "huge.bin");
        tickFile("huge.bin");
        tickFile("top.txt");
        copyTo(to);
        JDialog progress = waitForDialog(JProgressBar.class);
        // The target file existing shows the first transfer has begun, so what follows happens
        // mid-copy.
        waitUntil(() -> new File(to, "huge.bin").exists());
        return progress;
    }

    @Test
    public void cancelDeletesThePartialFileSkipsTheRestAndTheNextCopyWorks() throws Exception {
        File to = temp.newFolder("to3");
        JDialog progress = startCopyingHugeAndTop(to);
        // (1/2) because huge.bin is the first of the two ticked files.
        assertTrue(progress.getTitle().startsWith("(1/2) Downloading file:"));
        click(progress, "Cancel");
        // Cancel must both close the dialog and delete the half-written huge.bin.
        waitUntil(() -> !progress.isDisplayable() && !new File(to, "huge.bin").exists());
        // The pause lets a copy of top.txt that went on after the cancel show up before its
        // absence is checked.
        Thread.sleep(500);
        assertFalse(new File(to, "top.txt").exists());

        // The table still shows docs, so top.txt is ticked again without select; a 30-byte result
        // shows a copy after a cancel works.
        tickFile("top.txt");
        copyTo(to);
        waitUntil(() -> new File(to, "top.txt").length() == 30);
        assertCopied("top.txt", new File(to, "top.txt"));
    }

    @Test
    public void aFileThatCannotBeWrittenIsReportedAndSkipsTheRest() throws Exception {
        File to = temp.newFolder("to5");
        // A folder named huge.bin in the target makes writing that file fail.
        new File(to, "huge.bin").mkdir();
        select("docs", "huge.bin");
        tickFile("huge.bin");
        tickFile("top.txt");
        copyTo(to);
        // The error message names the file; then no progress dialog may stay open and top.txt is
        // never written.
        assertTrue(answerMessage().contains("huge.bin"));
        Thread.sleep(500);
        assertNull("a progress dialog is open", shownDialog(JProgressBar.class));
        assertFalse(new File(to, "top.txt").exists());

        // The same check with top.txt alone shows the failure is reported for a single file too.
        new File(to, "top.txt").mkdir();
        tickFile("top.txt");
        copyTo(to);
        assertTrue(answerMessage().contains("top.txt"));
    }

    @Test
    public void theServerEndingTheSessionDuringACopyClosesItsProgressAndSkipsTheRest() throws Exception {
        File to = temp.newFolder("to4");
        JDialog progress = startCopyingHugeAndTop(to);
        // Disconnect on the server's tab for this connection ends the session from the other side
        // while huge.bin is copying.
        click(lastClientPane(), "Disconnect");
        assertEquals("Server closed session", answerMessage());
        waitUntil(() -> !progress.isDisplayable() && find(browserPane(), JButton.class, "Connect").isEnabled());
        Thread.sleep(500);
        assertNull("a progress dialog is open", shownDialog(JProgressBar.class));
        // The partial huge.bin must be gone once the session ends.
        assertFalse(new File(to, "huge.bin").exists());
        connectToSelf(); // for the tests after this one
    }

    @Test
    public void openingAFolderKeepsTheOpenFoldersAndTheSelection() throws Exception {
        select("a", "big.bin");
        final JTree tree = browserPane().folderTree;
        // Opening sub must leave docs expanded and a still selected.
        later(() -> tree.expandRow(rowOf(tree, "sub")));
        waitUntil(() -> rowOf(tree, "deep") != -1);
        assertTrue(tree.isExpanded(rowOf(tree, "docs")));
        assertEquals("a", tree.getSelectionPath().getLastPathComponent().toString());
    }
}

/*
 * Checks the shared-resources pane of a program started after a previous run: that run's
 * controller saved two folders under a fresh home, and one of them was deleted before start. The
 * tests then check that only the surviving folder is restored, that a folder added through the
 * chooser shows its subtree and direct files, and that a removed folder is no longer found by its
 * id.
 */
package ru.ifmo.fileShare.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static ru.ifmo.fileShare.gui.GuiTestUtil.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.ifmo.fileShare.server.SharedResourceController;

public class SharedResourcesTest {
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startAfterARunThatSharedAFolderNowGone() throws Exception {
        useNewHome();
        SharedResourceController lastRun = new SharedResourceController();
        // No window exists yet, so these calls pass null and a callback that does nothing.
        lastRun.addSharedFolder(temp.newFolder("kept").getPath(), null, () -> { });
        lastRun.addSharedFolder(temp.newFolder("vanished").getPath(), null, () -> { });
        lastRun.saveSharedFolderInfo();
        // The folder is empty, so delete removes it, leaving the saved file naming a path that is
        // gone.
        new File(temp.getRoot(), "vanished").delete();
        // main reads the saved file from the same home that useNewHome set.
        SharingApp.main(new String[0]);
    }

    @Test
    public void savedFoldersAreSharedAgainAndAVanishedOneDropped() throws Exception {
        waitUntil(() -> rowOf(sharedResourcesPane().folderTree, "kept") != -1);
        assertEquals(-1, rowOf(sharedResourcesPane().folderTree, "vanished"));
        // The restored list holds kept first, by its absolute path.
        assertEquals(new File(temp.getRoot(), "kept").getAbsolutePath(),
                SharingApp.getInstance().getSharedResourceController().getSharedFolderInfo().get(0).getPath());
    }

    @Test
    public void addedFolderIsReadWithItsTreeAndListsItsFiles() throws Exception {
        // newFolder returns inner, so its parent is the added folder.
        File added = temp.newFolder("added", "inner").getParentFile();
        new File(added, "one.txt").createNewFile();
        new File(added, "two.txt").createNewFile();
        new File(added, "inner/three.txt").createNewFile();
        final SharedResourcesPane pane = sharedResourcesPane();
        click(pane, "Add folder");
        chooseFolder(added);
        waitUntil(() -> rowOf(pane.folderTree, "added") != -1);
        later(() -> pane.folderTree.setSelectionRow(rowOf(pane.folderTree, "added")));
        // Only direct files count: added lists one.txt and two.txt, in column 0 of this pane,
        // while three.txt belongs to inner, which shows 1 files.
        waitUntil(() -> pane.fileTableModel.getRowCount() == 2);
        assertEquals("one.txt", pane.fileTableModel.getValueAt(0, 0));
        assertEquals("2 files.", pane.status.getText());
        later(() -> pane.folderTree.expandRow(rowOf(pane.folderTree, "added")));
        waitUntil(() -> rowOf(pane.folderTree, "inner") != -1);
        later(() -> pane.folderTree.setSelectionRow(rowOf(pane.folderTree, "inner")));
        waitUntil(() -> "1 files.".equals(pane.status.getText()));
    }

    @Test
    public void removedFolderIsNoLongerShared() throws Exception {
        final SharedResourcesPane pane = sharedResourcesPane();
        SharedResourceController controller = SharingApp.getInstance().getSharedResourceController();
        controller.addSharedFolder(temp.newFolder("removed").getPath(), SharingApp.getInstance(), pane::updateData);
        waitUntil(() -> rowOf(pane.folderTree, "removed") != -1);
        later(() -> pane.folderTree.setSelectionRow(rowOf(pane.folderTree, "removed")));
        // The click waits until Remove folder is enabled for the selection.
        waitUntil(() -> find(pane, javax.swing.JButton.class, "Remove folder").isEnabled());
        // The id is read before removing, and afterwards the controller must find no folder under
        // it.
        long id = controller.getSharedFolderInfo().stream()
                .filter(info -> info.getName().equals("removed")).findFirst().get().getFileID();
        click(pane, "Remove folder");
        waitUntil(() -> rowOf(pane.folderTree, "removed") == -1);
        assertNull(controller.getFolderInfoByID(id));
    }
}

/*
 * Tests FolderInfo, the tree that wraps a folder and its files, over a temporary tree docs/top.txt
 * and docs/sub/deep/low.txt. setUp builds that tree fresh for each test and picks out its nodes.
 * The tests cover lookup by id, how ticking a folder spreads to what is below it, relative paths,
 * and lazy loading of folders wrapped from FileListItem entries.
 */
package ru.ifmo.fileShare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.ifmo.fileShare.transport.FileListItem;

public class FolderInfoTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private FolderInfo docs;
    private FolderInfo sub;
    private FolderInfo deep;
    private FolderInfo top;
    private FolderInfo low;

    @Before
    public void setUp() throws IOException {
        temp.newFolder("docs", "sub", "deep");
        temp.newFile("docs/top.txt");
        temp.newFile("docs/sub/deep/low.txt");
        docs = new FolderInfo(new File(temp.getRoot(), "docs"));
        // These lookups rely on the folder sub being child 0 of docs and top.txt being child 1.
        deep = docs.getChildren().get(0).getChildren().get(0);
        sub = docs.getChildren().get(0);
        top = docs.getChildren().get(1);
        low = deep.getChildren().get(0);
    }

    @Test
    public void idsAreUniqueAndFoundInNestedFolders() {
        assertSame(low, docs.getByID(low.getFileID()));
        assertSame(sub, docs.getByID(sub.getFileID()));
        // A lookup searches only the receiver's subtree, so top, a sibling of sub, is not found
        // from sub.
        assertNull(sub.getByID(top.getFileID()));
        // Wrapping the same folder again gives new ids that the first tree does not know.
        FolderInfo again = new FolderInfo(new File(temp.getRoot(), "docs"));
        assertNotEquals(docs.getFileID(), again.getFileID());
        assertNull(docs.getByID(again.getFileID()));
    }

    @Test
    public void aTickedFolderTicksAndDisablesAllBelowIt() {
        sub.setSelected(true);
        assertTrue(low.isParentSelected());
        assertTrue(low.isDisabled());
        assertTrue(deep.isDisabled());
        // The ticked folder stays enabled; only the nodes below it are disabled.
        assertFalse(sub.isDisabled());
        assertFalse(top.isParentSelected());
        assertSame(sub, low.getParentSelected());
        List<FolderInfo> selected = new ArrayList<FolderInfo>();
        // Only the ticked node is collected, not the nodes below it.
        docs.getSelected(selected);
        assertEquals(1, selected.size());
        assertSame(sub, selected.get(0));
        List<FolderInfo> files = new ArrayList<FolderInfo>();
        // Only files are gathered, so the folder deep is left out.
        sub.getFiles(files);
        assertEquals(1, files.size());
        assertSame(low, files.get(0));
    }

    @Test
    public void relativePathsOfATickedFileAndOfAFileBelowATickedFolder() {
        top.setSelected(true);
        assertEquals("top.txt", top.getRelativePath(top.getParentSelected().getPath()));
        assertEquals("deep" + File.separator + "low.txt", low.getRelativePath(sub.getPath()));
        // Without a base, the path starts at the root folder's own name.
        assertEquals("docs" + File.separator + "sub" + File.separator + "deep" + File.separator + "low.txt",
                low.getRelativePath());
    }

    @Test
    public void aListedFolderIsLoadedOnlyOnceItsListCame() {
        List<FolderInfo> listed = FolderInfo.wrap(new FileListItem[]{new FileListItem(docs)});
        FolderInfo remote = listed.get(0);
        // A wrapped folder that is not loaded yet reports itself.
        assertSame(remote, remote.getNotLoadedChild());
        List<FolderInfo> children = FolderInfo.wrap(new FileListItem[]{new FileListItem(sub), new FileListItem(top)});
        remote.setChildren(children);
        remote.setLoaded(true);
        assertSame(children.get(0), remote.getNotLoadedChild());
        children.get(0).setChildren(new ArrayList<FolderInfo>());
        children.get(0).setLoaded(true);
        // Once sub is loaded, top, wrapped from a file, is not reported, so no node is returned.
        assertNull(remote.getNotLoadedChild());
    }
}

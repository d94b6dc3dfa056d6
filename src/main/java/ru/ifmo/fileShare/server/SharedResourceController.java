package ru.ifmo.fileShare.server;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.gui.controls.WaitDialog;
import ru.ifmo.fileShare.util.FolderInfo;

/**
 * The type Shared resource controller: the folders this computer shares, saved between runs.
 */
public class SharedResourceController {
    private List<FolderInfo> sharedFolderInfo = new CopyOnWriteArrayList<FolderInfo>();
    private List<String> savedFolders = new ArrayList<String>();

    /**
     * Loads the list of folders shared in the last run.
     */
    public void loadSharedFolderInfo() {
        File file = getSavedFoldersFile();
        if (file.exists()) {
            try {
                savedFolders = Files.readAllLines(file.toPath(), Charset.forName("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the list of shared folders.
     */
    public void saveSharedFolderInfo() {
        try {
            PrintWriter writer = new PrintWriter(getSavedFoldersFile(), "UTF-8");
            for (FolderInfo info : sharedFolderInfo) {
                writer.println(info.getPath());
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the loaded folders in the background while a wait dialog shows.
     *
     * @param owner       the owner of the wait dialog
     * @param onCollected run on the Swing thread once they are read
     */
    public void collectSharedFolderInfo(Frame owner, Runnable onCollected) {
        readFolders(savedFolders, owner, onCollected);
    }

    /**
     * Drops the saved folders that no longer exist.
     */
    public void checkCollectedFodlerInfo() {
        for (FolderInfo info : sharedFolderInfo) {
            if (!info.isDirectory()) {
                sharedFolderInfo.remove(info);
            }
        }
    }

    public List<FolderInfo> getSharedFolderInfo() {
        return sharedFolderInfo;
    }

    /**
     * Shares a folder, read in the background while a wait dialog shows.
     *
     * @param path    the path
     * @param owner   the owner of the wait dialog
     * @param onAdded run on the Swing thread once it is read
     */
    public void addSharedFolder(String path, Frame owner, Runnable onAdded) {
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        readFolders(paths, owner, onAdded);
    }

    /**
     * Stops sharing a folder.
     *
     * @param folder the folder
     */
    public void removeSharedFolder(FolderInfo folder) {
        sharedFolderInfo.remove(folder);
    }

    /**
     * Gets a shared file or folder by id.
     *
     * @param id the id
     * @return the file or folder, or null
     */
    public FolderInfo getFolderInfoByID(long id) {
        for (FolderInfo info : sharedFolderInfo) {
            FolderInfo found = info.getByID(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void readFolders(final List<String> paths, Frame owner, final Runnable onRead) {
        final WaitDialog waitDialog = new WaitDialog(owner, null);
        waitDialog.setTitle("Reading shared folders");
        new Thread(new Runnable() {
            public void run() {
                for (String path : paths) {
                    sharedFolderInfo.add(new FolderInfo(new File(path)));
                }
                waitDialog.close();
                SwingUtilities.invokeLater(onRead);
            }
        }).start();
        waitDialog.start();
    }

    private File getSavedFoldersFile() {
        return new File(System.getProperty("user.home"), Consts.SHARED_FOLDERS_FILE);
    }
}

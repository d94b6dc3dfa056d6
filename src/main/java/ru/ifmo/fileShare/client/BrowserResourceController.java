/*
 * Keeps the client's tree of remote folders and drives downloads of selected entries through
 * ClientUserEventProvider requests, whose answers come back through fileListUpdate,
 * onFilePartReceived, onFileReceived and onFileError. Each request records what it is for in
 * loadingForFileID or fileDownloading and opens a WaitDialog that the matching callback closes. A
 * download first loads every unloaded subfolder of the selection, then gathers the full file list
 * and requests the files one by one. The canceling flag, reset only by startDownload, stops both
 * loops and aborts the running transfer.
 */
package ru.ifmo.fileShare.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.ifmo.fileShare.gui.SharingApp;
import ru.ifmo.fileShare.gui.controls.WaitDialog;
import ru.ifmo.fileShare.transport.FileListItem;
import ru.ifmo.fileShare.util.FolderInfo;
import ru.ifmo.fileShare.util.Progress;

/**
 * The type Browser resource controller.
 */
public class BrowserResourceController {
    /**
     * Top-level entries; replaced wholesale when a root list arrives or clearFolderInfo runs,
     * while deeper entries are attached under their parent.
     */
    private List<FolderInfo> folderInfo = new ArrayList<FolderInfo>();
    /**
     * Id whose children the next list answer belongs to, with -1 for the root; only one pending
     * request is tracked, so a second request made before the answer redirects it.
     */
    private long loadingForFileID;
    /**
     * Dialog of the most recent folder load or file download; the callbacks always act on this
     * latest one.
     */
    private WaitDialog waitDialog;
    /**
     * When true, the list answer is part of download preloading, so fileListUpdate closes the
     * dialog and returns false.
     */
    private boolean forDownload;
    private FolderInfo fileDownloading;
    /**
     * Set by the dialog's cancel, by clearFolderInfo or by onFileError; checked by both download
     * loops and by onFilePartReceived.
     */
    private boolean canceling;

    /**
     * Gets folder info.
     *
     * @return the folder info
     */
    public List<FolderInfo> getFolderInfo() {
        return folderInfo;
    }

    /**
     * Start load sub folders.
     *
     * @param folder the folder
     */
    public void startLoadSubFolders(FolderInfo folder) {
        startLoadSubFolders(folder, false);
    }

    /**
     * Start load sub folders.
     *
     * @param folder      the folder
     * @param forDownload the for download
     */
    public void startLoadSubFolders(FolderInfo folder, boolean forDownload) {
        this.forDownload = forDownload;
        startLoadSubFolders(folder.getFileID());
    }

    /**
     * Start load root folders.
     */
    public void startLoadRootFolders() {
        loadingForFileID = -1; // meaning root folder
        forDownload = false;
        ClientUserEventProvider.getInstance().getRootList();
    }

    /**
     * Start load sub folders.
     *
     * @param fileId the file id
     */
    public void startLoadSubFolders(long fileId) {
        // Leaves forDownload as the caller last set it; only the FolderInfo overloads and
        // startLoadRootFolders change it.
        loadingForFileID = fileId;
        ClientUserEventProvider.getInstance().getList(fileId);
    }

    /**
     * Gets folder info by id.
     *
     * @param id the id
     * @return the folder info by id
     */
    public FolderInfo getFolderInfoByID(long id) {
        FolderInfo result = null;
        // Searches each top-level entry in order and returns the first match, or null when no
        // entry holds the id.
        for (FolderInfo info : folderInfo) {
            FolderInfo founded = info.getByID(id);
            if (founded != null) {
                result = founded;
                break;
            }
        }
        return result;
    }

    /**
     * File list update boolean.
     *
     * @param files the files
     * @return the boolean
     */
    public boolean fileListUpdate(FileListItem[] files) {
        List<FolderInfo> list = FolderInfo.wrap(files);
        if (loadingForFileID == -1) { // root folder
            // A root answer replaces the whole tree, dropping any children loaded before.
            folderInfo = list;
        } else {
            FolderInfo destination = getFolderInfoByID(loadingForFileID);
            // The target may be gone, for example after clearFolderInfo emptied the tree while the
            // request was pending.
            if (destination == null) {
                JOptionPane.showMessageDialog(null, "Loaded file list for wrong ID", "warning", JOptionPane.WARNING_MESSAGE);
            } else {
                destination.setChildren(list);
                // Marking it loaded lets loadAllSubFolderInfo move on to the next unloaded child.
                destination.setLoaded(true);
            }
        }
        if (forDownload) {
            waitDialog.close();
        }
        // True for browsing answers, false for download preloading.
        return !forDownload;
    }

    /**
     * Clear folder info.
     */
    public void clearFolderInfo() {
        folderInfo = new ArrayList<FolderInfo>();
        // Also stops any download loop in progress, since the tree it walks has been dropped.
        canceling = true;
        if (waitDialog != null) {
            waitDialog.close();
        }
    }


    /**
     * Gets selected.
     *
     * @return the selected
     */
    public List<FolderInfo> getSelected() {
        List<FolderInfo> list = new ArrayList<FolderInfo>();
        for (FolderInfo info : folderInfo) {
            info.getSelected(list);
        }
        return list;
    }

    /**
     * Start download.
     *
     * @param selected          the selected
     * @param destinationFolder the destination folder
     */
    public void startDownload(List<FolderInfo> selected, String destinationFolder) {
        canceling = false;
        // Unloaded folders are loaded first so that getFullFileList below sees every file under
        // the selection.
        loadAllSubFolderInfo(selected);
        startDownloadFiles(selected, destinationFolder);
    }

    private void startDownloadFiles(List<FolderInfo> selected, String folder) {
        downloadList(getFullFileList(selected), folder);
        for (FolderInfo info : selected) {
            info.setSelected(false);
        }
    }

    private void downloadList(List<FolderInfo> list, String folder) {
        int counter = 0;
        int size = list.size();
        for (FolderInfo info : list) {
            counter++;
            // A cancel ends the loop here, so no further file is requested.
            if (canceling) {
                break;
            }
            Progress progress = new Progress() {
                @Override
                public void cancel() {
                    canceling = true;
                }
            };
            // A fresh dialog per file whose cancel only raises the flag; the transfer itself is
            // stopped later in onFilePartReceived.
            waitDialog = new WaitDialog(SharingApp.getInstance(), progress);
            // Set before the request because the part and completion callbacks read its length and
            // clear its selection.
            fileDownloading = info;
            // For example, the third of five files shows "(3/5) Downloading file:" followed by its
            // relative path.
            waitDialog.setTitle("(" + counter + "/" + size + ") " + "Downloading file:" + fileDownloading.getRelativePath());
            waitDialog.setIndeterminate(false);
            startFileDownload(info, folder);
            waitDialog.start();
        }
    }

    private void startFileDownload(FolderInfo info, String folder) {
        FolderInfo rootFolder = info.getParentSelected();
        // For example, with destination D, a selected directory named docs and a relative path
        // a.txt, the file is written to D/docs/a.txt; a selected plain file gets no directory
        // prefix.
        String relativePath = info.getRelativePath(rootFolder.getPath());
        if (rootFolder.isDirectory()) {
            relativePath = rootFolder.getName() + File.separator + relativePath;
        }
        ClientUserEventProvider.getInstance().getFile(info.getFileID(), folder + File.separator + relativePath);
    }

    private void loadAllSubFolderInfo(List<FolderInfo> list) {
        for (FolderInfo info : list) {
            FolderInfo loading = info.getNotLoadedChild();
            // Re-queries after each load, so it advances only once fileListUpdate has marked the
            // child loaded.
            while (loading != null && !canceling) {
                waitDialog = new WaitDialog(SharingApp.getInstance(), null);
                waitDialog.setTitle("Processing folder: " + loading.getRelativePath());
                startLoadSubFolders(loading, true);
                waitDialog.start();
                loading = info.getNotLoadedChild();
            }
        }
    }

    private List<FolderInfo> getFullFileList(List<FolderInfo> list) {
        List<FolderInfo> result = new ArrayList<FolderInfo>();
        for (FolderInfo info : list) {
            // Each entry appends its files into the shared result list.
            info.getFiles(result);
        }
        return result;
    }

    /**
     * On file received.
     */
    public void onFileReceived() {
        // Clears the selection of the finished file and closes the dialog opened for it.
        fileDownloading.setSelected(false);
        waitDialog.close();
    }

    /**
     * On file part received.
     *
     * @param recievedBytes the recieved bytes
     */
    public void onFilePartReceived(long recievedBytes) {
        // Fraction done, e.g. 512 of 2048 bytes gives 0.25; the float cast avoids long division
        // that would yield 0.
        waitDialog.setProgress(((float) recievedBytes) / fileDownloading.getLength());
        // Cancellation takes effect on the next received part, which sends the cancel event and
        // closes the dialog.
        if (canceling) {
            ClientUserEventProvider.getInstance().cancelFileDownload();
            waitDialog.close();
        }
    }

    /**
     * On file error: stops the copy as its cancel does.
     */
    public void onFileError() {
        // Setting the flag also keeps downloadList from requesting the remaining files.
        canceling = true;
        ClientUserEventProvider.getInstance().cancelFileDownload();
        waitDialog.close();
    }

}

package ru.ifmo.fileShare.gui.controls;

import javax.swing.tree.DefaultMutableTreeNode;

import ru.ifmo.fileShare.util.FolderInfo;

/**
 * The tree node over a folder info; a folder with children not loaded yet shows an expand handle.
 */
public class FolderInfoTreeNode extends DefaultMutableTreeNode {

    public FolderInfo getFolderInfo() {
        return (FolderInfo) getUserObject();
    }

    @Override
    public boolean isLeaf() {
        FolderInfo folderInfo = getFolderInfo();
        if (folderInfo != null && folderInfo.hasChildren() && !folderInfo.isLoaded()) {
            return false;
        }
        return super.isLeaf();
    }
}

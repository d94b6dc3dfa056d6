package ru.ifmo.fileShare.gui.controls;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;

import ru.ifmo.fileShare.util.FolderInfo;

/**
 * Which folders of a tree are open, kept by their ids across a reload of the tree.
 */
public class TreeNodeExpandState {
    private Set<Long> expanded = new HashSet<Long>();

    /**
     * Gets nodes expanded state.
     *
     * @param tree the tree
     * @return the state
     */
    public static TreeNodeExpandState getNodesExpandedState(JTree tree) {
        TreeNodeExpandState state = new TreeNodeExpandState();
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (tree.isExpanded(row)) {
                state.expanded.add(getFolderInfo(tree, row).getFileID());
            }
        }
        return state;
    }

    /**
     * Opens again the folders that were open.
     *
     * @param tree  the tree
     * @param state the state
     */
    public static void setNodesExpandedState(JTree tree, TreeNodeExpandState state) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (state.expanded.contains(getFolderInfo(tree, row).getFileID())) {
                tree.expandRow(row);
            }
        }
    }

    private static FolderInfo getFolderInfo(JTree tree, int row) {
        return ((FolderInfoTreeNode) tree.getPathForRow(row).getLastPathComponent()).getFolderInfo();
    }
}

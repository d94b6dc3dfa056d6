/*
 * Tree model that shows only the directory structure of a list of FolderInfo roots. updateData
 * builds a fresh node tree under an empty root, recursing into each directory and skipping files.
 * It then swaps the tree in with setRoot. Edits made in the tree never change user objects and
 * only refresh the node.
 */
package ru.ifmo.fileShare.gui;

import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import ru.ifmo.fileShare.gui.controls.FolderInfoTreeNode;
import ru.ifmo.fileShare.util.FolderInfo;

public class FolderTreeModel extends DefaultTreeModel {
	public FolderTreeModel() {
        super(new FolderInfoTreeNode());
	}

	public void updateData(List<FolderInfo> folderInfos) {
        FolderInfoTreeNode node = this.createNode();
        addChildrenRecursive(node, folderInfos);
        setRoot(node);
    }

	private FolderInfoTreeNode createNode() {
        return new FolderInfoTreeNode();
	}

	private void addChildrenRecursive(FolderInfoTreeNode node, List<FolderInfo> files) {
		// A null list at any level is treated as having no children.
		if (files == null) {
            return;
        }

		for (FolderInfo fileInfo : files) {
            if (!fileInfo.isDirectory()) {
                // Files are neither shown nor descended into.
                continue;
			}
			FolderInfoTreeNode fileNode = this.createNode();
            fileNode.setUserObject(fileInfo);
            node.add(fileNode);

			addChildrenRecursive(fileNode, fileInfo.getChildren());
		}
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		// The new value is ignored, and the node is only redrawn.
		nodeChanged((MutableTreeNode) path.getLastPathComponent());
	}


}

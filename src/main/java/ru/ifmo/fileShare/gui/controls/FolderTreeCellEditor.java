/*
 * Turns a click on a folder's check box into a tick or untick, with no editor that stays open.
 * isCellEditable lets only a mouse press inside the check box of an enabled row start editing.
 * getTreeCellEditorComponent then flips the folder's selected flag at once, queues
 * stopCellEditing, and returns this editor's own renderer panel so the row looks unchanged while
 * the edit lasts.
 */
package ru.ifmo.fileShare.gui.controls;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import ru.ifmo.fileShare.util.FolderInfo;

/**
 * Ticks or unticks a whole folder when its check box is clicked.
 */
public class FolderTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {
    private JTree tree;
    private FolderTreeCellRenderer renderer = new FolderTreeCellRenderer();
    private FolderInfo folderInfo;

    public FolderTreeCellEditor(JTree tree) {
        this.tree = tree;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        if (!(event instanceof MouseEvent)) {
            return false;
        }
        MouseEvent e = (MouseEvent) event;
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return false;
        }
        FolderInfo fi = ((FolderInfoTreeNode) path.getLastPathComponent()).getFolderInfo();
        Rectangle bounds = tree.getPathBounds(path);
        // The check box sits at the panel's left edge with no gap, so its preferred width marks
        // the clickable zone: with bounds.x 40 and width 21, a press at x 55 edits and one at x 70
        // does not.
        return fi != null && !fi.isDisabled() && e.getX() < bounds.x + renderer.getCheckBoxWidth();
    }

    /**
     * Ticking a folder does not select it.
     */
    @Override
    public boolean shouldSelectCell(EventObject event) {
        return false;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
                                                boolean leaf, int row) {
        folderInfo = ((FolderInfoTreeNode) value).getFolderInfo();
        // The tick changes here, as editing begins; getCellEditorValue only hands back the same
        // FolderInfo.
        folderInfo.setSelected(!folderInfo.isSelected());
        // Stopping on a later event-queue turn lets the tree finish installing the editor before
        // it leaves editing mode.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                stopCellEditing();
            }
        });
        return renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
    }

    public Object getCellEditorValue() {
        return folderInfo;
    }
}

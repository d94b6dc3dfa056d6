/*
 * Draws each tree row as a check box followed by a default tree label, reusing one panel for all
 * rows. The box shows ticked when the folder or any folder above it is ticked, and greyed when a
 * folder above is ticked.
 */
package ru.ifmo.fileShare.gui.controls;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import ru.ifmo.fileShare.util.FolderInfo;

/**
 * Shows a folder as a check box and its name.
 */
public class FolderTreeCellRenderer implements TreeCellRenderer {
    /**
     * Zero gaps keep the check box at the row's left edge, which the editor's width test relies
     * on.
     */
    private JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    private JCheckBox checkBox = new JCheckBox();
    private DefaultTreeCellRenderer label = new DefaultTreeCellRenderer();

    public FolderTreeCellRenderer() {
        panel.setOpaque(false);
        checkBox.setOpaque(false);
        // Leaf rows get the same closed-folder icon as collapsed rows.
        label.setLeafIcon(label.getClosedIcon());
        panel.add(checkBox);
        panel.add(label);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        label.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        FolderInfo folderInfo = ((FolderInfoTreeNode) value).getFolderInfo();
        // A node without a FolderInfo shows unticked and greyed.
        checkBox.setSelected(folderInfo != null && folderInfo.isParentSelected());
        checkBox.setEnabled(folderInfo != null && !folderInfo.isDisabled());
        // The shared panel is laid out again, since label text width differs per row.
        panel.invalidate();
        return panel;
    }

    /**
     * Gets check box width: a click left of it ticks the folder.
     *
     * @return the width
     */
    public int getCheckBoxWidth() {
        return checkBox.getPreferredSize().width;
    }
}

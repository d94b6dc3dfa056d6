/*
 * Swing table model listing only the plain files, not directories, directly inside one FolderInfo,
 * with an optional leading checkbox column. When allowFileSelection is false, the first column is
 * hidden by shifting each view column index up by one. updateData(folder) replaces the rows.
 * Checkbox edits change each FolderInfo's selected flag in place, and updateData() only notifies
 * the table afterwards.
 */
package ru.ifmo.fileShare.gui;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import ru.ifmo.fileShare.util.FolderInfo;

public class FileTableModel extends AbstractTableModel {
	protected List<FolderInfo> files;
	private final static String[] columns = {"", "File Name", "Modified", "Size"};
	private boolean allowFileSelection;

	public FileTableModel(boolean allowFileSelection) {
		this.allowFileSelection = allowFileSelection;
	    // Starting with an empty list lets the table render before any folder is chosen.
	    this.files = Collections.emptyList();
	}

	public int getRowCount() {
		return files.size();
	}

	public int getColumnCount() {
		// For example, there are 4 columns with selection enabled and 3 without.
		return columns.length - (allowFileSelection ? 0 : 1);
	}

	public String getColumnName(int column) {
		return columns[column + (allowFileSelection ? 0 : 1)];
	}

	public Object getValueAt(int row, int column) {
		FolderInfo value = files.get(row);
        // Without selection, view column 0 maps to case 1, so the first visible column is the
        // name.
        switch (column + (allowFileSelection ? 0 : 1)) {
		case 0:
			// The checkbox column returns the whole FolderInfo rather than a Boolean.
			return value;
		case 1:
			return value.getName();
		case 2:
		    // The date uses the default locale's short date and time format.
		    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(value.getLastModified());
		case 3:
			return value.getLength();
		default:
			return null;
		}
	}

	public boolean isCellEditable(int row, int column) {
        FolderInfo value = files.get(row);
        // Only the checkbox column of files that are not disabled can be edited.
        return allowFileSelection && column == 0 && !value.isDisabled();
	}

	public void setValueAt(Object value, int row, int column) {
        FolderInfo folderInfo = files.get(row);
        // Because only column 0 is editable, the incoming value is assumed to be a Boolean.
        folderInfo.setSelected(((Boolean) value).booleanValue());
	}

	public void updateData() {
      this.fireTableDataChanged();
    }

	public void updateData(FolderInfo folderInfo) {
      // A fresh list drops the previous rows, and a null folder or a folder without children gives
      // an empty table.
      this.files = new ArrayList<FolderInfo>();
      if (folderInfo != null && folderInfo.getChildren() != null) {
        for (FolderInfo child : folderInfo.getChildren()) {
          if (!child.isDirectory()) {
            files.add(child);
          }
        }
      }
      fireTableDataChanged();
	}

  public void selectAll(boolean selected) {
    for (FolderInfo file : files) {
      // Disabled files keep their current selection state.
      if (!file.isDisabled()) {
        file.setSelected(selected);
      }
    }
    updateData();
  }

}

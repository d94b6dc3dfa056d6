/*
 * Tab for managing locally shared folders, using the folderTreeModel and fileTableModel inherited
 * from BaseResourcesPane. Add opens a directory chooser and passes the absolute path to the
 * application's SharedResourceController, with a callback that reloads the tree. Remove removes
 * the folder currently selected in the tree and reloads right away. Each tree selection change
 * stores the selected FolderInfo, fills the file table with that folder's files and updates
 * whether Remove is enabled.
 */
package ru.ifmo.fileShare.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import ru.ifmo.fileShare.util.FolderInfo;

public class SharedResourcesPane extends BaseResourcesPane {

	private JButton addFolderButton;
	private JButton removeFolderButton;

    public SharedResourcesPane() {
		// This replaces the inherited bundle field with the form bundle.
		props = ResourceBundle.getBundle("ru.ifmo.fileShare.gui.form");
	}

    protected JComponent createToolPane() {
		JPanel toolPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		this.addFolderButton = new JButton(props.getString("add_folder"));
		toolPanel.add(this.addFolderButton);
		this.removeFolderButton = new JButton(props.getString("remove_folder"));
		toolPanel.add(this.removeFolderButton);
		return toolPanel;
    }

	protected void updateControlState() {
		super.updateControlState();
		// The check guards calls made before createToolPane has created the button.
		if (removeFolderButton != null) {
			this.removeFolderButton.setEnabled(this.isFolderSelected());
		}
	}

	private boolean isFolderSelected() {
        return this.selectedFolder != null;
	}

	/**
	 * The buttons must already exist, so createToolPane has to run before this method. Listeners
	 * are attached before the base setup runs.
	 */
	protected void setupControls() {
        this.addFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                onFolderAdd();
			}

		});
        this.removeFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                onFolderRemove();
			}

		});

        super.setupControls();
	}

    private FolderInfo selectedFolder;

	private void onFolderRemove() {
		// This uses the last tree selection; the button is disabled while no folder is selected.
		SharingApp.getInstance().getSharedResourceController().removeSharedFolder(selectedFolder);
		this.updateData();
	}

	private void onFolderAdd() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setCurrentDirectory(this.getLastDir());
		if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this)) {
			File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile != null) {
				// Remembering the parent folder makes the next chooser open beside the folder just
				// added.
				setLastDir(fileChooser.getSelectedFile().getParentFile());
                // The tree reload is deferred to the callback, so it happens once the controller
                // has finished adding the folder.
                SharingApp.getInstance().getSharedResourceController().addSharedFolder(selectedFile.getAbsolutePath(),
                        SharingApp.getInstance(),
                        new Runnable() {
                            public void run() {
                                SharedResourcesPane.this.updateData();
                            }
                        });
			}
		}
    }
	
	public void updateData() {
        // Every call rebuilds the whole tree from the controller's current shared folder list.
        folderTreeModel.updateData(SharingApp.getInstance().getSharedResourceController().getSharedFolderInfo());
	}

	protected void onTreeSelectionChanged(Object source) {
        // The cast assumes node user objects are FolderInfo. A null value empties the table and
        // disables Remove.
        selectedFolder = (FolderInfo) source;
		fileTableModel.updateData(selectedFolder);
		updateFileListStatus();
		this.updateControlState();
	}

}

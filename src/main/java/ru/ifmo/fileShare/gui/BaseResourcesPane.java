package ru.ifmo.fileShare.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ru.ifmo.fileShare.gui.controls.FolderInfoTreeNode;

public abstract class BaseResourcesPane extends JPanel {

   protected ResourceBundle props;
   private File lastDir;

   protected FolderTreeModel folderTreeModel;
   protected FileTableModel fileTableModel;

   protected JTree folderTree;
   protected JTable filesTable;

   protected JLabel status;

   protected void create() {

      JComponent mainPane = createMainPane();
      JComponent toolPane = createToolPane();

      add(mainPane, BorderLayout.CENTER);
      add(toolPane, BorderLayout.NORTH);

      setupControls();
      updateControlState();
   }

   protected JComponent createToolPane() {
      return new JPanel();
   }

   protected JComponent createMainPane() {
      JSplitPane splitPane = new JSplitPane();
      splitPane.setDividerLocation(300);
      splitPane.setLeftComponent(createFolderTree());

      JComponent fileList = createFileList();
      JPanel p = new JPanel(new BorderLayout());
      p.add(fileList, BorderLayout.CENTER);
      status = new JLabel();
      status.setBorder(new EmptyBorder(2, 5, 2, 5));
      p.add(status, BorderLayout.SOUTH);

      splitPane.setRightComponent(p);

      setLayout(new BorderLayout());

      return splitPane;
   }

   protected void updateControlState() {
      updateFileListStatus();
   }

   protected void setupControls() {
   }

   private JComponent createFileList() {
      filesTable = new JTable();
      filesTable.setRowHeight(20);
      filesTable.setFont(new Font("Arial", Font.PLAIN, 12));
      filesTable.setModel(createFileTableModel());
      return new JScrollPane(filesTable);
   }

   private FileTableModel createFileTableModel() {
      fileTableModel = new FileTableModel(allowFileSelection());
      return fileTableModel;
   }

   protected boolean allowFileSelection() {
      return false;
   }

   private JComponent createFolderTree() {
      folderTree = new JTree();
      folderTree.setRowHeight(20);
      folderTree.setFont(new Font("Arial", Font.PLAIN, 12));
      folderTree.setModel(createFolderTreeModel());
      folderTree.setShowsRootHandles(true);
      folderTree.setRootVisible(false);
      folderTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent e) {
            TreePath p = folderTree.getSelectionPath();
            Object o = null;
            if (p != null) {
               FolderInfoTreeNode n = (FolderInfoTreeNode) p.getLastPathComponent();
               if (n != null) {
                  o = n.getUserObject();
               }
            }
            onTreeSelectionChanged(o);
         }
      });
      return new JScrollPane(folderTree);
   }

   protected void onTreeSelectionChanged(Object userObject) {

   }

   private TreeModel createFolderTreeModel() {
      folderTreeModel = new FolderTreeModel();
      return folderTreeModel;
   }

   protected File getLastDir() {
      if (lastDir == null) {
         lastDir = File.listRoots()[0];
      }
      return lastDir;
   }

   protected void setLastDir(File lastDir) {
      this.lastDir = lastDir;
   }


   protected void updateFileListStatus() {
      status.setText(fileTableModel.getRowCount() + " files.");
   }
}

package ru.ifmo.fileShare.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import ru.ifmo.fileShare.ClientEventListener;
import ru.ifmo.fileShare.client.ClientUserEventProvider;
import ru.ifmo.fileShare.gui.controls.FolderInfoTreeNode;
import ru.ifmo.fileShare.gui.controls.FolderTreeCellEditor;
import ru.ifmo.fileShare.gui.controls.FolderTreeCellRenderer;
import ru.ifmo.fileShare.gui.controls.TreeNodeExpandState;
import ru.ifmo.fileShare.gui.controls.WaitDialog;
import ru.ifmo.fileShare.transport.FileListItem;
import ru.ifmo.fileShare.util.FolderInfo;

public class BrowserPane extends BaseResourcesPane implements ClientEventListener {

   // Toolbar
   private JButton connect;
   private JButton disconnect;
   private boolean connected;
   private WaitDialog waitDialog;
   private TreeNodeExpandState lastExpanded;
   private int expandingRow = -1;
   private int lastSelectedRow;
   private boolean clientQuited;

   private JButton copy;
   private JButton selectAll;
   private JButton unselectAll;
   private JButton refresh;

   private boolean refreshing;

   public BrowserPane() {
      props = ResourceBundle.getBundle("ru.ifmo.fileShare.gui.form");
      clientQuited = false;
   }

   protected JComponent createToolPane() {
      JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING));

      connect = new JButton(props.getString("connect"));
      disconnect = new JButton(props.getString("disconnect"));
      copy = new JButton(props.getString("copy"));
      refresh = new JButton(props.getString("refresh"));

      p.add(connect);
      p.add(disconnect);
      p.add(copy);
      p.add(refresh);

      JPanel tools = new JPanel(new BorderLayout());
      tools.add(p, BorderLayout.CENTER);

      p = new JPanel(new FlowLayout());
      selectAll = new JButton(props.getString("select-all"));
      unselectAll = new JButton(props.getString("unselect-all"));
      p.add(selectAll);
      p.add(unselectAll);

      tools.add(p, BorderLayout.EAST);

      return tools;
   }

   protected void setupControls() {
      super.setupControls();
      connect.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onConnectToServer();
         }
      });

      disconnect.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onDisconnectFromServer();
         }
      });

      copy.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            onStartDownload();
         }
      });

      selectAll.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            selectFiles(true);
         }
      });

      unselectAll.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            selectFiles(false);
         }
      });

      refresh.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  refreshing = true;
                  updateRootFolders();
               }
            });
         }
      });
   }

   private void selectFiles(boolean b) {
      fileTableModel.selectAll(b);
   }

   private String getCopyToFolder() {
      JFileChooser fc = new JFileChooser();
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fc.setCurrentDirectory(getLastDir());
      if (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(this)) {
         File f = fc.getSelectedFile();
         if (f != null) {
            setLastDir(fc.getSelectedFile());
            return f.getAbsolutePath();
         }
      }
      return null;
   }

   private void onStartDownload() {
      List files = SharingApp.getInstance().getBrowserResourceController().getSelected();
      if (files.isEmpty()) {
         JOptionPane.showMessageDialog(SharingApp.getInstance(), props.getString("nothing-selected"),
                 props.getString("nothing-selected-title"), JOptionPane.INFORMATION_MESSAGE);
      } else {
         String copyTo = getCopyToFolder();
         if (copyTo != null) {
            SharingApp.getInstance().getBrowserResourceController().startDownload(files, copyTo);
            updateData();
         }
      }
   }

   protected void updateControlState() {
      super.updateControlState();
      connect.setEnabled(!isConnected());
      disconnect.setEnabled(isConnected());
      refresh.setEnabled(isConnected());
      selectAll.setEnabled(fileTableModel.getRowCount() > 0);
      unselectAll.setEnabled(fileTableModel.getRowCount() > 0);
      copy.setEnabled(isConnected());
   }

   private boolean isConnected() {
      return connected;
   }

   private void onDisconnectFromServer() {
      doDisconnect();
   }

   private void onConnectToServer() {
      new ConnectDialog(new ConnectDialog.ConnectDlgListener() {
         public void onConnect(String address, String port) {
            doConnect(address, port);
         }
      }).setVisible(true);
   }

   private void doConnect(String address, String port) {
      waitDialog = new WaitDialog(SharingApp.getInstance(), null);
      waitDialog.setTitle("Connecting to " + address + ":" + port);
      ClientUserEventProvider.getInstance().connect(address, port);
      waitDialog.start();
   }

   private void doDisconnect() {
      ClientUserEventProvider.getInstance().disconnect();
   }

   public void onServerDisconnect() {
      JOptionPane.showMessageDialog(this, "Server closed session", "Session closed",
              JOptionPane.INFORMATION_MESSAGE);
      connected = false;
      updateControlState();
      onSessionClosed();
   }

   public void onClientQuited() {
      clientQuited = true;
   }

   public boolean hasClientQuited() {
      return clientQuited;
   }

   public void onServerDropped() {
      if (waitDialog != null) {
         waitDialog.close();
      }
      JOptionPane.showMessageDialog(this, "Server dropped due to timeout", "Timeout",
              JOptionPane.INFORMATION_MESSAGE);
      connected = false;
      updateControlState();
   }

   public void onConnectionError(String err) {
      waitDialog.close();
      JOptionPane.showMessageDialog(this, err, "Connection error",
              JOptionPane.INFORMATION_MESSAGE);
      connected = false;
      updateControlState();
   }

   public void onConnectedToServer() {
      waitDialog.close();
      connected = true;
      updateControlState();
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            updateRootFolders();
         }
      });
   }

   public void onSessionClosed() {
      SharingApp.getInstance().getBrowserResourceController().clearFolderInfo();
      expandingRow = -1;
      updateData();
      connected = false;
      updateControlState();
   }

   public void onListRecieved(FileListItem[] files) {
      if (SharingApp.getInstance().getBrowserResourceController().fileListUpdate(files)) {
         updateData(refreshing);
         refreshing = false;
      }
      waitDialog.close();
   }

   public void onFileRecieved() {
      SharingApp.getInstance().getBrowserResourceController().onFileReceived();
   }

   public void onFilePartRecieved(long recieved) {
      SharingApp.getInstance().getBrowserResourceController().onFilePartReceived(recieved);
   }

   public void onFileError(String err) {
      SharingApp.getInstance().getBrowserResourceController().onFileError();
      JOptionPane.showMessageDialog(this, err, "Copy error",
              JOptionPane.ERROR_MESSAGE);
   }

   private void updateRootFolders() {
      waitDialog = new WaitDialog(SharingApp.getInstance(), null);
      SharingApp.getInstance().getBrowserResourceController().startLoadRootFolders();
      waitDialog.start();
   }

   private void updateSubFolder(FolderInfo fi) {
      waitDialog = new WaitDialog(SharingApp.getInstance(), null);
      SharingApp.getInstance().getBrowserResourceController().startLoadSubFolders(fi);
      waitDialog.start();
   }

   public void updateData() {
      updateData(false);
   }

   public void updateData(boolean isRefreshing) {
      lastExpanded = TreeNodeExpandState.getNodesExpandedState(folderTree);
      if (!folderTree.isSelectionEmpty()) {
         lastSelectedRow = folderTree.getSelectionRows()[0];
      } else {
         lastSelectedRow = -1;
      }
      folderTreeModel.updateData(SharingApp.getInstance().getBrowserResourceController().getFolderInfo());
      if (!isRefreshing) {
         if (lastExpanded != null) {
            TreeNodeExpandState.setNodesExpandedState(folderTree, lastExpanded);
            if (expandingRow != -1) {
               folderTree.expandRow(expandingRow);
            }
         }
         if (lastSelectedRow != -1) {
            folderTree.getSelectionModel().setSelectionPath(folderTree.getPathForRow(lastSelectedRow));
         }
      }
      fileTableModel.updateData();
   }

   protected void create() {
      super.create();

      folderTree.setCellRenderer(new FolderTreeCellRenderer());
      folderTree.setCellEditor(new FolderTreeCellEditor(folderTree));
      folderTree.setEditable(true);
      folderTree.addTreeWillExpandListener(new TreeWillExpandListener() {
         public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
            FolderInfoTreeNode n = (FolderInfoTreeNode) e.getPath().getLastPathComponent();
            FolderInfo fi = n.getFolderInfo();
            if (fi != null && fi.isDirectory() && fi.hasChildren() && !fi.isLoaded()) {
               expandingRow = folderTree.getRowForPath(new TreePath(n.getPath()));
               updateSubFolder(fi);
            }
         }

         public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
         }
      });

      filesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      filesTable.getTableHeader().setReorderingAllowed(false);
      filesTable.getColumnModel().getColumn(0).setPreferredWidth(25);
      filesTable.getColumnModel().getColumn(0).setResizable(false);
      filesTable.getColumnModel().getColumn(1).setPreferredWidth(150);
      filesTable.getColumnModel().getColumn(2).setPreferredWidth(150);
      filesTable.getColumnModel().getColumn(3).setPreferredWidth(150);
      filesTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()) {
         public Component getTableCellEditorComponent(JTable table, Object value,
                                                      boolean isSelected, int row, int column) {
            Component editor = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            ((JCheckBox) editor).setSelected(((FolderInfo) value).isSelected());
            return editor;
         }
      }
      );
      filesTable.getColumnModel().getColumn(0).setCellRenderer(new TableCellRenderer() {
         JCheckBox cbx = new JCheckBox();

         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                        boolean hasFocus, int row, int column) {
            FolderInfo fi = (FolderInfo) value;
            cbx.setSelected(fi.isParentSelected());
            cbx.setEnabled(!fi.isDisabled());
            return cbx;
         }
      });


      folderTreeModel.addTreeModelListener(new TreeModelListener() {
         public void treeNodesChanged(TreeModelEvent e) {
            fileTableModel.updateData();
         }

         public void treeNodesInserted(TreeModelEvent e) {
         }

         public void treeNodesRemoved(TreeModelEvent e) {
         }

         public void treeStructureChanged(TreeModelEvent e) {
         }
      });
   }

   protected void onTreeSelectionChanged(Object userObject) {
      FolderInfo fi = (FolderInfo) userObject;
      if (fi != null && fi.isDirectory() && fi.hasChildren() && !fi.isLoaded()) {
         expandingRow = -1;
         updateSubFolder(fi);
      }
      fileTableModel.updateData(fi);
      updateFileListStatus();
      updateControlState();
   }

   protected boolean allowFileSelection() {
      return true;
   }
}

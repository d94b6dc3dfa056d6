package ru.ifmo.fileShare.gui;

import java.text.DateFormat;

import javax.swing.table.AbstractTableModel;

import ru.ifmo.fileShare.util.ClientInfo;

public class ClientInfoTableModel extends AbstractTableModel {

   protected String fields[] = {"Host Name: ", "IP address:", "Connected Since: ", "Client State: "};
   protected ClientInfo clientInfo = null;
   private static final String CLIENT_NOT_CONNECTED = "<Client not connected>";

   public int getRowCount() {
      return fields.length;
   }

   public int getColumnCount() {
      return 2;
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
         return fields[rowIndex];
      } else {
         switch (rowIndex) {
            case 0: return clientInfo == null ? CLIENT_NOT_CONNECTED : clientInfo.getHostName();
            case 1: return clientInfo == null ? CLIENT_NOT_CONNECTED : clientInfo.getIp();
            case 2: return clientInfo != null ? 
                    DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).
                            format(clientInfo.getConnectedDate()) : CLIENT_NOT_CONNECTED;
            case 3: return clientInfo == null ? CLIENT_NOT_CONNECTED : clientInfo.getActions();
         }
      }
      return "";
   }

   public void setClientInfo(ClientInfo ci) {
      clientInfo = ci;
      fireTableDataChanged();
   }
}

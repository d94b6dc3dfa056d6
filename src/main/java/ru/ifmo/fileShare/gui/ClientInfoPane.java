package ru.ifmo.fileShare.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.ServerEventListener;
import ru.ifmo.fileShare.util.ClientInfo;

public class ClientInfoPane extends JPanel implements ServerEventListener {

    protected ClientInfo ci;
    private ClientInfoTableModel clientInfoModel;
    private ResourceBundle props;
    private JButton disconnectButton;
    private JButton closeTabButton;

    private boolean serverQuited;

    public ClientInfoPane() {
        props = ResourceBundle.getBundle("ru.ifmo.fileShare.gui.form");
        create();
    }

    protected void create() {
        this.setLayout(new BorderLayout());
        add(createClientInfoTable(), BorderLayout.CENTER);
        
        JPanel btnPane = new JPanel(new FlowLayout());

        disconnectButton = new JButton(props.getString("disconnect"));
        disconnectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doDisconnect();
            }
        });
        btnPane.add(disconnectButton);

        if (!Consts.CLOSE_TABS_AFTER_DISCONNECT) {
            closeTabButton = new JButton(props.getString("close_tab"));
            closeTabButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeTab();
                }
            });
            closeTabButton.setEnabled(false);
            btnPane.add(closeTabButton);
        }
        add(btnPane, BorderLayout.SOUTH);
        updateControlState();
        serverQuited = false;
    }

    private void closeTab() {
        SharingApp.getInstance().removeClientInfoPane(this);
    }

    private void doDisconnect() {
        SharingApp.getInstance().getServerUserEventProvider(this).disconnect();
    }

    private void updateControlState() {
        disconnectButton.setEnabled(isClientConnected());
    }

    private JTable createClientInfoTable() {
        JTable t = new JTable();
        clientInfoModel = new ClientInfoTableModel();
        t.setModel(clientInfoModel);
        t.setFont(new Font("Arial", Font.BOLD, 16));
        t.setRowHeight(30);
        return t;
    }

    public void onClientConnected(ClientInfo ci) {
        this.ci = ci;
        updateClientInfo();
        updateControlState();
    }

    public void onSessionClosed() {
        serverQuited = true;
        disconnectButton.setEnabled(false);
        if (Consts.CLOSE_TABS_AFTER_DISCONNECT) {
            closeTab();
        } else {
            closeTabButton.setEnabled(true);
        }
    }

    public void onActionUpdate(String act) {
        ci.setActions(act);
        updateClientInfo();
    }

    public boolean hasServerQuited() {
        return serverQuited;
    }

    private void updateClientInfo() {
        clientInfoModel.setClientInfo(ci);
    }

    private boolean isClientConnected() {
        return ci != null;
    }
    
}

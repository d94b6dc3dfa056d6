/*
 * Modal dialog, owned by the application frame, that collects a host name and a port and passes
 * both as raw text to a caller-supplied listener when Connect is pressed. The constructor builds
 * the whole window and wires its buttons. start then shows it, and because the dialog is modal
 * that call blocks until the dialog is disposed. Cancel, the window close box and Connect each
 * dispose the dialog, but only Connect calls the listener, and it does so before disposing.
 */
package ru.ifmo.fileShare.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.util.WindowUtils;

public class ConnectDialog extends JDialog {
    protected ResourceBundle props = ResourceBundle.getBundle("ru.ifmo.fileShare.gui.form");

    public ConnectDialog(final ConnectDlgListener onConnectListener) {
        // The owner is the singleton frame, and getInstance creates that frame if it does not
        // exist yet.
        super(SharingApp.getInstance(), true);

        setTitle(props.getString("connection_props"));
        setResizable(false);

        final Container c = getContentPane();
        c.setLayout(new BorderLayout(5, 5));

        final JPanel editorPanel = new JPanel();
        c.add(editorPanel, BorderLayout.CENTER);
        editorPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // A two by two grid holds the label and field pairs for host and port.
        editorPanel.setLayout(new GridLayout(2, 2, 5, 5));

        editorPanel.add(new JLabel(props.getString("host_name")));
        final JTextField hostName = new JTextField();
        editorPanel.add(hostName);
        editorPanel.add(new JLabel(props.getString("port")));
        final JTextField port = new JTextField();
        // The port is pre-filled with the default server port, but the user may type any text,
        // because nothing here checks that it is a number.
        port.setText(String.valueOf(Consts.SERVER_PORT));
        editorPanel.add(port);


        final JPanel buttonPanel = new JPanel();
        final JButton okButton = new JButton(props.getString("connect"));
        // Setting Connect as the default button lets Enter in either field trigger the connection.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.add(okButton);
        final JButton canceButton = new JButton(props.getString("cancel"));
        canceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ConnectDialog.this.dispose();
            }

        });
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Both values are passed exactly as typed, so an empty host name reaches the
                // listener unchanged.
                onConnectListener.onConnect(hostName.getText(), port.getText());
                ConnectDialog.this.dispose();
            }

        });

        buttonPanel.add(canceButton);

        c.add(buttonPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The size is fixed because the dialog cannot be resized, and it is set before centering
        // so the centering uses the final size.
        setSize(new Dimension(300, 140));

        WindowUtils.locateAtScreenCenter(this);
    }

    public void start() {
        setVisible(true);
    }


    public static interface ConnectDlgListener {
        void onConnect(String hostName, String port);
    }
}

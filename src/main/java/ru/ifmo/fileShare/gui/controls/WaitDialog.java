/*
 * Shows a modal wait dialog with a title line, a progress bar and, when a Progress is given, a
 * Cancel button. Callers start a worker that ends by calling close, then call start, which blocks
 * until the dialog goes away. The volatile closed flag and the queued dispose let close run on any
 * thread, before or after start.
 */
package ru.ifmo.fileShare.gui.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import ru.ifmo.fileShare.util.Progress;

/**
 * A modal dialog with a progress bar, shown while the program waits; with a Cancel button when a progress is given.
 */
public class WaitDialog extends JDialog {
    /**
     * A single space gives the label a line's height before any title is set.
     */
    private JLabel label = new JLabel(" ");
    /**
     * A maximum of 1000 gives steps of 0.1%: setProgress(0.4567f) sets round(456.7) = 457.
     */
    private JProgressBar progressBar = new JProgressBar(0, 1000);
    private volatile boolean closed;

    public WaitDialog(Frame owner, final Progress progress) {
        super(owner, true);
        // Only close can remove the dialog; the window's close button does nothing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel pane = new JPanel(new BorderLayout(5, 5));
        pane.setBorder(new EmptyBorder(10, 10, 10, 10));
        pane.add(label, BorderLayout.NORTH);
        progressBar.setIndeterminate(true);
        pane.add(progressBar, BorderLayout.CENTER);
        if (progress != null) {
            JPanel buttonPane = new JPanel(new FlowLayout());
            JButton cancel = new JButton(ResourceBundle.getBundle("ru.ifmo.fileShare.gui.form").getString("cancel"));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel only asks the progress to stop; the dialog stays until close is
                    // called.
                    progress.cancel();
                }
            });
            buttonPane.add(cancel);
            pane.add(buttonPane, BorderLayout.SOUTH);
        }
        setContentPane(pane);
        // The extra 40 pixels of height make room for the button row.
        setSize(new Dimension(450, progress != null ? 150 : 110));
        setLocationRelativeTo(owner);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        label.setText(title);
    }

    public void setIndeterminate(boolean indeterminate) {
        // Values set by setProgress show only once this is turned off.
        progressBar.setIndeterminate(indeterminate);
    }

    /**
     * Sets progress.
     *
     * @param progress the part done, 0..1
     */
    public void setProgress(float progress) {
        progressBar.setValue(Math.round(progress * progressBar.getMaximum()));
    }

    /**
     * Shows the dialog and returns when it is closed; at once if it was closed before.
     */
    public void start() {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                // The calling thread waits here while start reruns on the Swing thread, where the
                // modal setVisible blocks until the dialog is disposed.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        start();
                    }
                });
            } catch (InterruptedException e) {
                // On either exception start returns early, and the dialog may still be open.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (!closed) {
            // If close sets the flag after the check, its queued dispose still runs inside the
            // modal loop and ends this call.
            setVisible(true);
        }
    }

    /**
     * Closes the dialog, from any thread, before or after it is started.
     */
    public void close() {
        closed = true;
        // The dispose is queued, so it is ordered after any pending start on the Swing thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dispose();
            }
        });
    }
}

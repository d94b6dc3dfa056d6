package ru.ifmo.fileShare.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * The type Window utils.
 */
public class WindowUtils {

    /**
     * Locates a window at the screen's center.
     *
     * @param window the window
     */
    public static void locateAtScreenCenter(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        window.setLocation((screen.width - window.getWidth()) / 2, (screen.height - window.getHeight()) / 2);
    }
}

package ru.ifmo.fileShare.util;

/**
 * The type Progress: what a wait dialog's Cancel button stops.
 */
public interface Progress {

    /**
     * Cancel.
     */
    void cancel();
}

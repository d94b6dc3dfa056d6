/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.common.exception;

/** The checked base exception of the runtime. */
public class CommonException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Creates an exception with a message. */
    public CommonException(String message) {
        super(message);
    }

    /** Creates an exception that wraps a cause. */
    public CommonException(Throwable cause) {
        super(cause);
    }
}

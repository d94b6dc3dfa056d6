/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.common.exception;

/** A failure of the model or of the runtime, with its chain of causes. */
public class SystemException extends CommonException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception that wraps a cause. */
    public SystemException(Exception cause) {
        super(cause);
    }

    /** Creates an exception with a message. */
    public SystemException(String message) {
        super(message);
    }

    /** Returns the messages of this exception and of its causes, joined with "; ". */
    public String getChainedMessage() {
        StringBuilder result = new StringBuilder(String.valueOf(getMessage()));
        for (Throwable cause = getCause(); cause != null; cause = cause.getCause()) {
            result.append("; ").append(cause);
        }
        return result.toString();
    }

    /** Returns the innermost cause, or this exception when it has no cause. */
    public Throwable getRootException() {
        Throwable root = this;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        return root;
    }
}

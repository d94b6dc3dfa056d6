/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.SystemException;

/** A failure found by an event processor (unknown state machine, state, ...). */
public class EventProcessorException extends SystemException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception with a message. */
    public EventProcessorException(String message) {
        super(message);
    }
}

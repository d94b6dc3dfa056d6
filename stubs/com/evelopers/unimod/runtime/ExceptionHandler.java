/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.SystemException;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/** Is told of the failures met while the engine handles an event. */
public interface ExceptionHandler {

    /** Handles a failure met in the given context. */
    void handleException(StateMachineContext context, SystemException e);
}

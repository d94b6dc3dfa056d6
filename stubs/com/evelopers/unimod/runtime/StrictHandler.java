/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/** An event manager that handles each event in the caller's thread, before handle() returns. */
public class StrictHandler extends EventManager {

    /** Creates the manager; {@link ModelEngine#createStandAlone} attaches it to its engine. */
    public StrictHandler() {
    }

    /** Handles the event at once, in the caller's thread. */
    @Override
    public void handle(Event event, StateMachineContext context) {
        getEngine().handle(event, context);
    }
}

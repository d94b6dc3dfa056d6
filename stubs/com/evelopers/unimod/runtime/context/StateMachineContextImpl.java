/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A context with its own map of event parameters. */
public class StateMachineContextImpl implements StateMachineContext {

    private final Context eventContext = new Context() {
        private final Map<String, Object> parameters = Collections.synchronizedMap(new HashMap<String, Object>());

        public Object getParameter(String name) {
            return parameters.get(name);
        }

        public void setParameter(String name, Object value) {
            parameters.put(name, value);
        }
    };

    private StateMachineContextImpl() {
    }

    /** Returns a fresh context with no parameters. */
    public static StateMachineContext create() {
        return new StateMachineContextImpl();
    }

    /** Returns the parameters of the event. */
    public Context getEventContext() {
        return eventContext;
    }
}

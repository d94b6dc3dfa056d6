/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime.context;

/** What goes with an event: the parameters its provider set for the actions. */
public interface StateMachineContext {

    /** Returns the parameters of the event. */
    Context getEventContext();

    /** The type Context: named parameters. */
    interface Context {

        /** Returns the parameter with the given name, or null. */
        Object getParameter(String name);

        /** Sets a parameter. */
        void setParameter(String name, Object value);
    }
}

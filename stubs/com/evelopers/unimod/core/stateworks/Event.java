/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.core.stateworks;

/** An event sent to a state machine, known by its name. */
public class Event {

    /** The empty event of a transition that needs no event (name ""). */
    public static final Event NO_EVENT = new Event("");

    private final String name;

    /** Creates an event with a name. */
    public Event(String name) {
        this.name = name;
    }

    /** Returns the name of the event. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

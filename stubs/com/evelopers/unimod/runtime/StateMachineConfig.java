/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

/** The configuration of a state machine: its active state. */
public class StateMachineConfig {

    private final String activeState;

    /** Creates a config with the given active state. */
    public StateMachineConfig(String activeState) {
        this.activeState = activeState;
    }

    /** Returns the active state. */
    public String getActiveState() {
        return activeState;
    }

    @Override
    public String toString() {
        return activeState;
    }
}

/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

/** The path to a state machine: here just the name of the machine. */
public class StateMachinePath {

    private final String stateMachine;

    /** Creates the path of the named state machine. */
    public StateMachinePath(String stateMachine) {
        this.stateMachine = stateMachine;
    }

    /** Returns the name of the state machine. */
    public String getStateMachine() {
        return stateMachine;
    }

    @Override
    public String toString() {
        return stateMachine;
    }
}

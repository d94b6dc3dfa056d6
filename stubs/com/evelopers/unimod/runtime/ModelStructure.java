/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

/** Describes the state machines of a model. */
public interface ModelStructure {

    /** Returns the path of the root state machine. */
    StateMachinePath getRootPath() throws EventProcessorException;

    /** Returns the manager that keeps the current config of a state machine. */
    StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException;

    /** Returns the config a state machine starts from (its top state). */
    StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException;

    /** Tells whether the config is a final state of the state machine. */
    boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException;
}

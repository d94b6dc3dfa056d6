/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

/** Keeps the current config of a state machine between two events. */
public interface StateMachineConfigManager {

    /** Returns the stored config, or null when none was stored yet. */
    StateMachineConfig load();

    /** Stores the config. */
    void store(StateMachineConfig config);
}

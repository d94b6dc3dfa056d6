/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime.config;

import com.evelopers.unimod.runtime.StateMachineConfig;
import com.evelopers.unimod.runtime.StateMachineConfigManager;

/** Keeps the one current config of a state machine. */
public class DistinguishConfigManager implements StateMachineConfigManager {

    private volatile StateMachineConfig config;

    /** Creates a manager with no config stored yet. */
    public DistinguishConfigManager() {
    }

    /** Returns the stored config, or null. */
    public StateMachineConfig load() {
        return config;
    }

    /** Stores the config. */
    public void store(StateMachineConfig config) {
        this.config = config;
    }
}

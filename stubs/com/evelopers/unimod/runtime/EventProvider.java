/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;

/** A source of events: sends them through the engine's event manager. */
public interface EventProvider {

    /** Initialises the provider; called by {@link ModelEngine#start()}. */
    void init(ModelEngine engine) throws CommonException;

    /** Disposes the provider; called once the model is finished. */
    void dispose();
}

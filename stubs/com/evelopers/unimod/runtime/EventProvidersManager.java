/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;

/** Creates, initialises and disposes the event providers of a model. */
public interface EventProvidersManager {

    /** Initialises the event providers; called by {@link ModelEngine#start()}. */
    void init(ModelEngine engine) throws CommonException;

    /** Disposes the event providers; called once the model is finished. */
    void dispose();

    /** Returns the event provider with the given name. */
    EventProvider getEventProvider(String name);
}

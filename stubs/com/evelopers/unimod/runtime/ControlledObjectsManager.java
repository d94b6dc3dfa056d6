/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;

/** Creates, initialises and disposes the controlled objects of a model. */
public interface ControlledObjectsManager extends ControlledObjectsMap {

    /** Initialises the controlled objects; called by {@link ModelEngine#start()}. */
    void init(ModelEngine engine) throws CommonException;

    /** Disposes the controlled objects; called once the model is finished. */
    void dispose();
}

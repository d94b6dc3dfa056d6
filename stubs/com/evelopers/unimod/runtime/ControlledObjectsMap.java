/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

/** Gives the controlled objects by name. */
public interface ControlledObjectsMap {

    /** Returns the controlled object with the given name. */
    ControlledObject getControlledObject(String name);
}

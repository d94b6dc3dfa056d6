/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

/** Marks an object whose input and output actions the state machines call. */
public interface ControlledObject {
}

/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 * It stands in for the debugger of the UniMod IDE plug-in (a host program) and is
 * reached only when -Ddebugger.port is set.
 */
package com.evelopers.unimod.debug.protocol;

/** The type JavaSpecificMessageCoder: the message coder of the debugger (nothing to do here). */
public class JavaSpecificMessageCoder {

    /** Creates the coder. */
    public JavaSpecificMessageCoder() {
    }
}

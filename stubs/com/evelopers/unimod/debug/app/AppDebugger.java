/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 * It stands in for the debugger of the UniMod IDE plug-in (a host program) and is
 * reached only when -Ddebugger.port is set.
 */
package com.evelopers.unimod.debug.app;

import com.evelopers.unimod.debug.protocol.JavaSpecificMessageCoder;
import com.evelopers.unimod.runtime.ModelEngine;

/** The type AppDebugger: says the debugger is not available; the model runs without it. */
public class AppDebugger {

    private final int port;

    /** Creates the debugger for an engine; the arguments other than the port are not used. */
    public AppDebugger(int port, boolean suspend, JavaSpecificMessageCoder coder, ModelEngine engine) {
        this.port = port;
    }

    /** Prints that the UniMod debugger is not available. */
    public void start() {
        System.err.println("The UniMod debugger is not available (debugger.port=" + port
                + " is ignored): the model runs without it.");
    }
}

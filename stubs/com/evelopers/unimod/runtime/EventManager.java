/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/**
 * Takes the events of the providers to the engine it is attached to
 * (see {@link QueuedHandler} and {@link StrictHandler}).
 */
public abstract class EventManager {

    private volatile ModelEngine engine;

    /** Sends an event to the model. */
    public abstract void handle(Event event, StateMachineContext context);

    /** Returns the engine this manager is attached to, or null. */
    ModelEngine getEngine() {
        return engine;
    }

    /** Attaches the manager to its engine; called once by {@link ModelEngine#createStandAlone}. */
    void attach(ModelEngine engine) {
        this.engine = engine;
    }

    /** Called by {@link ModelEngine#start()} once the model is in its stable start state. */
    void start() {
    }

    /** Called once the engine is finished; no event is handled after it. */
    void engineFinished() {
    }
}

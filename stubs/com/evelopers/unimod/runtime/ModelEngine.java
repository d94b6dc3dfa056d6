/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;
import com.evelopers.common.exception.SystemException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.util.LinkedList;

/**
 * Runs a model: the root state machine of an event processor, its controlled objects,
 * its event providers and the event manager that brings their events.
 * Each event is handled with the stored config of the root machine and the new config is
 * stored; a failure goes to the processor's exception handlers and the old config stays.
 * Once the root machine is in a final state the providers and the objects are disposed and
 * no more events are handled.
 */
public class ModelEngine {

    private final EventManager eventManager;
    private final AbstractEventProcessor eventProcessor;
    private final ControlledObjectsManager controlledObjectsManager;
    private final EventProvidersManager eventProvidersManager;

    private StateMachinePath rootPath;
    private StateMachineConfigManager configManager;
    private volatile boolean finished;

    // events sent from an action while an event is handled in the same thread (StrictHandler)
    private final LinkedList<Object[]> nested = new LinkedList<Object[]>();
    private boolean handling;

    private ModelEngine(EventManager eventManager, AbstractEventProcessor eventProcessor,
            ControlledObjectsManager controlledObjectsManager, EventProvidersManager eventProvidersManager) {
        this.eventManager = eventManager;
        this.eventProcessor = eventProcessor;
        this.controlledObjectsManager = controlledObjectsManager;
        this.eventProvidersManager = eventProvidersManager;
    }

    /**
     * Creates an engine: the processor is given the controlled objects manager as its
     * controlled objects, and the event manager is attached to the engine.
     */
    public static ModelEngine createStandAlone(EventManager eventManager, AbstractEventProcessor eventProcessor,
            ControlledObjectsManager controlledObjectsManager, EventProvidersManager eventProvidersManager)
            throws CommonException {
        ModelEngine engine = new ModelEngine(eventManager, eventProcessor, controlledObjectsManager,
                eventProvidersManager);
        eventProcessor.setControlledObjectsMap(controlledObjectsManager);
        eventManager.attach(engine);
        return engine;
    }

    /** Returns the event processor. */
    public AbstractEventProcessor getEventProcessor() {
        return eventProcessor;
    }

    /** Returns the event manager the providers send their events to. */
    public EventManager getEventManager() {
        return eventManager;
    }

    /** Returns the controlled objects manager. */
    public ControlledObjectsManager getControlledObjectsManager() {
        return controlledObjectsManager;
    }

    /**
     * Starts the model: inits the controlled objects, then the event providers, brings the
     * root machine from its top config to its stable state, stores that config and starts
     * the event manager.
     */
    public void start() throws CommonException {
        synchronized (this) {
            controlledObjectsManager.init(this);
            eventProvidersManager.init(this);
            ModelStructure structure = eventProcessor.getModelStructure();
            rootPath = structure.getRootPath();
            String machine = rootPath.getStateMachine();
            configManager = structure.getConfigManager(machine);
            configManager.store(eventProcessor.transiteToStableState(StateMachineContextImpl.create(),
                    rootPath, structure.getTopConfig(machine)));
        }
        eventManager.start();
    }

    /** Tells whether the engine is finished (a final state was reached). */
    boolean isFinished() {
        return finished;
    }

    /**
     * Handles one event with the stored config and stores the new one. Events that come
     * after the engine finished are dropped.
     */
    synchronized void handle(Event event, StateMachineContext context) {
        if (handling) {
            // sent by an action of the event being handled: handled right after it
            nested.addLast(new Object[] {event, context});
            return;
        }
        handling = true;
        try {
            handleOne(event, context);
            while (!nested.isEmpty()) {
                Object[] next = nested.removeFirst();
                handleOne((Event) next[0], (StateMachineContext) next[1]);
            }
        } finally {
            handling = false;
        }
    }

    private void handleOne(Event event, StateMachineContext context) {
        if (finished) {
            return;
        }
        try {
            StateMachineConfig config = eventProcessor.process(event, context, rootPath, configManager.load());
            configManager.store(config);
            if (eventProcessor.getModelStructure().isFinal(rootPath.getStateMachine(), config)) {
                finished = true;
                eventProvidersManager.dispose();
                controlledObjectsManager.dispose();
                eventManager.engineFinished();
            }
        } catch (SystemException e) {
            eventProcessor.handleException(context, e);
        } catch (RuntimeException e) {
            eventProcessor.handleException(context, new SystemException(e));
        }
    }
}

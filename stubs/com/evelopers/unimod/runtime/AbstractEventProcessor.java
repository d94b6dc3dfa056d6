/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.SystemException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of a generated event processor: the subclass computes the transitions,
 * this class keeps the listeners and exception handlers and tells them what happens.
 */
public abstract class AbstractEventProcessor {

    private final List<EventProcessorListener> listeners = new CopyOnWriteArrayList<EventProcessorListener>();
    private final List<ExceptionHandler> exceptionHandlers = new CopyOnWriteArrayList<ExceptionHandler>();

    /** Returns the structure of the model. */
    public abstract ModelStructure getModelStructure();

    /** Handles an event in the given config and returns the new (stable) config. */
    protected abstract StateMachineConfig process(Event event, StateMachineContext context,
            StateMachinePath path, StateMachineConfig config) throws SystemException;

    /** Brings a config to a stable state and returns it. */
    protected abstract StateMachineConfig transiteToStableState(StateMachineContext context,
            StateMachinePath path, StateMachineConfig config) throws SystemException;

    /** Sets the controlled objects the actions are called on. */
    public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
    }

    /** Adds a listener told of each step of the processor. */
    public void addEventProcessorListener(EventProcessorListener listener) {
        listeners.add(listener);
    }

    /** Adds a handler told of each failure met while handling an event. */
    public void addExceptionHandler(ExceptionHandler handler) {
        exceptionHandlers.add(handler);
    }

    /** Hands a failure to every exception handler. */
    void handleException(StateMachineContext context, SystemException e) {
        for (ExceptionHandler handler : exceptionHandlers) {
            handler.handleException(context, e);
        }
    }

    /** Tells the listeners a state machine came to a state. */
    protected void fireComeToState(StateMachineContext context, StateMachinePath path, String state) {
        for (EventProcessorListener listener : listeners) {
            listener.comeToState(context, path, state);
        }
    }

    /** Tells the listeners a transition is looked at. */
    protected void fireTransitionCandidate(StateMachineContext context, StateMachinePath path, String state,
            Event event, String transition) {
        for (EventProcessorListener listener : listeners) {
            listener.transitionCandidate(context, path, state, event, transition);
        }
    }

    /** Tells the listeners a transition was chosen. */
    protected void fireTransitionFound(StateMachineContext context, StateMachinePath path, String state,
            Event event, String transition) {
        for (EventProcessorListener listener : listeners) {
            listener.transitionFound(context, path, state, event, transition);
        }
    }

    /** Tells the listeners the transitions of a superstate are looked at. */
    protected void fireTransitionsOfSuperstate(StateMachineContext context, StateMachinePath path,
            String superstate, Event event) {
        for (EventProcessorListener listener : listeners) {
            listener.transitionsOfSuperstate(context, path, superstate, event);
        }
    }

    /** Tells the listeners an output action is about to run. */
    protected void fireBeforeOutputActionExecution(StateMachineContext context, StateMachinePath path,
            String transition, String action) {
        for (EventProcessorListener listener : listeners) {
            listener.beforeOutputActionExecution(context, path, transition, action);
        }
    }

    /** Tells the listeners an output action has run. */
    protected void fireAfterOutputActionExecution(StateMachineContext context, StateMachinePath path,
            String transition, String action) {
        for (EventProcessorListener listener : listeners) {
            listener.afterOutputActionExecution(context, path, transition, action);
        }
    }

    /** Tells the listeners an input action is about to run. */
    protected void fireBeforeInputActionExecution(StateMachineContext context, StateMachinePath path,
            String transition, String action) {
        for (EventProcessorListener listener : listeners) {
            listener.beforeInputActionExecution(context, path, transition, action);
        }
    }

    /** Tells the listeners an input action has run and what it gave. */
    protected void fireAfterInputActionExecution(StateMachineContext context, StateMachinePath path,
            String transition, String action, Object result) {
        for (EventProcessorListener listener : listeners) {
            listener.afterInputActionExecution(context, path, transition, action, result);
        }
    }
}

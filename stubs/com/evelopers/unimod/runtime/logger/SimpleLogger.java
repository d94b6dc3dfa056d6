/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime.logger;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProcessorListener;
import com.evelopers.unimod.runtime.StateMachinePath;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import org.apache.commons.logging.Log;

/**
 * Logs the steps of an event processor: states reached, transitions found, output actions
 * and input action results at INFO; transition candidates and superstate look-ups at DEBUG.
 */
public class SimpleLogger implements EventProcessorListener {

    private final Log log;

    /** Creates a logger writing to the given log. */
    public SimpleLogger(Log log) {
        this.log = log;
    }

    public void comeToState(StateMachineContext context, StateMachinePath path, String state) {
        if (log.isInfoEnabled()) {
            log.info(prefix(path) + "come to state " + state);
        }
    }

    public void transitionCandidate(StateMachineContext context, StateMachinePath path, String state,
            Event event, String transition) {
        if (log.isDebugEnabled()) {
            log.debug(prefix(path) + "transition candidate " + transition + " from state " + state
                    + " on " + describe(event));
        }
    }

    public void transitionFound(StateMachineContext context, StateMachinePath path, String state,
            Event event, String transition) {
        if (log.isInfoEnabled()) {
            log.info(prefix(path) + "transition found " + transition + " from state " + state
                    + " on " + describe(event));
        }
    }

    public void transitionsOfSuperstate(StateMachineContext context, StateMachinePath path, String superstate,
            Event event) {
        if (log.isDebugEnabled()) {
            log.debug(prefix(path) + "look for transitions of superstate " + superstate + " on " + describe(event));
        }
    }

    public void beforeOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition,
            String action) {
        if (log.isInfoEnabled()) {
            log.info(prefix(path) + "output action " + action + " of transition " + transition);
        }
    }

    public void afterOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition,
            String action) {
        if (log.isDebugEnabled()) {
            log.debug(prefix(path) + "output action " + action + " done");
        }
    }

    public void beforeInputActionExecution(StateMachineContext context, StateMachinePath path, String transition,
            String action) {
        if (log.isDebugEnabled()) {
            log.debug(prefix(path) + "input action " + action + " of transition " + transition);
        }
    }

    public void afterInputActionExecution(StateMachineContext context, StateMachinePath path, String transition,
            String action, Object result) {
        if (log.isInfoEnabled()) {
            log.info(prefix(path) + "input action " + action + " = " + result);
        }
    }

    private static String prefix(StateMachinePath path) {
        return "[" + (path == null ? null : path.getStateMachine()) + "] ";
    }

    private static String describe(Event event) {
        if (event == null || event.getName() == null || event.getName().length() == 0) {
            return "no event";
        }
        return "event " + event.getName();
    }
}

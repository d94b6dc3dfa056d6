/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/** Is told of each step an event processor makes. */
public interface EventProcessorListener {

    /** A state machine came to a state. */
    void comeToState(StateMachineContext context, StateMachinePath path, String state);

    /** A transition from a state is looked at for an event. */
    void transitionCandidate(StateMachineContext context, StateMachinePath path, String state,
            Event event, String transition);

    /** A transition from a state was chosen for an event. */
    void transitionFound(StateMachineContext context, StateMachinePath path, String state,
            Event event, String transition);

    /** The transitions of a superstate are looked at for an event. */
    void transitionsOfSuperstate(StateMachineContext context, StateMachinePath path, String superstate,
            Event event);

    /** An output action of a transition is about to run. */
    void beforeOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition,
            String action);

    /** An output action of a transition has run. */
    void afterOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition,
            String action);

    /** An input action of a transition is about to run. */
    void beforeInputActionExecution(StateMachineContext context, StateMachinePath path, String transition,
            String action);

    /** An input action of a transition has run and gave a result. */
    void afterInputActionExecution(StateMachineContext context, StateMachinePath path, String transition,
            String action, Object result);
}

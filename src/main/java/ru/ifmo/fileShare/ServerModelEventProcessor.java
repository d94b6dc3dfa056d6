/*
 * Sets up and runs one hierarchical state machine, A2, whose guards and actions are calls on a
 * ServerController registered as "o2". ObjectsManager creates that controller and three event
 * providers the first time each is requested. createModelEngine passes them, together with this
 * processor, to a stand-alone ModelEngine, and run adds a logger, a fatal-error handler and an
 * optional debugger before starting the engine. Each event goes to process, which hands A2 events
 * to A2EventProcessor. lookForTransition matches the active state and event, queries guard x1 or
 * x2 at most once, runs the controller's actions in order and names the new state, and
 * transiteToStableState then resolves the Top pseudo-state into Handshaking.
 * ServerModelModelStructure gives the engine A2's root path, its starting Top config and its
 * single final state, s8.
 */
package ru.ifmo.fileShare;

import com.evelopers.common.exception.CommonException;
import com.evelopers.common.exception.SystemException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.debug.app.AppDebugger;
import com.evelopers.unimod.debug.protocol.JavaSpecificMessageCoder;
import com.evelopers.unimod.runtime.AbstractEventProcessor;
import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.ControlledObjectsManager;
import com.evelopers.unimod.runtime.ControlledObjectsMap;
import com.evelopers.unimod.runtime.EventManager;
import com.evelopers.unimod.runtime.EventProcessorException;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.EventProvidersManager;
import com.evelopers.unimod.runtime.ExceptionHandler;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.ModelStructure;
import com.evelopers.unimod.runtime.QueuedHandler;
import com.evelopers.unimod.runtime.StateMachineConfig;
import com.evelopers.unimod.runtime.StateMachineConfigManager;
import com.evelopers.unimod.runtime.StateMachinePath;
import com.evelopers.unimod.runtime.StrictHandler;
import com.evelopers.unimod.runtime.config.DistinguishConfigManager;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.logger.SimpleLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ru.ifmo.fileShare.server.ServerController;
import ru.ifmo.fileShare.server.ServerSocket;
import ru.ifmo.fileShare.server.ServerTimer;
import ru.ifmo.fileShare.server.ServerUserEventProvider;

/**
 * Dispatches by machine name, and A2 is the only name decodeStateMachine knows, so any other name
 * ends in an EventProcessorException from process, transiteToStableState, getTopConfig or isFinal.
 */
public class ServerModelEventProcessor extends AbstractEventProcessor {
    /**
     * Returned by getModelStructure; it is an inner class so it can reach decodeStateMachine and
     * a2EventProcessor.
     */
    private ModelStructure modelStructure = new ServerModelModelStructure();
    /**
     * Numeric code for the machine "A2", used in every switch; decodeStateMachine returns -1 for
     * any other name, which falls to each default branch.
     */
    private static final int A2 = 1;
    /**
     * Holds A2's controller reference, which stays null until setControlledObjectsMap has called
     * init.
     */
    private A2EventProcessor a2EventProcessor = new A2EventProcessor();

    /**
     * The constant-first equals makes a null name give -1 instead of throwing.
     */
    private int decodeStateMachine(String stateMachine) {
        if ("A2".equals(stateMachine)) return A2;
        return -1;
    }

    /**
     * The debugger is created and started only for a positive port, and before engine.start, so it
     * is already running when the engine starts; with 0 or -1 the engine runs without one.
     * debuggerSuspend goes straight to AppDebugger.
     */
    public static void run(int debuggerPort, boolean debuggerSuspend) throws InterruptedException, EventProcessorException, CommonException, IOException {
        // true selects QueuedHandler in createModelEngine.
        final ModelEngine engine = createModelEngine(true);
        final Log log = LogFactory.getLog(ServerModelEventProcessor.class);
        // The SimpleLogger listener writes the processor's notifications to this class's
        // commons-logging log.
        engine.getEventProcessor().addEventProcessorListener(new SimpleLogger(log));
        // The handler only logs at fatal level with the chained message and root exception; it
        // neither rethrows nor stops the engine itself.
        engine.getEventProcessor().addExceptionHandler(new ExceptionHandler() {
            public void handleException(StateMachineContext stateMachineContext, SystemException e) {
                log.fatal(e.getChainedMessage(), e.getRootException());
            }
        });

        if (debuggerPort > 0) {
            AppDebugger debugger = new AppDebugger(debuggerPort, debuggerSuspend, new JavaSpecificMessageCoder(), engine);
            debugger.start();
        }

        // Started last, once listeners, the handler and any debugger are in place.
        engine.start();
    }
    
    /**
     * debugger.port is parsed by NumberUtils with -1 as the default when the property is missing
     * or not a number, so by default no debugger starts; debugger.suspend is true only for values
     * BooleanUtils accepts, such as "true", "yes" or "on" in any case. Example:
     * -Ddebugger.port=1234 -Ddebugger.suspend=yes starts a debugger on port 1234 with suspend set.
     */
    public static void main(String[] args) throws Exception {
    	run(NumberUtils.stringToInt(System.getProperty("debugger.port"), -1), BooleanUtils.toBoolean(System.getProperty("debugger.suspend")));
    }

    /**
     * Each call builds a fresh ObjectsManager, so each engine gets its own controller and
     * providers, each created when it is first looked up. queued picks QueuedHandler, otherwise
     * StrictHandler; the casts give the conditional expression the common type EventManager.
     */
    public static ModelEngine createModelEngine(boolean queued) throws CommonException {
        ObjectsManager objectsManager = new ObjectsManager();
        return ModelEngine.createStandAlone(
                queued ? (EventManager) new QueuedHandler() : (EventManager) new StrictHandler(),
                new ServerModelEventProcessor(), objectsManager.getControlledObjectsManager(),
                objectsManager.getEventProvidersManager());
    }

    public ModelStructure getModelStructure() {
        return modelStructure;
    }

    /**
     * A2EventProcessor gets "o2" from the same map the base class stores. If this is never called,
     * serverController stays null and the first action in lookForTransition throws a
     * NullPointerException.
     */
    public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
        super.setControlledObjectsMap(controlledObjectsMap);
        a2EventProcessor.init(controlledObjectsMap);
    }

    /**
     * Sends the event to A2's processor according to the path's machine name. Any exception,
     * including checked ones from controller calls, leaves as a SystemException: it is kept
     * unchanged if it already is one and wrapped otherwise. The unknown-machine exception is
     * thrown inside the try, so it goes through the same wrapping.
     */
    protected StateMachineConfig process(final Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig currentConfig) throws SystemException {
        int stateMachine = decodeStateMachine(path.getStateMachine());
        try {
            switch (stateMachine) {
                case A2:
                return a2EventProcessor.process(event, context, path, currentConfig);
                default:
                    throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
            }
        } catch (Exception e) {
            throw e instanceof SystemException ? (SystemException) e : new SystemException(e);
        }
    }

    /**
     * Same dispatch and exception wrapping as process, but it only settles the configuration
     * without an event; for A2 this turns Top into Handshaking and returns every other state
     * unchanged.
     */
    protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig currentConfig) throws SystemException {
        int stateMachine = decodeStateMachine(path.getStateMachine());
        try {
            switch (stateMachine) {
                case A2:
                return a2EventProcessor.transiteToStableState(context, path, currentConfig);
                default:
                    throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
            }
        } catch (Exception e) {
            throw e instanceof SystemException ? (SystemException) e : new SystemException(e);
        }
    }

    /**
     * Test-and-set on the BitSet: it returns whether the bit was already set and sets it in either
     * case. Example: on a fresh set, the first call with INPUT_X1 returns false, so the caller
     * queries o2.x1 and stores the result in x1; a second call would return true and the stored
     * value would be reused.
     */
    private static boolean isInputActionCalculated(BitSet bitSet, int index) {
        boolean calculated = bitSet.get(index);
        if (!calculated) bitSet.set(index);
        return calculated;
    }

    /**
     * Describes A2 to the engine: the root machine, its config manager, the Top starting config
     * and which state is final.
     */
    private class ServerModelModelStructure implements ModelStructure {
        /**
         * Raw map with the single entry "A2"; getConfigManager returns null for any other name
         * instead of throwing, because HashMap.get returns null for an absent key.
         */
        private Map configManagers = new HashMap();
        private ServerModelModelStructure() {
            configManagers.put("A2", new DistinguishConfigManager());
        }

        public StateMachinePath getRootPath() throws EventProcessorException {
            return new StateMachinePath("A2");
        }

        public StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException {
            return (StateMachineConfigManager) configManagers.get(stateMachine);
        }

        /**
         * Every A2 run starts from the pseudo-state Top, which transiteToStableState resolves
         * through s1 to Handshaking; any other machine name throws.
         */
        public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException {
            switch (decodeStateMachine(stateMachine)) {
                case A2:
                return new StateMachineConfig("Top");
                default:
                    throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }

        /**
         * Only s8 is final for A2. Every other state, and any unknown name that decodes to -1,
         * falls out of the inner switch and returns false. Example: "Idle" returns false and "s8"
         * returns true.
         */
        public boolean isFinal(String stateMachine, StateMachineConfig stateMachineConfig) throws EventProcessorException {
            switch (decodeStateMachine(stateMachine)) {
                case A2:
                switch (a2EventProcessor.decodeState(stateMachineConfig.getActiveState())) {
                    case A2EventProcessor.s8:
                    return true;
                }
                return false;
                default:
                    throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }
    }

    /**
     * States and events are strings where the engine hands them over; they are decoded to int
     * codes here so that the transition logic can switch on them.
     */
    private class A2EventProcessor {
        /**
         * Controller "o2", set by init; every output action z* and guard x* in this class is
         * called on it.
         */
        private ServerController serverController;
        /**
         * State codes; only their distinctness matters, and decodeState returns -1 for any name
         * not listed.
         */
        private static final int Top = 1;
        private static final int s8 = 2;
        private static final int Connected = 3;
        private static final int Sending_File = 4;
        private static final int Sending_List = 5;
        private static final int Idle = 6;
        private static final int s1 = 7;
        private static final int Handshaking = 8;

        /**
         * Bit indices in the per-lookup BitSet that records whether o2.x1 (bit 0) or o2.x2 (bit 1)
         * has already been queried.
         */
        private static final int INPUT_X1 = 0;

        private static final int INPUT_X2 = 1;

        /**
         * Names must match exactly, including the space in "Sending File" and "Sending List". Null
         * or any other name gives -1, which makes lookForTransition and executeSubmachines throw
         * and makes isFinal return false.
         */
        private int decodeState(String state) {
            if ("Top".equals(state)) return Top;
            if ("s8".equals(state)) return s8;
            if ("Connected".equals(state)) return Connected;
            if ("Sending File".equals(state)) return Sending_File;
            if ("Sending List".equals(state)) return Sending_List;
            if ("Idle".equals(state)) return Idle;
            if ("s1".equals(state)) return s1;
            if ("Handshaking".equals(state)) return Handshaking;
            return -1;
        }

        /**
         * Event codes for the nine events A2 reacts to. decodeEvent gives -1 for any other name,
         * and -1 matches no case, so in a handled state such an event leaves the state unchanged.
         */
        private static final int e232 = 1;

        private static final int e235 = 2;

        private static final int e231 = 3;

        private static final int e234 = 4;

        private static final int e237 = 5;

        private static final int e233 = 6;

        private static final int e211 = 7;

        private static final int e236 = 8;

        private static final int e221 = 9;

        /**
         * Exact, case-sensitive comparison on the event name.
         */
        private int decodeEvent(String event) {
            if ("e232".equals(event)) return e232;
            if ("e235".equals(event)) return e235;
            if ("e231".equals(event)) return e231;
            if ("e234".equals(event)) return e234;
            if ("e237".equals(event)) return e237;
            if ("e233".equals(event)) return e233;
            if ("e211".equals(event)) return e211;
            if ("e236".equals(event)) return e236;
            if ("e221".equals(event)) return e221;
            return -1;
        }

        /**
         * Looks up "o2" and casts it to ServerController; an object of any other type makes the
         * cast throw ClassCastException.
         */
        private void init(ControlledObjectsMap controlledObjectsMap) {
            serverController = (ServerController) controlledObjectsMap.getControlledObject("o2");
        }

        /**
         * One event step: find and fire the transition, settle a Top config into a stable state,
         * then check the resulting state. If no transition matched, the result is currentConfig
         * unchanged.
         */
        private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig currentConfig) throws Exception {
            StateMachineConfig stableConfig = transiteToStableState(context, path, lookForTransition(event, context, path, currentConfig));
            executeSubmachines(event, context, path, stableConfig);
            return stableConfig;
        }

        /**
         * Only validates the stable state. Every known A2 state other than Top breaks without
         * doing anything, because A2 has no nested machines to run; Top or an unknown name throws.
         */
        private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig currentConfig) throws Exception {
            switch(decodeState(currentConfig.getActiveState())) {
                case Connected:
                case s8:
                case s1:
                case Handshaking:
                break;
                case Sending_File:
                case Sending_List:
                case Idle:
                break;
                default:
                    throw new EventProcessorException("State with name [" + currentConfig.getActiveState() + "] is unknown for state machine [A2]");
            }
        }

        /**
         * From Top it reports entry to s1, takes the unguarded transition "s1#Handshaking##true"
         * with no event and arrives in Handshaking, running no controller actions. Any other state
         * is already stable and is returned as the same object.
         */
        private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig currentConfig) throws Exception {
            Event event;
            String transition;
            switch (decodeState(currentConfig.getActiveState())) {
                case Top:
                fireComeToState(context, path, "s1");
                // NO_EVENT marks this step as triggered by no event, which matches the empty event
                // field in the transition string.
                event = Event.NO_EVENT;
                transition = "s1#Handshaking##true";
                fireTransitionFound(context, path, "s1", event, transition);
                fireComeToState(context, path, "Handshaking");
                return new StateMachineConfig("Handshaking");
                default: return currentConfig;
            }
        }

        /**
         * Finds the one transition for the active state and event, runs its actions and returns
         * the target config. A transition string has the form source#target#event#guard, and every
         * step is reported through the inherited fire calls: candidate, guard query, found, before
         * and after each output action, then arrival. Output actions run in the order listed; if
         * one throws, the exception propagates and no new config is returned. Only Connected,
         * Sending File, Sending List, Idle and Handshaking have cases; any other active state,
         * such as s8, Top or s1, throws.
         */
        private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig currentConfig) throws Exception {
            // Guard results are stored in x1 and x2 for this lookup only. Together with the fresh
            // BitSet this means each guard is called at most once per event, even though both of
            // its complementary branches test it.
            boolean x1 = false;

            boolean x2 = false;

            BitSet inputActionsCalculated = new BitSet(2);
            int state = decodeState(currentConfig.getActiveState());
            // An unrecognised event name decodes to -1, matches no inner case and so reaches break
            // loop.
            int e = decodeEvent(event.getName());
            String transition;
            // events not handled by a nested state are passed on to its superstate "Connected"
            loop:
            while (true) {
            switch (state) {
                // Connected is reached only through continue from a nested state. It reports that
                // the superstate's transitions are being tried, then handles e211 and e221, both
                // of which lead to s8.
                case Connected:
                fireTransitionsOfSuperstate(context, path, "Connected", event);
            switch (e) {
                // e211 runs z7, z10 and z12 in that order and then enters s8, which isFinal
                // reports as final.
                case e211:
                        transition = "Connected#s8#e211#true";
                        fireTransitionCandidate(context, path, "Connected", event, transition);
                        transition = "Connected#s8#e211#true";
                        fireTransitionFound(context, path, "Connected", event, transition);
                        transition = "Connected#s8#e211#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z7");
                        serverController.z7(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z7");
                        transition = "Connected#s8#e211#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                        serverController.z10(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                        transition = "Connected#s8#e211#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z12");
                        serverController.z12(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z12");

                    fireComeToState(context, path, "s8");
                    return new StateMachineConfig("s8");
                // e221 runs z7 then z9 before entering s8; z10 and z12 do not run on this path.
                case e221:
                        transition = "Connected#s8#e221#true";
                        fireTransitionCandidate(context, path, "Connected", event, transition);
                        transition = "Connected#s8#e221#true";
                        fireTransitionFound(context, path, "Connected", event, transition);
                        transition = "Connected#s8#e221#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z7");
                        serverController.z7(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z7");
                        transition = "Connected#s8#e221#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z9");
                        serverController.z9(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z9");

                    fireComeToState(context, path, "s8");
                    return new StateMachineConfig("s8");
                }
                // Any other event passed up to Connected is ignored and the active state stays as
                // it was.
                break loop;
                // Sending File: e236 always returns to Idle, e235 branches on o2.x1, and e211 and
                // e221 go to Connected.
                case Sending_File:
            switch (e) {
                case e236:
                        transition = "Sending File#Idle#e236#true";
                        fireTransitionCandidate(context, path, "Sending File", event, transition);
                        transition = "Sending File#Idle#e236#true";
                        fireTransitionFound(context, path, "Sending File", event, transition);
                        transition = "Sending File#Idle#e236#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                        serverController.z10(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                        transition = "Sending File#Idle#e236#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z6");
                        serverController.z6(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z6");
                        transition = "Sending File#Idle#e236#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                        serverController.z8(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                    fireComeToState(context, path, "Idle");
                    return new StateMachineConfig("Idle");
                // The two e235 branches have complementary guards, x1 and !x1, so exactly one of
                // them fires. Example: x1 true runs z10, z5, z8 and enters Idle; x1 false runs
                // z10, z4, z8 and re-enters Sending File.
                case e235:
                        transition = "Sending File#Idle#e235#o2.x1";
                        fireTransitionCandidate(context, path, "Sending File", event, transition);
                        // x1 is queried only on this first guard; the !x1 branch below reuses the
                        // stored value.
                        if (!isInputActionCalculated(inputActionsCalculated, INPUT_X1)) {
                            transition = "Sending File#Idle#e235#o2.x1";
                            fireBeforeInputActionExecution(context, path, transition, "o2.x1");
                            x1 = serverController.x1(context);
                            fireAfterInputActionExecution(context, path, transition, "o2.x1", new Boolean(x1));
                        }
                        if (x1) {
                            transition = "Sending File#Idle#e235#o2.x1";
                            fireTransitionFound(context, path, "Sending File", event, transition);
                            transition = "Sending File#Idle#e235#o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                            serverController.z10(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                            transition = "Sending File#Idle#e235#o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z5");
                            serverController.z5(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z5");
                            transition = "Sending File#Idle#e235#o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                            serverController.z8(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                            fireComeToState(context, path, "Idle");
                            return new StateMachineConfig("Idle");
                        }
                        // This candidate is reported only when the x1 branch did not return, that
                        // is, when x1 was false.
                        transition = "Sending File#Sending File#e235#!o2.x1";
                        fireTransitionCandidate(context, path, "Sending File", event, transition);
                        if (!x1) {
                            transition = "Sending File#Sending File#e235#!o2.x1";
                            fireTransitionFound(context, path, "Sending File", event, transition);
                            transition = "Sending File#Sending File#e235#!o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                            serverController.z10(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                            transition = "Sending File#Sending File#e235#!o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z4");
                            serverController.z4(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z4");
                            transition = "Sending File#Sending File#e235#!o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                            serverController.z8(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                            fireComeToState(context, path, "Sending File");
                            return new StateMachineConfig("Sending File");
                        }
                    break loop;
                case e211:
                    // Instead of repeating the logic, Sending File hands e211 and e221 to
                    // Connected, whose case then returns s8.
                    state = Connected; continue loop;
                case e221:
                    state = Connected; continue loop;
                }
                break loop;
                // Sending List: e233 branches on o2.x2, testing !x2 first and then x2, while e211
                // and e221 go to Connected.
                case Sending_List:
            switch (e) {
                case e211:
                    state = Connected; continue loop;
                case e221:
                    state = Connected; continue loop;
                // Example: x2 false runs z10, z2, z8 and stays in Sending List; x2 true runs z10,
                // z3, z8 and enters Idle.
                case e233:
                        transition = "Sending List#Sending List#e233#!o2.x2";
                        fireTransitionCandidate(context, path, "Sending List", event, transition);
                        // x2 is queried here once; the x2 branch below reads the stored result.
                        if (!isInputActionCalculated(inputActionsCalculated, INPUT_X2)) {
                            transition = "Sending List#Sending List#e233#!o2.x2";
                            fireBeforeInputActionExecution(context, path, transition, "o2.x2");
                            x2 = serverController.x2(context);
                            fireAfterInputActionExecution(context, path, transition, "o2.x2", new Boolean(x2));
                        }
                        if (!x2) {
                            transition = "Sending List#Sending List#e233#!o2.x2";
                            fireTransitionFound(context, path, "Sending List", event, transition);
                            transition = "Sending List#Sending List#e233#!o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                            serverController.z10(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                            transition = "Sending List#Sending List#e233#!o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z2");
                            serverController.z2(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z2");
                            transition = "Sending List#Sending List#e233#!o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                            serverController.z8(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                            fireComeToState(context, path, "Sending List");
                            return new StateMachineConfig("Sending List");
                        }
                        transition = "Sending List#Idle#e233#o2.x2";
                        fireTransitionCandidate(context, path, "Sending List", event, transition);
                        if (x2) {
                            transition = "Sending List#Idle#e233#o2.x2";
                            fireTransitionFound(context, path, "Sending List", event, transition);
                            transition = "Sending List#Idle#e233#o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                            serverController.z10(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                            transition = "Sending List#Idle#e233#o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z3");
                            serverController.z3(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z3");
                            transition = "Sending List#Idle#e233#o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                            serverController.z8(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                            fireComeToState(context, path, "Idle");
                            return new StateMachineConfig("Idle");
                        }
                    break loop;
                }
                break loop;
                // Idle handles the most events: e237 leads to s8, e234 branches on x1, e232
                // branches on x2, and e211 and e221 go to Connected.
                case Idle:
            switch (e) {
                // e237 is unguarded: it runs z10 then z11 and ends in the final state s8.
                case e237:
                        transition = "Idle#s8#e237#true";
                        fireTransitionCandidate(context, path, "Idle", event, transition);
                        transition = "Idle#s8#e237#true";
                        fireTransitionFound(context, path, "Idle", event, transition);
                        transition = "Idle#s8#e237#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                        serverController.z10(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                        transition = "Idle#s8#e237#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z11");
                        serverController.z11(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z11");

                    fireComeToState(context, path, "s8");
                    return new StateMachineConfig("s8");
                // Same actions as e235 in Sending File, but starting from Idle: x1 true runs z10,
                // z5, z8 and stays in Idle; x1 false runs z10, z4, z8 and enters Sending File.
                case e234:
                        transition = "Idle#Idle#e234#o2.x1";
                        fireTransitionCandidate(context, path, "Idle", event, transition);
                        if (!isInputActionCalculated(inputActionsCalculated, INPUT_X1)) {
                            transition = "Idle#Idle#e234#o2.x1";
                            fireBeforeInputActionExecution(context, path, transition, "o2.x1");
                            x1 = serverController.x1(context);
                            fireAfterInputActionExecution(context, path, transition, "o2.x1", new Boolean(x1));
                        }
                        if (x1) {
                            transition = "Idle#Idle#e234#o2.x1";
                            fireTransitionFound(context, path, "Idle", event, transition);
                            transition = "Idle#Idle#e234#o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                            serverController.z10(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                            transition = "Idle#Idle#e234#o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z5");
                            serverController.z5(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z5");
                            transition = "Idle#Idle#e234#o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                            serverController.z8(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                            fireComeToState(context, path, "Idle");
                            return new StateMachineConfig("Idle");
                        }
                        transition = "Idle#Sending File#e234#!o2.x1";
                        fireTransitionCandidate(context, path, "Idle", event, transition);
                        if (!x1) {
                            transition = "Idle#Sending File#e234#!o2.x1";
                            fireTransitionFound(context, path, "Idle", event, transition);
                            transition = "Idle#Sending File#e234#!o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                            serverController.z10(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                            transition = "Idle#Sending File#e234#!o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z4");
                            serverController.z4(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z4");
                            transition = "Idle#Sending File#e234#!o2.x1";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                            serverController.z8(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                            fireComeToState(context, path, "Sending File");
                            return new StateMachineConfig("Sending File");
                        }
                    break loop;
                case e211:
                    state = Connected; continue loop;
                case e221:
                    state = Connected; continue loop;
                // Mirrors e233 in Sending List: x2 false runs z10, z2, z8 and enters Sending List;
                // x2 true runs z10, z3, z8 and stays in Idle.
                case e232:
                        transition = "Idle#Sending List#e232#!o2.x2";
                        fireTransitionCandidate(context, path, "Idle", event, transition);
                        if (!isInputActionCalculated(inputActionsCalculated, INPUT_X2)) {
                            transition = "Idle#Sending List#e232#!o2.x2";
                            fireBeforeInputActionExecution(context, path, transition, "o2.x2");
                            x2 = serverController.x2(context);
                            fireAfterInputActionExecution(context, path, transition, "o2.x2", new Boolean(x2));
                        }
                        if (!x2) {
                            transition = "Idle#Sending List#e232#!o2.x2";
                            fireTransitionFound(context, path, "Idle", event, transition);
                            transition = "Idle#Sending List#e232#!o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                            serverController.z10(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                            transition = "Idle#Sending List#e232#!o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z2");
                            serverController.z2(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z2");
                            transition = "Idle#Sending List#e232#!o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                            serverController.z8(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                            fireComeToState(context, path, "Sending List");
                            return new StateMachineConfig("Sending List");
                        }
                        transition = "Idle#Idle#e232#o2.x2";
                        fireTransitionCandidate(context, path, "Idle", event, transition);
                        if (x2) {
                            transition = "Idle#Idle#e232#o2.x2";
                            fireTransitionFound(context, path, "Idle", event, transition);
                            transition = "Idle#Idle#e232#o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z10");
                            serverController.z10(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z10");
                            transition = "Idle#Idle#e232#o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z3");
                            serverController.z3(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z3");
                            transition = "Idle#Idle#e232#o2.x2";
                            fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                            serverController.z8(context);
                            fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                            fireComeToState(context, path, "Idle");
                            return new StateMachineConfig("Idle");
                        }
                    break loop;
                }
                break loop;
                // Handshaking is reached from Top through transiteToStableState and is not routed
                // to Connected, so only e211 and e231 act here; e221 and every other event leave
                // it unchanged.
                case Handshaking:
            switch (e) {
                // e211 runs only z12 before s8, without the z7 and z10 that Connected runs for the
                // same event.
                case e211:
                        transition = "Handshaking#s8#e211#true";
                        fireTransitionCandidate(context, path, "Handshaking", event, transition);
                        transition = "Handshaking#s8#e211#true";
                        fireTransitionFound(context, path, "Handshaking", event, transition);
                        transition = "Handshaking#s8#e211#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z12");
                        serverController.z12(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z12");

                    fireComeToState(context, path, "s8");
                    return new StateMachineConfig("s8");
                // e231 runs z1 then z8 and lands in Idle, the way into the nested states.
                case e231:
                        transition = "Handshaking#Idle#e231#true";
                        fireTransitionCandidate(context, path, "Handshaking", event, transition);
                        transition = "Handshaking#Idle#e231#true";
                        fireTransitionFound(context, path, "Handshaking", event, transition);
                        transition = "Handshaking#Idle#e231#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z1");
                        serverController.z1(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z1");
                        transition = "Handshaking#Idle#e231#true";
                        fireBeforeOutputActionExecution(context, path, transition, "o2.z8");
                        serverController.z8(context);
                        fireAfterOutputActionExecution(context, path, transition, "o2.z8");

                    fireComeToState(context, path, "Idle");
                    return new StateMachineConfig("Idle");
                }
                break loop;
                // Reached for Top, s1, s8 or an unknown name; the message quotes the raw state
                // string.
                default:
                    throw new EventProcessorException("Incorrect stable state [" + currentConfig.getActiveState() + "] in state machine [A2]");
            }
            }
            // Reached only through break loop, so no output action has run and the active state is
            // returned unchanged.
            return currentConfig;
        }

    }
    
	/**
	 * Creates controller "o2" and providers "p4", "p5" and "p6" on first request and returns the
	 * same instance after that, so the engine and both inner managers share them. An unknown name
	 * throws IllegalArgumentException; a null name does too, because StringUtils.equals compares
	 * it without throwing.
	 */
	public static class ObjectsManager {
	    /**
	     * Null until "o2" is first requested.
	     */
	    private ServerController serverController = null;
	
	    /**
	     * Each provider field stays null until its name is first passed to getEventProvider.
	     */
	    private ServerSocket serverSocket = null;
	
	    private ServerUserEventProvider serverUserEventProvider = null;
	
	    private ServerTimer serverTimer = null;
	
	    /**
	     * Inner-class instances, so they read and fill this object's fields.
	     */
	    private ControlledObjectsManager controlledObjectsManager = new ControlledObjectsManagerImpl();
	    private EventProvidersManager eventProvidersManager = new EventProvidersManagerImpl();
	
	    public ControlledObjectsManager getControlledObjectsManager() {
	        return controlledObjectsManager;
	    }
	
	    public EventProvidersManager getEventProvidersManager() {
	        return eventProvidersManager;
	    }
	
	    private class ControlledObjectsManagerImpl implements ControlledObjectsManager {
	        /**
	         * No work at init or dispose; the controller is created by getControlledObject
	         * instead.
	         */
	        public void init(ModelEngine modelEngine) throws CommonException {
	        }
	
	        public void dispose() {
	        }
	    
	        /**
	         * Only "o2" is known; any other name, including null, throws.
	         */
	        public ControlledObject getControlledObject(String name) {
	            if (StringUtils.equals(name, "o2")) {
	                if (serverController == null) serverController = new ServerController();
	                return serverController;
	            }
	            throw new IllegalArgumentException("Controlled object with name [" + name + "] wasn't found");
	        }
	    }
	
	    private class EventProvidersManagerImpl implements EventProvidersManager {
	        /**
	         * Unnamed providers, disposed after the named ones.
	         */
	        private List nonameEventProviders = new ArrayList();
	    
	        /**
	         * Initialises p6, p4 and p5 in that order, creating each on this lookup if it does not
	         * yet exist, and passes the engine to each.
	         */
	        public void init(ModelEngine modelEngine) throws CommonException {
	            getEventProvider("p6").init(modelEngine);
	
	            getEventProvider("p4").init(modelEngine);
	
	            getEventProvider("p5").init(modelEngine);
	        }
	
	        /**
	         * Disposes in the same order as init, then any unnamed providers; an exception from
	         * one provider stops the ones after it.
	         */
	        public void dispose() {
	            getEventProvider("p6").dispose();
	
	            getEventProvider("p4").dispose();
	
	            getEventProvider("p5").dispose();
	
	            for (Iterator it = nonameEventProviders.iterator(); it.hasNext(); ) {
	                ((EventProvider) it.next()).dispose();
	            }
	        }
	
	        /**
	         * Lazy creation by name: "p6" gives a ServerSocket, "p4" a ServerUserEventProvider and
	         * "p5" a ServerTimer. A repeat call returns the existing instance, which is how init
	         * and dispose reach the same objects.
	         */
	        public EventProvider getEventProvider(String name) {
	            if (StringUtils.equals(name, "p6")) {
	                if (serverSocket == null) serverSocket = new ServerSocket();
	                return serverSocket;
	            }
	
	            if (StringUtils.equals(name, "p4")) {
	                if (serverUserEventProvider == null) serverUserEventProvider = new ServerUserEventProvider();
	                return serverUserEventProvider;
	            }
	
	            if (StringUtils.equals(name, "p5")) {
	                if (serverTimer == null) serverTimer = new ServerTimer();
	                return serverTimer;
	            }
	
	            throw new IllegalArgumentException("Event provider with name [" + name + "] wasn't found");
	        }
	    }
	}
}

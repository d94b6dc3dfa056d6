/*
 * Runs the client's "A1" state machine on the UniMod runtime: main and run build a model engine,
 * attach logging, fatal-error logging and an optional debugger, then start it. The runtime hands
 * each event to process, which routes it by machine name to A1EventProcessor; that class finds the
 * transition for the active state, calls o1's actions in a fixed order and returns the new state
 * configuration. Getting List, Getting File, Handshaking and Idle act as states nested in
 * Connected, so the events e136, e115 and e116 they don't handle are retried against Connected.
 * ClientModelModelStructure supplies the root path, the Top start configuration and the final
 * state, while ObjectsManager lazily creates the controlled object o1 and the providers p1 to p3.
 * setControlledObjectsMap must run before any event so that o1 is bound.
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

import ru.ifmo.fileShare.client.ClientController;
import ru.ifmo.fileShare.client.ClientSocket;
import ru.ifmo.fileShare.client.ClientTimer;
import ru.ifmo.fileShare.client.ClientUserEventProvider;

/**
 * The runtime calls process for each event and transiteToStableState to settle a configuration;
 * both take a StateMachinePath whose machine name picks the handler, and "A1" is the only name
 * accepted.
 */
public class ClientModelEventProcessor extends AbstractEventProcessor
{
    /**
     * Built once with the processor and returned unchanged by getModelStructure; as an inner
     * instance, its isFinal can reach a1EventProcessor to decode state names.
     */
    private ModelStructure modelStructure = new ClientModelModelStructure();

    /**
     * The order of steps is fixed: the engine is built, the logger and exception handler are
     * added, the debugger is attached if requested, and only then does start run, so the first
     * events already reach the listeners.
     */
    public static void run(int debuggerPort, boolean debuggerSuspend) throws InterruptedException, EventProcessorException, CommonException, IOException
    {
        // true selects the QueuedHandler event manager; run never asks for the StrictHandler
        // variant.
        ModelEngine modelEngine = createModelEngine(true);

        final Log log = LogFactory.getLog(ClientModelEventProcessor.class);

        // SimpleLogger writes the processor's notifications (transition candidates, found
        // transitions, actions before and after running) to the commons-logging log of this class.
        modelEngine.getEventProcessor().addEventProcessorListener(new SimpleLogger(log));

        // Handles the SystemException raised by process or transiteToStableState, including the
        // wrapped failures of o1's actions, by logging it at fatal level with its chained message
        // and root cause; nothing is rethrown.
        modelEngine.getEventProcessor().addExceptionHandler(new ExceptionHandler()
        {
            public void handleException(StateMachineContext context,
                SystemException e)
            {
                log.fatal(e.getChainedMessage(), e.getRootException());
            }
        });

        // A zero or negative port leaves the debugger off; main passes -1 when the debugger.port
        // property is missing or not a number.
        if(debuggerPort >0 )
        {
            // The debugger gets the engine itself, plus the suspend flag handed in from run's
            // caller.
            AppDebugger debugger = new AppDebugger(debuggerPort,
                debuggerSuspend, new JavaSpecificMessageCoder(), modelEngine);

            debugger.start();
        }

        modelEngine.start();
    }

    public static void main(String[] args) throws Exception
    {
        // NumberUtils.stringToInt gives the default -1 for a null or unparsable value, and
        // BooleanUtils.toBoolean is false for null. For example, -Ddebugger.port=5000 with no
        // debugger.suspend gives run(5000, false), while -Ddebugger.port=abc gives run(-1, false)
        // and no debugger.
        ClientModelEventProcessor.run(NumberUtils.stringToInt(System.getProperty("debugger.port"), -1),
                BooleanUtils.toBoolean(System.getProperty("debugger.suspend")));
    }

    /**
     * Builds a standalone engine from a new processor plus the controlled-objects and
     * event-providers managers of one ObjectsManager. The flag chooses a QueuedHandler or a
     * StrictHandler as the event manager. A new ObjectsManager is made per call, so two engines
     * never share o1 or the providers.
     */
    public static ModelEngine createModelEngine(boolean useQueuedManagerClass) throws CommonException
    {
        // Both managers handed to the engine come from this one instance, so they share its lazily
        // created o1, p1, p2 and p3.
        ObjectsManager objectsManager = new ObjectsManager();

        return ModelEngine.createStandAlone(
            useQueuedManagerClass ? (EventManager)new QueuedHandler() : (EventManager)new StrictHandler(),
            new ClientModelEventProcessor(), objectsManager.getControlledObjectsManager(), objectsManager.getEventProvidersManager());
    }

    public ModelStructure getModelStructure()
    {
        return this.modelStructure;
    }

    /**
     * super runs first so the base class holds the map before the A1 handler looks up o1. If this
     * step is skipped, o1 stays null and the first action call on it fails.
     */
    public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap)
    {
        super.setControlledObjectsMap(controlledObjectsMap);
        // Binds the A1 handler's o1 field to the map's "o1" entry; the cast fails if that entry is
        // not a ClientController.
        a1EventProcessor.init(controlledObjectsMap);
    }
    
    /**
     * Maps a machine name to the id used by the switches in process, transiteToStableState,
     * getTopConfig and isFinal. Only "A1" gives 1; any other name, null included, gives -1,
     * because the literal's equals is what gets called.
     */
    private int decodeStateMachine(String stateMachineName)
    {
        if("A1".equals(stateMachineName)) return 1;

        return -1;
    }

    /**
     * Dispatches one event for the machine named in path. Id 1 goes to A1EventProcessor.process,
     * which returns the configuration after the transition; any other id is an error.
     */
    protected StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path,
        StateMachineConfig config) throws SystemException
    {
        int stateMachineId = decodeStateMachine(path.getStateMachine());

        try
        {
            switch(stateMachineId)
            {
                case 1: {  return a1EventProcessor.process(event, context, path, config);}
                // Raised inside the try, so it also passes through the catch below.
                default: throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
            }
        }
        catch(Exception ex)
        {
            // SystemException subclasses go up unchanged. Anything else, such as a checked
            // exception from an action of o1, is wrapped in a new SystemException, which matches
            // the throws clause and reaches the handler registered in run.
            if(ex instanceof SystemException) throw (SystemException)ex;
            throw new SystemException(ex);
        }
    }

    /**
     * Same routing and wrapping as process, but with no event: it moves a configuration that is
     * not yet stable, such as the Top configuration from getTopConfig, into a stable one.
     */
    protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path,
        StateMachineConfig config) throws SystemException
    {
        int stateMachineId = decodeStateMachine(path.getStateMachine());

        try
        {
            switch(stateMachineId)
            {
                case 1: { return a1EventProcessor.transiteToStableState(context, path, config);}
                default: throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
            }
        }
        catch(Exception ex)
        {
            if(ex instanceof SystemException) throw (SystemException)ex;
            throw new SystemException(ex);
        }
    }

    /**
     * Memo check for input actions. It returns whether the bit was already set and sets it as a
     * side effect, so the first call for a bit gives false and every later call gives true.
     * Example: on an empty set, a first call with bit 0 returns false and sets bit 0; a second
     * call returns true.
     */
    private static boolean isInputActionCalculated(BitSet ia, int inputActionBit)
    {
        boolean res = ia.get(inputActionBit);

        if(!res) ia.set(inputActionBit);

        return res;
    }

    /**
     * Created along with the processor and used by process, transiteToStableState,
     * setControlledObjectsMap and the model structure's isFinal.
     */
    private A1EventProcessor a1EventProcessor = new A1EventProcessor();

    /**
     * Holds the A1 transition table as nested switches on integer state and event ids, with o1 as
     * its only controlled object. String names are decoded to ids once per call, and the same
     * names go into the notification strings.
     */
    private class A1EventProcessor
    {
        /**
         * Turns a state name into its STATE_ID constant by exact, case-sensitive comparison; note
         * the space in "Getting List" and "Getting File". An unknown name or null gives -1, which
         * the callers' default cases reject or ignore.
         */
        private int decodeState(String stateName)
        {
            if("Top".equals(stateName)) return STATE_ID_Top;
            if("Connected".equals(stateName)) return STATE_ID_Connected;
            if("Getting List".equals(stateName)) return STATE_ID_Getting_List;
            if("Getting File".equals(stateName)) return STATE_ID_Getting_File;
            if("Handshaking".equals(stateName)) return STATE_ID_Handshaking;
            if("Idle".equals(stateName)) return STATE_ID_Idle;
            if("s2".equals(stateName)) return STATE_ID_s2;
            if("s1".equals(stateName)) return STATE_ID_s1;
            if("Disconnected".equals(stateName)) return STATE_ID_Disconnected;
            return -1;
        }

        /**
         * Turns an event name into its EVENT_ID constant. An unknown name gives -1, which matches
         * no case in lookForTransition, so such an event causes no transition. Event.NO_EVENT also
         * ends up here unless its name matches one of these.
         */
        private int decodeEvent(String eventName)
        {
            if("e114".equals(eventName)) return EVENT_ID_e114;
            if("e136".equals(eventName)) return EVENT_ID_e136;
            if("e115".equals(eventName)) return EVENT_ID_e115;
            if("e133".equals(eventName)) return EVENT_ID_e133;
            if("e116".equals(eventName)) return EVENT_ID_e116;
            if("e111".equals(eventName)) return EVENT_ID_e111;
            if("e112".equals(eventName)) return EVENT_ID_e112;
            if("e134".equals(eventName)) return EVENT_ID_e134;
            if("e131".equals(eventName)) return EVENT_ID_e131;
            if("e132".equals(eventName)) return EVENT_ID_e132;
            if("e113".equals(eventName)) return EVENT_ID_e113;
            if("e121".equals(eventName)) return EVENT_ID_e121;
            if("e135".equals(eventName)) return EVENT_ID_e135;
            return -1;
        }

        /**
         * Called from setControlledObjectsMap; until then o1 is null and any transition that calls
         * an action fails.
         */
        private void init(ControlledObjectsMap controlledObjectsMap)
        {
            o1 = (ClientController)controlledObjectsMap.getControlledObject("o1");
        }

        /////////////////////////////////////////////////////////////////////////////////
        // state ids

        private static final int STATE_ID_Top = 1;
        /**
         * Ids 1 to 9 must stay distinct and match decodeState; executeSubmachines,
         * transiteToStableState, lookForTransition and isFinal switch on them.
         */
        private static final int STATE_ID_Connected = 2;
        private static final int STATE_ID_Getting_List = 3;
        private static final int STATE_ID_Getting_File = 4;
        private static final int STATE_ID_Handshaking = 5;
        private static final int STATE_ID_Idle = 6;
        private static final int STATE_ID_s2 = 7;
        private static final int STATE_ID_s1 = 8;
        private static final int STATE_ID_Disconnected = 9;


        /////////////////////////////////////////////////////////////////////////////////
        // event ids
        private static final int EVENT_ID_e114 = 1;
        /**
         * Ids 1 to 13 must stay distinct and match decodeEvent; the numbering does not follow the
         * digits in the names.
         */
        private static final int EVENT_ID_e136 = 2;
        private static final int EVENT_ID_e115 = 3;
        private static final int EVENT_ID_e133 = 4;
        private static final int EVENT_ID_e116 = 5;
        private static final int EVENT_ID_e111 = 6;
        private static final int EVENT_ID_e112 = 7;
        private static final int EVENT_ID_e134 = 8;
        private static final int EVENT_ID_e131 = 9;
        private static final int EVENT_ID_e132 = 10;
        private static final int EVENT_ID_e113 = 11;
        private static final int EVENT_ID_e121 = 12;
        private static final int EVENT_ID_e135 = 13;

        // input actions bits
        private static final int O1_X1_BIT = 0;


        // embedded objects
        private ClientController o1 = null;

        public A1EventProcessor()
        {
            super();
        }

        /**
         * Runs one event step: lookForTransition picks and performs at most one transition,
         * transiteToStableState settles the result (it only changes a Top configuration), and
         * executeSubmachines then visits the resulting state.
         */
        private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path,
            StateMachineConfig config) throws Exception
        {
            // The nesting fixes the order: the transition's actions run before any stabilising
            // step and before the submachine pass.
            StateMachineConfig newConfig = transiteToStableState(context, path, lookForTransition(event, context, path, config));
            executeSubmachines(event, context, path, newConfig);
            return newConfig;
        }

        /**
         * Walks from the active state up to its enclosing state and stops. None of the cases
         * invokes anything, so the method's only visible effect is the exception for an unknown
         * state name.
         */
        private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path,
            StateMachineConfig config) throws Exception
        {
            int stateId = decodeState(config.getActiveState());

            // The loop runs at most twice: once for a nested state and once more for Connected.
            while(true)
            {
                switch(stateId)
                {
                    case STATE_ID_Connected:
                    {
                        break;
                    }
                    case STATE_ID_s2:
                    {
                        break;
                    }
                    case STATE_ID_s1:
                    {
                        break;
                    }
                    case STATE_ID_Disconnected:
                    {
                        break;
                    }
                    // These four states sit inside Connected, so the walk goes on with Connected
                    // as the current state.
                    case STATE_ID_Getting_List:
                    case STATE_ID_Getting_File:
                    case STATE_ID_Handshaking:
                    case STATE_ID_Idle:
                    {
                        stateId = STATE_ID_Connected;
                        continue;

                    }
                    // Reached for Top or any name decodeState does not know; the error names the
                    // active state as given.
                    default:
                    {
                        throw new EventProcessorException("State with name [" + config.getActiveState() +
                                "] is unknown for state machine [A1]");
                    }
                }
                
                break;
            }
        }

        /**
         * Only the Top configuration is unstable here. It is expanded through s1 to Disconnected,
         * and the listeners get each step. Every other configuration comes back as the same
         * object.
         */
        private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path,
            StateMachineConfig config) throws Exception
        {
            StateMachineConfig newConfig = config;

            switch(decodeState(newConfig.getActiveState()))
            {
                // Top is what getTopConfig returns for A1, so this case sets up the machine's
                // start. Example: "Top" gives fireComeToState("s1"), an event-less transition s1
                // to Disconnected, fireComeToState("Disconnected"), and the configuration
                // "Disconnected".
                case STATE_ID_Top:
                {
                    fireComeToState(context, path, "s1");
                    Event emptyEvent = Event.NO_EVENT;
                    // Transition names follow the pattern source#target#event#guard; here the
                    // event part is empty and the guard is true.
                    fireTransitionFound(context, path, "s1", emptyEvent,"s1#Disconnected##true");

                    fireComeToState(context, path, "Disconnected");
                    newConfig = new StateMachineConfig("Disconnected");
                    break;
                }
            }

            return newConfig;
        }

        /**
         * Finds and performs the single transition the event triggers in the active state. The
         * order is candidate notice, found notice, each of o1's actions wrapped in before and
         * after notices, then entry to the target state, which is returned. When nothing matches,
         * the config passed in is returned unchanged.
         */
        private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path,
                StateMachineConfig config) throws Exception
        {
            StateMachineConfig newConfig = config;
            boolean returnValue = false;
            // The cache is local to this call, so o1.x1 is evaluated at most once per event and
            // never reused across events.
            BitSet inputActionsCache = new BitSet(1);

            // stateId changes when a nested state hands the event on to Connected; eventId stays
            // fixed for the whole call.
            int connectedLabel, stateId = decodeState(newConfig.getActiveState());
            int eventId = decodeEvent(event.getName());

            // Every path either returns, throws, or continues once with stateId set to Connected,
            // so the loop ends after at most two passes.
            while(true)
            {
                switch(stateId)
                {
                    // Handles the events shared by the four nested states; an event is also
                    // processed here when Connected itself is the active state.
                    case STATE_ID_Connected:
                    {
                        // Tells the listeners that Connected's transitions are being checked on
                        // behalf of the nested state.
                        fireTransitionsOfSuperstate(context, path, "Connected", event);

                        switch(eventId)
                        {
                            // Leaves for s2, the state isFinal reports as final, running z13, z16
                            // and z18 in that order. For instance, Idle with e116 is redirected
                            // here and ends in s2.
                            case EVENT_ID_e116:
                            {
                                fireTransitionCandidate(context, path, "Connected", event, "Connected#s2#e116#true");
                                fireTransitionFound(context, path, "Connected", event, "Connected#s2#e116#true");

                                fireBeforeOutputActionExecution(context, path, "Connected#s2#e116#true",
                                    "o1.z13");
                                o1.z13(context);
                                fireAfterOutputActionExecution(context, path, "Connected#s2#e116#true",
                                    "o1.z13");
                                fireBeforeOutputActionExecution(context, path, "Connected#s2#e116#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Connected#s2#e116#true",
                                    "o1.z16");
                                fireBeforeOutputActionExecution(context, path, "Connected#s2#e116#true",
                                    "o1.z18");
                                o1.z18(context);
                                fireAfterOutputActionExecution(context, path, "Connected#s2#e116#true",
                                    "o1.z18");

                                fireComeToState(context, path, "s2");
                                newConfig = new StateMachineConfig("s2");
                                return newConfig;
                            }
                            // Goes to Disconnected running z16 then z13. Example: Getting File
                            // with e115 gives decodeEvent 3, is redirected, and then takes this
                            // branch.
                            case EVENT_ID_e115:
                            {
                                fireTransitionCandidate(context, path, "Connected", event, "Connected#Disconnected#e115#true");
                                fireTransitionFound(context, path, "Connected", event, "Connected#Disconnected#e115#true");

                                fireBeforeOutputActionExecution(context, path, "Connected#Disconnected#e115#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Connected#Disconnected#e115#true",
                                    "o1.z16");
                                fireBeforeOutputActionExecution(context, path, "Connected#Disconnected#e115#true",
                                    "o1.z13");
                                o1.z13(context);
                                fireAfterOutputActionExecution(context, path, "Connected#Disconnected#e115#true",
                                    "o1.z13");

                                fireComeToState(context, path, "Disconnected");
                                newConfig = new StateMachineConfig("Disconnected");
                                return newConfig;
                            }
                            // Also goes to Disconnected, but runs z16 then z17 instead of z13.
                            case EVENT_ID_e136:
                            {
                                fireTransitionCandidate(context, path, "Connected", event, "Connected#Disconnected#e136#true");
                                fireTransitionFound(context, path, "Connected", event, "Connected#Disconnected#e136#true");

                                fireBeforeOutputActionExecution(context, path, "Connected#Disconnected#e136#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Connected#Disconnected#e136#true",
                                    "o1.z16");
                                fireBeforeOutputActionExecution(context, path, "Connected#Disconnected#e136#true",
                                    "o1.z17");
                                o1.z17(context);
                                fireAfterOutputActionExecution(context, path, "Connected#Disconnected#e136#true",
                                    "o1.z17");

                                fireComeToState(context, path, "Disconnected");
                                newConfig = new StateMachineConfig("Disconnected");
                                return newConfig;
                            }
                            // Only reachable when Connected is the active state, since the nested
                            // states redirect only e136, e115 and e116; the configuration stays as
                            // it is.
                            default:
                                return newConfig;
                        }
                    }
                    // Its own events come first: e132 re-enters the state, e133 goes to Idle, e121
                    // goes to Disconnected. e136, e115 and e116 are deferred to Connected.
                    case STATE_ID_Getting_List:
                    {
                        switch(eventId)
                        {
                            // Self-transition: it leaves and re-enters Getting List, running z16,
                            // z6, z5 and z14 in that order, and the returned configuration is a
                            // new object with the same state name.
                            case EVENT_ID_e132:
                            {
                                fireTransitionCandidate(context, path, "Getting List", event, "Getting List#Getting List#e132#true");
                                fireTransitionFound(context, path, "Getting List", event, "Getting List#Getting List#e132#true");

                                fireBeforeOutputActionExecution(context, path, "Getting List#Getting List#e132#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Getting List#Getting List#e132#true",
                                    "o1.z16");
                                fireBeforeOutputActionExecution(context, path, "Getting List#Getting List#e132#true",
                                    "o1.z6");
                                o1.z6(context);
                                fireAfterOutputActionExecution(context, path, "Getting List#Getting List#e132#true",
                                    "o1.z6");
                                fireBeforeOutputActionExecution(context, path, "Getting List#Getting List#e132#true",
                                    "o1.z5");
                                o1.z5(context);
                                fireAfterOutputActionExecution(context, path, "Getting List#Getting List#e132#true",
                                    "o1.z5");
                                fireBeforeOutputActionExecution(context, path, "Getting List#Getting List#e132#true",
                                    "o1.z14");
                                o1.z14(context);
                                fireAfterOutputActionExecution(context, path, "Getting List#Getting List#e132#true",
                                    "o1.z14");

                                fireComeToState(context, path, "Getting List");
                                newConfig = new StateMachineConfig("Getting List");
                                return newConfig;
                            }
                            // Returns to Idle running z16 then z7.
                            case EVENT_ID_e133:
                            {
                                fireTransitionCandidate(context, path, "Getting List", event, "Getting List#Idle#e133#true");
                                fireTransitionFound(context, path, "Getting List", event, "Getting List#Idle#e133#true");

                                fireBeforeOutputActionExecution(context, path, "Getting List#Idle#e133#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Getting List#Idle#e133#true",
                                    "o1.z16");
                                fireBeforeOutputActionExecution(context, path, "Getting List#Idle#e133#true",
                                    "o1.z7");
                                o1.z7(context);
                                fireAfterOutputActionExecution(context, path, "Getting List#Idle#e133#true",
                                    "o1.z7");

                                fireComeToState(context, path, "Idle");
                                newConfig = new StateMachineConfig("Idle");
                                return newConfig;
                            }
                            // Goes straight to Disconnected running z13 then z15; this handler is
                            // the same in all three states that accept e121.
                            case EVENT_ID_e121:
                            {
                                fireTransitionCandidate(context, path, "Getting List", event, "Getting List#Disconnected#e121#true");
                                fireTransitionFound(context, path, "Getting List", event, "Getting List#Disconnected#e121#true");

                                fireBeforeOutputActionExecution(context, path, "Getting List#Disconnected#e121#true",
                                    "o1.z13");
                                o1.z13(context);
                                fireAfterOutputActionExecution(context, path, "Getting List#Disconnected#e121#true",
                                    "o1.z13");
                                fireBeforeOutputActionExecution(context, path, "Getting List#Disconnected#e121#true",
                                    "o1.z15");
                                o1.z15(context);
                                fireAfterOutputActionExecution(context, path, "Getting List#Disconnected#e121#true",
                                    "o1.z15");

                                fireComeToState(context, path, "Disconnected");
                                newConfig = new StateMachineConfig("Disconnected");
                                return newConfig;
                            }
                            // Not handled here, so the outer loop is restarted with Connected as
                            // the current state while the same event id is kept.
                            case EVENT_ID_e136:
                            case EVENT_ID_e115:
                            case EVENT_ID_e116:
                            {
                                connectedLabel = STATE_ID_Connected;
                                stateId = connectedLabel;
                                continue;
                            }
                            
                            default:
                                return newConfig;
                        }
                    }
                    // e134 re-enters the state, e135 and e114 go to Idle with different actions,
                    // e121 goes to Disconnected; e136, e115 and e116 are deferred to Connected.
                    case STATE_ID_Getting_File:
                    {
                        switch(eventId)
                        {
                            // Self-transition running z16, z11, z9 and z14 in that order.
                            case EVENT_ID_e134:
                            {
                                fireTransitionCandidate(context, path, "Getting File", event, "Getting File#Getting File#e134#true");
                                fireTransitionFound(context, path, "Getting File", event, "Getting File#Getting File#e134#true");

                                fireBeforeOutputActionExecution(context, path, "Getting File#Getting File#e134#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Getting File#e134#true",
                                    "o1.z16");
                                fireBeforeOutputActionExecution(context, path, "Getting File#Getting File#e134#true",
                                    "o1.z11");
                                o1.z11(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Getting File#e134#true",
                                    "o1.z11");
                                fireBeforeOutputActionExecution(context, path, "Getting File#Getting File#e134#true",
                                    "o1.z9");
                                o1.z9(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Getting File#e134#true",
                                    "o1.z9");
                                fireBeforeOutputActionExecution(context, path, "Getting File#Getting File#e134#true",
                                    "o1.z14");
                                o1.z14(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Getting File#e134#true",
                                    "o1.z14");

                                fireComeToState(context, path, "Getting File");
                                newConfig = new StateMachineConfig("Getting File");
                                return newConfig;
                            }
                            // Returns to Idle running z16 then z12.
                            case EVENT_ID_e135:
                            {
                                fireTransitionCandidate(context, path, "Getting File", event, "Getting File#Idle#e135#true");
                                fireTransitionFound(context, path, "Getting File", event, "Getting File#Idle#e135#true");

                                fireBeforeOutputActionExecution(context, path, "Getting File#Idle#e135#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Idle#e135#true",
                                    "o1.z16");
                                fireBeforeOutputActionExecution(context, path, "Getting File#Idle#e135#true",
                                    "o1.z12");
                                o1.z12(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Idle#e135#true",
                                    "o1.z12");

                                fireComeToState(context, path, "Idle");
                                newConfig = new StateMachineConfig("Idle");
                                return newConfig;
                            }
                            // Also returns to Idle, but runs z16 then z10.
                            case EVENT_ID_e114:
                            {
                                fireTransitionCandidate(context, path, "Getting File", event, "Getting File#Idle#e114#true");
                                fireTransitionFound(context, path, "Getting File", event, "Getting File#Idle#e114#true");

                                fireBeforeOutputActionExecution(context, path, "Getting File#Idle#e114#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Idle#e114#true",
                                    "o1.z16");
                                fireBeforeOutputActionExecution(context, path, "Getting File#Idle#e114#true",
                                    "o1.z10");
                                o1.z10(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Idle#e114#true",
                                    "o1.z10");

                                fireComeToState(context, path, "Idle");
                                newConfig = new StateMachineConfig("Idle");
                                return newConfig;
                            }
                            // Goes to Disconnected running z13 then z15, as in the other states
                            // that accept e121.
                            case EVENT_ID_e121:
                            {
                                fireTransitionCandidate(context, path, "Getting File", event, "Getting File#Disconnected#e121#true");
                                fireTransitionFound(context, path, "Getting File", event, "Getting File#Disconnected#e121#true");

                                fireBeforeOutputActionExecution(context, path, "Getting File#Disconnected#e121#true",
                                    "o1.z13");
                                o1.z13(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Disconnected#e121#true",
                                    "o1.z13");
                                fireBeforeOutputActionExecution(context, path, "Getting File#Disconnected#e121#true",
                                    "o1.z15");
                                o1.z15(context);
                                fireAfterOutputActionExecution(context, path, "Getting File#Disconnected#e121#true",
                                    "o1.z15");

                                fireComeToState(context, path, "Disconnected");
                                newConfig = new StateMachineConfig("Disconnected");
                                return newConfig;
                            }
                            // Deferred to Connected, as in the other nested states.
                            case EVENT_ID_e136:
                            case EVENT_ID_e115:
                            case EVENT_ID_e116:
                            {
                                connectedLabel = STATE_ID_Connected;
                                stateId = connectedLabel;
                                continue;
                            }
                            
                            default:
                                return newConfig;
                        }
                    }
                    // e131 moves on to Idle and e121 drops to Disconnected; e136, e115 and e116
                    // are deferred to Connected.
                    case STATE_ID_Handshaking:
                    {
                        switch(eventId)
                        {
                            // The actions run in the order z3 then z16, unlike most transitions,
                            // where z16 comes first.
                            case EVENT_ID_e131:
                            {
                                fireTransitionCandidate(context, path, "Handshaking", event, "Handshaking#Idle#e131#true");
                                fireTransitionFound(context, path, "Handshaking", event, "Handshaking#Idle#e131#true");

                                fireBeforeOutputActionExecution(context, path, "Handshaking#Idle#e131#true",
                                    "o1.z3");
                                o1.z3(context);
                                fireAfterOutputActionExecution(context, path, "Handshaking#Idle#e131#true",
                                    "o1.z3");
                                fireBeforeOutputActionExecution(context, path, "Handshaking#Idle#e131#true",
                                    "o1.z16");
                                o1.z16(context);
                                fireAfterOutputActionExecution(context, path, "Handshaking#Idle#e131#true",
                                    "o1.z16");

                                fireComeToState(context, path, "Idle");
                                newConfig = new StateMachineConfig("Idle");
                                return newConfig;
                            }
                            case EVENT_ID_e121:
                            {
                                fireTransitionCandidate(context, path, "Handshaking", event, "Handshaking#Disconnected#e121#true");
                                fireTransitionFound(context, path, "Handshaking", event, "Handshaking#Disconnected#e121#true");

                                fireBeforeOutputActionExecution(context, path, "Handshaking#Disconnected#e121#true",
                                    "o1.z13");
                                o1.z13(context);
                                fireAfterOutputActionExecution(context, path, "Handshaking#Disconnected#e121#true",
                                    "o1.z13");
                                fireBeforeOutputActionExecution(context, path, "Handshaking#Disconnected#e121#true",
                                    "o1.z15");
                                o1.z15(context);
                                fireAfterOutputActionExecution(context, path, "Handshaking#Disconnected#e121#true",
                                    "o1.z15");

                                fireComeToState(context, path, "Disconnected");
                                newConfig = new StateMachineConfig("Disconnected");
                                return newConfig;
                            }
                            case EVENT_ID_e136:
                            case EVENT_ID_e115:
                            case EVENT_ID_e116:
                            {
                                connectedLabel = STATE_ID_Connected;
                                stateId = connectedLabel;
                                continue;
                            }
                            
                            default:
                                return newConfig;
                        }
                    }
                    // e113 starts Getting File (z8, z14) and e112 starts Getting List (z4, z14);
                    // other Idle events other than the three deferred ones are ignored.
                    case STATE_ID_Idle:
                    {
                        switch(eventId)
                        {
                            case EVENT_ID_e113:
                            {
                                fireTransitionCandidate(context, path, "Idle", event, "Idle#Getting File#e113#true");
                                fireTransitionFound(context, path, "Idle", event, "Idle#Getting File#e113#true");

                                fireBeforeOutputActionExecution(context, path, "Idle#Getting File#e113#true",
                                    "o1.z8");
                                o1.z8(context);
                                fireAfterOutputActionExecution(context, path, "Idle#Getting File#e113#true",
                                    "o1.z8");
                                fireBeforeOutputActionExecution(context, path, "Idle#Getting File#e113#true",
                                    "o1.z14");
                                o1.z14(context);
                                fireAfterOutputActionExecution(context, path, "Idle#Getting File#e113#true",
                                    "o1.z14");

                                fireComeToState(context, path, "Getting File");
                                newConfig = new StateMachineConfig("Getting File");
                                return newConfig;
                            }
                            case EVENT_ID_e112:
                            {
                                fireTransitionCandidate(context, path, "Idle", event, "Idle#Getting List#e112#true");
                                fireTransitionFound(context, path, "Idle", event, "Idle#Getting List#e112#true");

                                fireBeforeOutputActionExecution(context, path, "Idle#Getting List#e112#true",
                                    "o1.z4");
                                o1.z4(context);
                                fireAfterOutputActionExecution(context, path, "Idle#Getting List#e112#true",
                                    "o1.z4");
                                fireBeforeOutputActionExecution(context, path, "Idle#Getting List#e112#true",
                                    "o1.z14");
                                o1.z14(context);
                                fireAfterOutputActionExecution(context, path, "Idle#Getting List#e112#true",
                                    "o1.z14");

                                fireComeToState(context, path, "Getting List");
                                newConfig = new StateMachineConfig("Getting List");
                                return newConfig;
                            }
                            case EVENT_ID_e136:
                            case EVENT_ID_e115:
                            case EVENT_ID_e116:
                            {
                                connectedLabel = STATE_ID_Connected;
                                stateId = connectedLabel;
                                continue;
                            }
                            
                            default:
                                return newConfig;
                        }
                    }
                    // The only state outside Connected that takes events: e111 is guarded by o1.x1
                    // and e116 leads to s2. Everything else leaves the machine in Disconnected.
                    case STATE_ID_Disconnected:
                    {
                        switch(eventId)
                        {
                            // Two guarded transitions share one x1 result. When x1 is false, the
                            // machine re-enters Disconnected with z2; when it is true, it goes to
                            // Handshaking with z1 then z14. Example: x1 returning true skips the
                            // first block, fires the second candidate and returns "Handshaking".
                            case EVENT_ID_e111:
                            {
                                fireTransitionCandidate(context, path, "Disconnected", event, "Disconnected#Disconnected#e111#!o1.x1");

                                // On the first check in a call the bit is still clear, so x1 is
                                // called and its result is kept in returnValue for the second
                                // guard.
                                boolean calculated = isInputActionCalculated(inputActionsCache, O1_X1_BIT);

                                if(!calculated)
                                {
                                    fireBeforeInputActionExecution(context, path, "Disconnected#Disconnected#e111#!o1.x1",
                                        "o1.x1");
                                    returnValue = o1.x1(context);
                                    fireAfterInputActionExecution(context, path, "Disconnected#Disconnected#e111#!o1.x1",
                                        "o1.x1", returnValue ? Boolean.TRUE : Boolean.FALSE);
                                }

                                // The guard is !o1.x1, so this self-transition is taken when x1
                                // returns false.
                                if(!returnValue)
                                {
                                    fireTransitionFound(context, path, "Disconnected", event, "Disconnected#Disconnected#e111#!o1.x1");

                                    fireBeforeOutputActionExecution(context, path, "Disconnected#Disconnected#e111#!o1.x1",
                                        "o1.z2");
                                    o1.z2(context);
                                    fireAfterOutputActionExecution(context, path, "Disconnected#Disconnected#e111#!o1.x1",
                                        "o1.z2");

                                    fireComeToState(context, path, "Disconnected");
                                    newConfig = new StateMachineConfig("Disconnected");
                                    return newConfig;
                                    
                                }

                                // Reported as a candidate only after the first guard has failed,
                                // so listeners see the two candidates in declaration order.
                                fireTransitionCandidate(context, path, "Disconnected", event, "Disconnected#Handshaking#e111#o1.x1");

                                if(returnValue)
                                {
                                    fireTransitionFound(context, path, "Disconnected", event, "Disconnected#Handshaking#e111#o1.x1");

                                    fireBeforeOutputActionExecution(context, path, "Disconnected#Handshaking#e111#o1.x1",
                                        "o1.z1");
                                    o1.z1(context);
                                    fireAfterOutputActionExecution(context, path, "Disconnected#Handshaking#e111#o1.x1",
                                        "o1.z1");
                                    fireBeforeOutputActionExecution(context, path, "Disconnected#Handshaking#e111#o1.x1",
                                        "o1.z14");
                                    o1.z14(context);
                                    fireAfterOutputActionExecution(context, path, "Disconnected#Handshaking#e111#o1.x1",
                                        "o1.z14");

                                    fireComeToState(context, path, "Handshaking");
                                    newConfig = new StateMachineConfig("Handshaking");
                                    return newConfig;

                                }

                                return newConfig;
                            }
                            // Leaves straight for s2 running only z18, unlike the Connected
                            // version of e116, which also runs z13 and z16.
                            case EVENT_ID_e116:
                            {
                                fireTransitionCandidate(context, path, "Disconnected", event, "Disconnected#s2#e116#true");
                                fireTransitionFound(context, path, "Disconnected", event, "Disconnected#s2#e116#true");

                                fireBeforeOutputActionExecution(context, path, "Disconnected#s2#e116#true",
                                    "o1.z18");
                                o1.z18(context);
                                fireAfterOutputActionExecution(context, path, "Disconnected#s2#e116#true",
                                    "o1.z18");

                                fireComeToState(context, path, "s2");
                                newConfig = new StateMachineConfig("s2");
                                return newConfig;
                            }
                            // Any other event, including e115 and e136, has no effect while
                            // Disconnected.
                            default:
                                return newConfig;
                        }
                    }
                    // Top, s1, s2 and unknown names have no transitions here; an event arriving in
                    // one of them raises this error, which process wraps and passes on.
                    default:
                        throw new EventProcessorException("Incorrect stable state [" + config.getActiveState() +
                                "] in state machine [A1]");
                }
            }
        }

    }


    /**
     * Describes the model to the runtime: the single root machine A1, its config manager, its
     * start configuration and its final state. Every lookup goes through decodeStateMachine, so
     * names other than "A1" are rejected, except in getConfigManager.
     */
    private class ClientModelModelStructure implements ModelStructure
    {
        /**
         * Maps a machine name to its StateMachineConfigManager; filled once in the constructor.
         */
        private Map configManagers = new HashMap();

        private ClientModelModelStructure()
        {
            super();

            // DistinguishConfigManager is the only config manager; it is registered under "A1".
            this.configManagers.put("A1", new DistinguishConfigManager());
        }

        /**
         * A new path naming only A1 is made on each call, so A1 is the top-level machine.
         */
        public StateMachinePath getRootPath() throws EventProcessorException
        {
            return new StateMachinePath("A1");
        }

        /**
         * A plain map lookup: an unregistered name returns null instead of throwing like the other
         * methods.
         */
        public StateMachineConfigManager getConfigManager(String stateMachine)
            throws EventProcessorException
        {
            return (StateMachineConfigManager)configManagers.get(stateMachine);
        }

        /**
         * "Top" is not a stable state; transiteToStableState turns it into Disconnected.
         */
        public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException
        {
            switch(decodeStateMachine(stateMachine))
            {
                case 1:
                    return new StateMachineConfig("Top");
                default : throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }

        /**
         * s2 is reached only through e116, from Connected or from Disconnected.
         */
        public boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException
        {
            // only one final state - s2
            switch(decodeStateMachine(stateMachine))
            {
                // The state name is decoded by the A1 handler, so a name it does not know gives -1
                // and counts as not final instead of an error.
                case 1: switch(a1EventProcessor.decodeState(config.getActiveState()))
                {
                    case A1EventProcessor.STATE_ID_s2: return true;
                    default: return false;
                }
                default: throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }
    }
    /**
     * Lazily creates at most one of each object per instance and exposes them through two manager
     * views that share these fields. Each getter builds its object on first request and returns
     * the same instance afterwards.
     */
    public static class ObjectsManager
    {
        /**
         * Null until the first request through getControlledObject or getEventProvider.
         */
        private ClientController o1 = null;
        private ClientUserEventProvider p1 = null;
        private ClientTimer p2 = null;
        private ClientSocket p3 = null;

        /**
         * Both views are inner instances, so they read and set this instance's o1 and p1 to p3.
         */
        private ControlledObjectsManager controlledObjectsManager = new ControlledObjectsManagerImpl();
        private EventProvidersManager eventProvidersManager = new EventProvidersManagerImpl();

        public ObjectsManager()
        {
            super();
        }

        public ControlledObjectsManager getControlledObjectsManager()
        {
            return controlledObjectsManager;
        }

        public EventProvidersManager getEventProvidersManager()
        {
            return eventProvidersManager;
        }

        /**
         * init and dispose are empty, so creating o1 waits until setControlledObjectsMap asks for
         * it.
         */
        private class ControlledObjectsManagerImpl implements ControlledObjectsManager
        {
            public void init(ModelEngine modelEngine) throws CommonException
            {
            }

            public void dispose()
            {

            }

            /**
             * "o1" is the only name known; StringUtils.equals handles null, so a null name falls
             * through to the exception.
             */
            public ControlledObject getControlledObject(String name)
            {
                if(StringUtils.equals(name, "o1"))
                {
                    if(o1 == null) o1 = new ClientController();
                    return o1;
                }

                // Any other name is a configuration error and is reported as
                // IllegalArgumentException.
                throw new IllegalArgumentException("Controlled object with name ["
                    + name + "] wasn't found");
            }
        }


        /**
         * Starts and stops the three named providers and looks them up by name. init and dispose
         * go through getEventProvider, so they create a provider that was never requested.
         */
        private class EventProvidersManagerImpl implements EventProvidersManager
        {
            private List nonameEventProviders = new ArrayList();

            /**
             * Each provider gets the engine in the fixed order p1, p2, p3; if one init throws, the
             * providers after it are not started.
             */
            public void init(ModelEngine modelEngine) throws CommonException
            {
                getEventProvider("p1").init(modelEngine);
                getEventProvider("p2").init(modelEngine);
                getEventProvider("p3").init(modelEngine);
            }

            /**
             * Disposes the named providers in the same order as init, then the entries of
             * nonameEventProviders; an exception from one dispose stops the rest.
             */
            public void dispose()
            {
                getEventProvider("p1").dispose();
                getEventProvider("p2").dispose();
                getEventProvider("p3").dispose();


                Iterator it = nonameEventProviders.iterator();

                while(it.hasNext())
                    ((EventProvider)it.next()).dispose();
            }

            /**
             * Maps "p1", "p2" and "p3" to a ClientUserEventProvider, a ClientTimer and a
             * ClientSocket, each created on first request.
             */
            public EventProvider getEventProvider(String name)
            {
                if(StringUtils.equals(name, "p1"))
                {
                    if(p1 == null) p1 = new ClientUserEventProvider();
                    return p1;
                }

                if(StringUtils.equals(name, "p2"))
                {
                    if(p2 == null) p2 = new ClientTimer();
                    return p2;
                }

                if(StringUtils.equals(name, "p3"))
                {
                    if(p3 == null) p3 = new ClientSocket();
                    return p3;
                }

                // Any other name, null included, is rejected; init and dispose never reach this
                // because they use only the three known names.
                throw new IllegalArgumentException("Event provider with name ["
                    + name + "] wasn't found");
            }
        }
    } // ObjectsManager
}

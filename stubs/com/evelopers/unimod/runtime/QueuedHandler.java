/*
 * Stand-in for the UniMod runtime (com.evelopers.*), which no package registry serves:
 * a small working replacement written from the calls in ru.ifmo.fileShare.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.util.LinkedList;

/**
 * An event manager that queues the events and handles them one at a time, in order,
 * on a thread of its own (not a daemon) started by {@link ModelEngine#start()}:
 * handle() returns at once. The thread ends once the engine is finished.
 */
public class QueuedHandler extends EventManager {

    private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
    private Thread thread;

    /** Creates the manager; {@link ModelEngine#createStandAlone} attaches it to its engine. */
    public QueuedHandler() {
    }

    /** Queues the event and returns; events sent after the engine finished are dropped. */
    @Override
    public void handle(Event event, StateMachineContext context) {
        if (getEngine().isFinished()) {
            return;
        }
        synchronized (queue) {
            queue.addLast(new Object[] {event, context});
            queue.notifyAll();
        }
    }

    @Override
    void start() {
        final ModelEngine engine = getEngine();
        synchronized (queue) {
            if (thread != null) {
                return;
            }
            thread = new Thread(new Runnable() {
                public void run() {
                    loop(engine);
                }
            }, "UniMod-QueuedHandler");
            thread.setDaemon(false);
        }
        thread.start();
    }

    @Override
    void engineFinished() {
        synchronized (queue) {
            queue.clear();
            queue.notifyAll();
        }
    }

    private void loop(ModelEngine engine) {
        while (true) {
            Object[] next;
            synchronized (queue) {
                while (queue.isEmpty() && !engine.isFinished()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // the thread ends only when the engine is finished
                    }
                }
                if (engine.isFinished()) {
                    queue.clear();
                    return;
                }
                next = queue.removeFirst();
            }
            try {
                engine.handle((Event) next[0], (StateMachineContext) next[1]);
            } catch (RuntimeException e) {
                System.err.println("UniMod runtime: an event could not be handled");
                e.printStackTrace();
            }
        }
    }
}

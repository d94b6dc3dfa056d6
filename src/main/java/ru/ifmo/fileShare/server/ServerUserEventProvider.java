/*
 * Engine event provider behind one connected client's tab. On init it creates a client pane
 * through the application singleton, registers the pane with this provider and passes it to
 * controlled object "o2". disconnect sends event E211 into the same engine; dispose does nothing.
 */
package ru.ifmo.fileShare.server;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import ru.ifmo.fileShare.gui.ClientInfoPane;
import ru.ifmo.fileShare.gui.SharingApp;

/**
 * The type Server user event provider: the connected client's tab.
 */
public class ServerUserEventProvider implements EventProvider {

    /**
     * The constant E211.
     */
    public static final String E211 = "e211";
    /**
     * Set by init; disconnect needs init to have run first.
     */
    private ModelEngine engine;

    @Override
    public void init(ModelEngine modelEngine) throws CommonException {
        engine = modelEngine;
        ClientInfoPane pane = SharingApp.getInstance().createConnectedClientsPane();
        SharingApp.getInstance().addClientInfoPane(pane, this);
        ((ServerController) engine.getControlledObjectsManager().getControlledObject("o2")).initListener(pane);
    }

    @Override
    public void dispose() {
    }

    /**
     * Disconnect the client.
     */
    public void disconnect() {
        // Each call gets a fresh context with no parameters.
        engine.getEventManager().handle(new Event(E211), StateMachineContextImpl.create());
    }
}

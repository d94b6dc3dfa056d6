package ru.ifmo.fileShare.client;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

/**
 * The type Client user event provider.
 */
public class ClientUserEventProvider implements EventProvider {

    /**
     * The constant E111.
     */
    public static final String E111 = "e111";
    /**
     * The constant E112.
     */
    public static final String E112 = "e112";
    /**
     * The constant E113.
     */
    public static final String E113 = "e113";
    /**
     * The constant E114.
     */
    public static final String E114 = "e114";
    /**
     * The constant E115.
     */
    public static final String E115 = "e115";
    /**
     * The constant E116.
     */
    public static final String E116 = "e116";
    private ModelEngine engine;
    /**
     * Set by the constructor, so the last provider constructed wins. Null until one exists.
     */
    protected static ClientUserEventProvider instance;

    /**
     * Instantiates a new Client user event provider.
     */
    public ClientUserEventProvider() {
        instance = this;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static ClientUserEventProvider getInstance() {
        return instance;
    }

    @Override
    public void init(ModelEngine modelEngine) throws CommonException {
        // Every event method below needs this engine. Calling one before init fails.
        engine = modelEngine;
    }

    /**
     * Connect.
     *
     * @param hostname the hostname
     * @param port     the port
     */
    public void connect(String hostname, String port) {
        StateMachineContext context = StateMachineContextImpl.create();
        context.getEventContext().setParameter("hostname", hostname);
        // The port stays a String here; the controller parses it when opening the socket.
        context.getEventContext().setParameter("port", port);
        engine.getEventManager().handle(new Event(E111), context);
    }

    /**
     * Disconnect.
     */
    public void disconnect() {
        engine.getEventManager().handle(new Event(E115), StateMachineContextImpl.create());

    }
    @Override
    public void dispose() {
    }

    /**
     * Quit.
     */
    public void quit() {
        engine.getEventManager().handle(new Event(E116), StateMachineContextImpl.create());
    }

    /**
     * Cancel file download.
     */
    public void cancelFileDownload() {
        // Fired from the download callbacks to stop the current file.
        engine.getEventManager().handle(new Event(E114), StateMachineContextImpl.create());
    }

    /**
     * Gets root list.
     */
    public void getRootList() {
        // -1 is the root id, the same value BrowserResourceController checks.
        getList(-1);
    }

    /**
     * Gets list.
     *
     * @param folderId the folder id
     */
    public void getList(long folderId) {
        StateMachineContext context = StateMachineContextImpl.create();
        // Autoboxed to Long. The controller casts it back to Long.
        context.getEventContext().setParameter("folderId", folderId);
        engine.getEventManager().handle(new Event(E112), context);
    }

    /**
     * Gets file.
     *
     * @param fileId           the file id
     * @param outputFileName   the output file name
     */
    public void getFile(long fileId, String outputFileName) {
        StateMachineContext context = StateMachineContextImpl.create();
        context.getEventContext().setParameter("fileId", fileId);
        // The parameter names must match those the controller reads when it starts a download.
        context.getEventContext().setParameter("outputFilename", outputFileName);
        engine.getEventManager().handle(new Event(E113), context);
    }

}

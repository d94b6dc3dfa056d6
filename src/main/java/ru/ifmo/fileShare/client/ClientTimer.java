/*
 * Configures the shared BaseTimer for the client: it registers itself with controlled object "o1"
 * on init and fires event E121 after Consts.CLIENT_TIMEOUT.
 */
package ru.ifmo.fileShare.client;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.common.BaseTimer;

/**
 * The type Client timer.
 */
public class ClientTimer extends BaseTimer {

    /**
     * The constant E121.
     */
    public static final String E121 = "e121";

    @Override
    protected void init() {
        ((ClientController) engine.getControlledObjectsManager().getControlledObject("o1")).initTimer(this);
    }

    @Override
    protected String getEvent() {
        return E121;
    }

    @Override
    protected long getTimeout() {
        return Consts.CLIENT_TIMEOUT;
    }
}

package ru.ifmo.fileShare.server;

import ru.ifmo.fileShare.Consts;
import ru.ifmo.fileShare.common.BaseTimer;

/**
 * The type Server timer: drops a client idle for too long.
 */
public class ServerTimer extends BaseTimer {

    /**
     * The constant E221.
     */
    public static final String E221 = "e221";

    @Override
    protected void init() {
        ((ServerController) engine.getControlledObjectsManager().getControlledObject("o2")).initTimer(this);
    }

    @Override
    protected String getEvent() {
        return E221;
    }

    @Override
    protected long getTimeout() {
        return Consts.SERVER_TIMEOUT;
    }
}

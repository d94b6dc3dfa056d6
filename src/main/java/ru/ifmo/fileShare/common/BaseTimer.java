package ru.ifmo.fileShare.common;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseTimer implements EventProvider {
   private Timer timer;
   protected ModelEngine engine;

   public void init(ModelEngine engine) throws CommonException {
      this.engine = engine;
      init();
   }

   public void dispose() {
      clearTimer();
   }

   protected abstract void init();

   protected abstract String getEvent();

   protected abstract long getTimeout();

   public void startTimer(final StateMachineContext context) {
      if (getTimeout() != 0) {
         clearTimer();
         timer = new Timer(false);
         timer.schedule(new TimerTask() {
            public void run() {
               engine.getEventManager().handle(new Event(getEvent()), context);
            }
         }, getTimeout());
      }
   }

   public void clearTimer() {
      if (timer != null) {
         timer.cancel();
      }
   }
}

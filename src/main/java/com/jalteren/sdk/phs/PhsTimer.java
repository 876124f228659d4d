/*
 * Repeating timer on the main looper that calls the listener's onTimerTick each interval. In
 * normal mode it runs indefinitely. In turbo mode it runs for a fixed duration, then stops and
 * calls onTimerDurationEnded. Integer.MIN_VALUE marks a stopped interval or an open-ended
 * duration. setTimerParameters only stores values for the next startNormal or startTurbo.
 */
package com.jalteren.sdk.phs;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PhsTimer implements IPhsTimer {

    private static final Logger logger = LoggerFactory.getLogger(PhsTimer.class);

    static final int SECONDS = 1000;

    /**
     * The normal tick is 60000 ms; turbo ticks every 15000 ms for 120000 ms, which is 8 ticks.
     */
    static final int NORMAL_INTERVAL = 5 * 12 * SECONDS;
    static final int TURBO_INTERVAL = 15 * SECONDS;
    static final int TURBO_DURATION = 2 * 60 * SECONDS;

    private int normalInterval = NORMAL_INTERVAL;
    private int turboInterval = TURBO_INTERVAL;
    private int turboDuration = TURBO_DURATION;

    private PhsTimerMode currentMode;
    private int currentInterval;
    private int currentDuration;

    private final Handler timerHandler;
    /**
     * The tick fires before the duration is updated, so the tick that exhausts the duration still
     * runs. If the listener stops the timer during the tick, both fields become Integer.MIN_VALUE,
     * and restart then posts nothing.
     */
    private final Runnable timerRunner = new Runnable() {
        @Override
        public void run() {
            if (PhsTimer.this.listener != null) {
                PhsTimer.this.listener.onTimerTick();
            }
            if (currentDuration != Integer.MIN_VALUE) {
                // With turbo defaults, 120000 drops by 15000 per tick and reaches 0 on the eighth
                // tick, which stops the timer and fires onTimerDurationEnded.
                PhsTimer.this.currentDuration -= currentInterval;
                if (PhsTimer.this.currentDuration <= 0) {
                    PhsTimer.this.stop();
                    if (PhsTimer.this.listener != null) {
                        PhsTimer.this.listener.onTimerDurationEnded();
                    }
                } else {
                    PhsTimer.this.restart();
                }
            } else {
                PhsTimer.this.restart();
            }
        }
    };

    private final IPhsTimerEvents listener;

    public PhsTimer(IPhsTimerEvents listener) {
        this.listener = listener;
        // Ticks run on the main thread whichever thread starts the timer.
        this.timerHandler = new Handler(Looper.getMainLooper());
        this.currentMode = PhsTimerMode.Unknown;
    }

    public final int getInterval() {
        return currentInterval;
    }

    public final int getDuration() {
        return currentDuration;
    }

    public final PhsTimerMode getCurrentMode() {
        return currentMode;
    }

    @Override
    public void start(int interval) {
        start(interval, Integer.MIN_VALUE);
    }

    @Override
    public void start(int interval, int duration) {
        // Stopping first removes any pending run so two chains never tick together; it also resets
        // the mode, which startNormal and startTurbo set after calling.
        stop();
        currentInterval = interval;
        currentDuration = duration;
        timerHandler.postDelayed(timerRunner, currentInterval);
    }

    private void restart() {
        // Posts nothing once stop has run, including when stop is called from inside a tick.
        if (currentInterval != Integer.MIN_VALUE) {
            timerHandler.postDelayed(timerRunner, currentInterval);
        }
    }

    @Override
    public void stop() {
        logger.debug("Timer stopped.");
        currentInterval = currentDuration = Integer.MIN_VALUE;
        currentMode = PhsTimerMode.Unknown;
        timerHandler.removeCallbacks(timerRunner);
    }

    @Override
    public void startNormal() {
        start(normalInterval);
        currentMode = PhsTimerMode.Normal;
        logger.debug("Timer has started in normal mode.");
    }

    @Override
    public void startTurbo() {
        start(turboInterval, turboDuration);
        currentMode = PhsTimerMode.Turbo;
        logger.debug("Timer has started in TURBO mode.");
    }

    @Override
    public void setTimerParameters(int normalInterval, int turboInterval, int turboDuration) {
        this.normalInterval = normalInterval;
        this.turboInterval = turboInterval;
        this.turboDuration = turboDuration;
    }
}

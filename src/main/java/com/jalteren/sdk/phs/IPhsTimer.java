/*
 * Contract for a repeating upload timer with an open-ended normal mode and a time-limited turbo
 * mode, plus callbacks for each tick and for the end of the turbo period.
 */
package com.jalteren.sdk.phs;

public interface IPhsTimer {

    void start(int interval);

    void start(int interval, int duration);

    void stop();

    void startTurbo();

    void startNormal();

    void setTimerParameters(int normalInterval, int turboInterval, int turboDuration);

    public interface IPhsTimerEvents {
        void onTimerTick();

        void onTimerDurationEnded();
    }

    enum PhsTimerMode {
        Unknown, Normal, Turbo
    }
}

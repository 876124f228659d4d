/*
 * Stand-in for the Google Play Services analytics interface of this name (Play Services can't be
 * had here): only the members this project calls.
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;

        private LogLevel() {
        }
    }
}

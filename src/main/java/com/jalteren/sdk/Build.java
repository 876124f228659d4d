package com.jalteren.sdk;

/** Constant values for the class Build. */
final class Build {
    static final String Version   = "2.0.10312014.0240.e7f17a6e4fb225e87ce2979fb3d719f45bb133ca";

    static final String Revision  = "e7f17a6e4fb225e87ce2979fb3d719f45bb133ca";

    /**
     * This value is separate from Version and does not change with it.
     */
    static final String SDK_VERSION = "2.0.0.0";
}

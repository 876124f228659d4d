/*
 * Checks how JalterenCore.initialize and resumeTrackingSession treat configuration loaded from
 * properties files in the test assets, without starting any gateway. The teardown resets the core
 * after every test so that an instance set up in one test cannot reach the next one. Configuration
 * failures surface as JalterenConfigException, and the tests compare its error code with the class
 * constants.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JalterenCoreStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        JalterenCore.reset();
    }

    @Test
    public void initializeReadsThePropertiesFile() {
        // The values from the file are read back through the running core's configuration, which
        // shows that initialize keeps the loaded config object.
        JalterenCore.initialize(context, JalterenConfig.loadOptions(context, "test.properties"));

        JalterenConfig config = JalterenCore.getInstance().getConfiguration();
        assertEquals("test-vendor", config.getVendorId());
        assertEquals("test-vendor-token", config.getVendorToken());
        assertEquals("http://127.0.0.1:1/gateway", config.getBaseUrl());
    }

    @Test
    public void incompleteOrUnnamedFilesAreRefused() {
        // A file without a token and a file that is absent both give INVALID_CONFIG_FILE, while an
        // empty name gives the separate file-name code.
        assertConfigError(JalterenConfigException.INVALID_CONFIG_FILE, "no-token.properties");
        assertConfigError(JalterenConfigException.INVALID_CONFIG_FILE, "missing.properties");
        assertConfigError(JalterenConfigException.INVALID_CONFIG_FILE_NAME, "");
    }

    @Test
    public void resumingBeforeAnyStartGoesOnToInitialize() throws Exception {
        // Setting the private static handler to null by reflection puts the core back in the state
        // it has before any start, so resumeTrackingSession takes its initialize path; that path
        // then fails because there is no default properties file.
        java.lang.reflect.Field handler = JalterenCore.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, null);
        try {
            // the test assets hold no default properties file
            JalterenCore.resumeTrackingSession(context);
            fail("started without a properties file");
        } catch (JalterenConfigException e) {
            assertEquals(JalterenConfigException.INVALID_CONFIG_FILE, e.getErrorCode());
        }
    }

    /**
     * The try block covers both loadOptions and initialize, so the test passes whichever of the
     * two throws, as long as the code matches.
     */
    private void assertConfigError(int code, String filename) {
        try {
            JalterenCore.initialize(context, JalterenConfig.loadOptions(context, filename));
            fail("accepted " + filename);
        } catch (JalterenConfigException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}

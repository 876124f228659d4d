/*
 * Checks the sign-in flow. A request made before the SDK is ready waits for a location fix, then
 * signs in and goes out with the issued token. A wrong vendor token fails the waiting request. An
 * expired token fails one request, and the next one gets a fresh token. Reset ends the session.
 * Readiness is observed through isReady and the ready listener, whose registration reports false
 * after a reset.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.transport.RequestExecutor;

import java.util.List;

import org.junit.Test;

public class SignInTest extends GatewayTestBase {

    static class Places extends Outcome<List<Location>> implements LocationsManager.ILocationsGetResponseListener {
    }

    @Test
    public void firstRequestSignsInThenIsSentWithTheToken() {
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        final boolean[] ready = {false};
        // True means the listener was registered; after a reset the same call returns false.
        assertTrue(JalterenCore.addOnJalterenReadyListener(() -> ready[0] = true));
        Places places = new Places();
        JalterenCore.getLocationsManager().requestSavedLocations(places);
        // The request is still waiting for a fix, so the SDK is not ready.
        assertFalse(JalterenCore.isReady());

        // The fix lets the waiting request sign in and go out.
        feedFix(47.61, -122.33);

        // A new account has no saved places.
        assertTrue(places.await().isEmpty());
        assertTrue(ready[0]);
        assertTrue(JalterenCore.isReady());
    }

    @Test
    public void aWrongVendorTokenIsRefused() {
        JalterenCore.reset();
        initialize("not-the-vendor-token");
        Places places = new Places();
        JalterenCore.getLocationsManager().requestSavedLocations(places);
        feedFix(47.61, -122.33);

        Error error = places.awaitError();
        assertEquals(Error.Type.ServerError, error.getErrorType());
        // A wrong vendor token yields error id 41, and the SDK stays not ready.
        assertEquals(41, error.getErrorId());
        assertFalse(JalterenCore.isReady());
    }

    @Test
    public void anExpiredTokenIsRenewed() {
        signIn();
        String oldToken = RequestExecutor.getInstance().getAuthenticator().getAuthToken();
        // The gateway invalidates its tokens while the client still holds the old one.
        gateway.expireTokens();

        Places refused = new Places();
        JalterenCore.getLocationsManager().requestSavedLocations(refused);
        // The first request after expiry is refused with error id 43.
        assertEquals(43, refused.awaitError().getErrorId());

        Places places = new Places();
        JalterenCore.getLocationsManager().requestSavedLocations(places);
        places.await();
        // The next request succeeds with a renewed token, different from the old one.
        assertNotEquals(oldToken, RequestExecutor.getInstance().getAuthenticator().getAuthToken());
    }

    @Test
    public void resetEndsTheSession() {
        signIn();
        JalterenCore.reset();
        assertFalse(JalterenCore.isReady());
        assertFalse(JalterenCore.addOnJalterenReadyListener(() -> { }));
    }
}

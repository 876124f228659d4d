/*
 * Tests UserManager's account operations against the gateway: registration, email availability,
 * password change and reset, and logout. It also checks the error ids the gateway returns for
 * refused operations, and that bad options and a missing login are refused on the client before
 * anything is sent. Each test signs the device in first, through GatewayTestBase.
 */
package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.UserManager.ChangePasswordOptions;
import com.jalteren.sdk.UserManager.IsUserAvailableOptions;
import com.jalteren.sdk.UserManager.RegisterUserOptions;
import com.jalteren.sdk.UserManager.ResetPasswordOptions;
import com.jalteren.sdk.UserManager.UserManagerException;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.utils.UserPreferences;

import org.junit.Test;

public class AccountsTest extends GatewayTestBase {

    /**
     * One Outcome<Boolean> serves as the login-operation listener, so each call can be awaited in
     * line or its error read with awaitError.
     */
    static class Answer extends Outcome<Boolean> implements UserManager.ILoginOperationResponseListener {
    }

    private final UserManager users = JalterenCore.getUserManager();

    /**
     * The tests read true from isUserAvailable as "this email is taken": false before ann
     * registers, true after.
     */
    private boolean inUse(String email) {
        Answer answer = new Answer();
        users.isUserAvailable(new IsUserAvailableOptions(email), answer);
        return answer.await();
    }

    @Test
    public void registerCheckChangeResetAndLogOut() {
        signIn();
        // The device token is kept so that the test can check registration replaced it.
        String deviceToken = RequestExecutor.getInstance().getAuthenticator().getAuthToken();
        assertFalse(inUse("ann@example.com"));

        Answer registered = new Answer();
        users.registerUser(new RegisterUserOptions("ann@example.com", "secret1"), registered);
        assertTrue(registered.await());
        assertTrue(users.isLoggedIn());
        assertFalse(UserPreferences.getDeviceId().isEmpty());
        assertNotEquals(deviceToken, RequestExecutor.getInstance().getAuthenticator().getAuthToken());
        // Upper-case spelling of the same address still counts as taken, so the email comparison
        // ignores case.
        assertTrue(inUse("ANN@example.com"));

        Answer changed = new Answer();
        users.changePassword(new ChangePasswordOptions("secret1", "secret2"), changed);
        assertTrue(changed.await());
        Answer reset = new Answer();
        users.resetPassword(new ResetPasswordOptions("ann@example.com"), reset);
        assertTrue(reset.await());

        // logOut takes effect at once, with no listener and no wait.
        users.logOut();
        assertFalse(users.isLoggedIn());
    }

    @Test
    public void theGatewayRefusesWrongPasswordsUsedAndUnknownEmails() {
        signIn();
        Answer registered = new Answer();
        users.registerUser(new RegisterUserOptions("bob@example.com", "secret1"), registered);
        registered.await();

        Answer wrongPassword = new Answer();
        users.changePassword(new ChangePasswordOptions("not-it", "secret2"), wrongPassword);
        // The wrong current password is expected to give error id 61.
        assertEquals(61, wrongPassword.awaitError().getErrorId());

        Answer unknown = new Answer();
        users.resetPassword(new ResetPasswordOptions("nobody@example.com"), unknown);
        // An address with no account is expected to give error id 62.
        assertEquals(62, unknown.awaitError().getErrorId());

        // A fresh device session, so the second registration of bob's address is refused as a
        // duplicate with error id 60, not because of the existing login.
        users.logOut();
        signIn();
        Answer again = new Answer();
        users.registerUser(new RegisterUserOptions("bob@example.com", "other"), again);
        assertEquals(60, again.awaitError().getErrorId());
    }

    @Test
    public void optionsAndLoginStateAreCheckedBeforeSending() {
        // The option constructors validate their own arguments, so the construction itself is what
        // must be refused.
        SavedPlacesTest.assertRefused(UserManagerException.INVALID_EMAIL_FORMAT,
                () -> new IsUserAvailableOptions("not-an-email"));
        SavedPlacesTest.assertRefused(UserManagerException.INVALID_EMAIL, () -> new ResetPasswordOptions(""));
        SavedPlacesTest.assertRefused(UserManagerException.INVALID_PASSWORD,
                () -> new RegisterUserOptions("ann@example.com", ""));
        // changePassword is refused locally because this test never signs in a user.
        SavedPlacesTest.assertRefused(UserManagerException.USER_NOT_LOGGED_IN,
                () -> users.changePassword(new ChangePasswordOptions("a", "b"), new Answer()));
    }
}

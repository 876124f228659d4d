package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.model.UserCheckResult;
import com.jalteren.sdk.model.XMLEntityBase;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables an application to register a new iTraffic user and reseting
 * authorization credentials.
 */

public final class UserManager {
    UserManager() {
        configAdapter = new ConfigurationAdapter();
        executor = RequestExecutor.getInstance();
        requestFactory = new RequestFactory();
        loginProcessor = new LoginProcessor(executor, requestFactory, configAdapter);
    }

    // Private
    private final Logger logger = LoggerFactory.getLogger(UserManager.class);
    private final ConfigurationAdapter configAdapter;
    private final RequestExecutor executor;
    private final RequestFactory requestFactory;
    private final LoginProcessor loginProcessor;

    UserManager(
        final ConfigurationAdapter configAdapter,
        final RequestExecutor executor,
        final RequestFactory factory,
        final LoginProcessor loginProcessor) {
        this.configAdapter = configAdapter;
        this.executor = executor;
        this.requestFactory = factory;
        this.loginProcessor = loginProcessor;
    }

    // ----------------- User has been registered -----------------------

    /**
     * Log out user, if there is an active one.
     */
    public final void logOut() {
        // Clears only the active user flag through the adapter. Stored auth token and device id
        // are not touched here.
        if (configAdapter.hasActiveUser()) {
            logger.debug("Log out user.");
            configAdapter.clearActiveUser();
        } else {
            logger.debug("Can't log out user. User is not logged in.");
        }
    }

    /**
     * Returns true if there is an active user.
     * 
     * @return true if the user has been registered and is presumed to be logged
     *         in. False otherwise.
     */
    public final boolean isLoggedIn() {
        return configAdapter.hasActiveUser();
    }

    // ----------------- "Is user exists" request -----------------------

    /**
     * Interface to be notified about results of registration workflow
     * execution.
     * 
     */
    public interface ILoginOperationResponseListener extends IDataResponseListener<Boolean> {
    }

    /**
     * Checks to see if email address is already in iTraffic system.
     * 
     * @param anOptions - User e-mail. Required.
     * @param aListener - Instance of interface that will be notified about the
     *            result of check operation. Required.
     * @return object that represents running "Is user exists" request. Callers
     *         can cancel check execution using this object.
     * @throws UserManagerException "options" or "listener" parameters is
     *             empty.
     */
    public final ICancellable isUserAvailable(
        final IsUserAvailableOptions anOptions,
        final ILoginOperationResponseListener aListener) {

        if (anOptions == null)
            throw JalterenException.getOptionsRequiredException().as(UserManagerException.class);

        if (aListener == null)
            throw JalterenException.getCallbackRequiredException().as(UserManagerException.class);

        logger.debug("Check if user exists: {}.", anOptions);

        return requestFactory.createUserCheckRequest(
            anOptions.getEmail(),
            new Response.Listener<UserCheckResult>() {
                @Override
                public final void onResponse(final UserCheckResult aResponse) {
                    // A null response would throw here, before the listener is called.
                    logger.debug("User check completed. User exists: {}.", aResponse.isUserExists());
                    logger.trace("Result: {}", aResponse);
                    aListener.onResult(aResponse.isUserExists());
                }
            },
            new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(final VolleyError aError) {
                    logger.debug("User check failed: {}", aError.getMessage());
                    aListener.onError(new Error(aError));
                }
            }).execute();
    }

    // ----------------- "Register User" request -----------------------

    /**
     * Registers new user with the specified e-mail and password on iTraffic
     * system, then authenticates the device.
     * 
     * @param anOptions - object that contains e-mail and password of a user to
     *            be registered in iTraffic. Both are required.
     * @param aListener - instance of interface that will be notified about the
     *            result of register operation. Required.
     * @return object that represents running registration. Callers can cancel
     *         it using ICancellable.cancel().
     * @throws UserManagerException "aListener" or "options" paremeters is
     *             empty.
     * @throws UserManagerException in case there is an active user. See
     *             @link #isLoggedIn().
     */
    public final ICancellable registerUser(
        final RegisterUserOptions anOptions,
        final ILoginOperationResponseListener aListener) {

        if (anOptions == null)
            throw JalterenException.getOptionsRequiredException().as(UserManagerException.class);

        if (aListener == null)
            throw JalterenException.getCallbackRequiredException().as(UserManagerException.class);

        // Registration is refused while a user is active, so it cannot overwrite that user's
        // device id and token.
        if (isLoggedIn()) {
            throw new UserManagerException(UserManagerException.USER_LOGGED_IN);
        }

        logger.debug("Starting user registration: {}", anOptions);
        // Returns a fresh LoginProcessor for each call so concurrent registrations do not share
        // request state or listener.
        return loginProcessor.process(
            aListener,
            anOptions.getEmail(),
            anOptions.getPassword());
    }

    // ----------------- "Reset Password" request -----------------------

    /**
     * Use this request to reset user password.
     * 
     * @param anOption - user e-mail. Required.
     * @param aListener - instance of interface that will be notified about the
     *            result of reset operation. Required.
     * @return object that represents "Reset Password" request. Could be used to
     *         cancel the reset password request.
     * @throws UserManagerException input parameter is empty.
     */
    public final ICancellable resetPassword(
        final ResetPasswordOptions anOption,
        final ILoginOperationResponseListener aListener) {

        if (anOption == null)
            throw JalterenException.getOptionsRequiredException().as(UserManagerException.class);

        if (aListener == null)
            throw JalterenException.getCallbackRequiredException().as(UserManagerException.class);

        logger.debug("Reseting password: {}.", anOption);

        return requestFactory.createUserResetPasswordRequest(
            anOption.getEmail(),
            new Response.Listener<XMLEntityBase>() {
                @Override
                public final void onResponse(final XMLEntityBase aResponse) {
                    logger.debug("User password reset succesfully.");
                    // Success is signalled with true. The response body is not read.
                    aListener.onResult(true);
                }
            },
            new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(final VolleyError aError) {
                    logger.error("Failed to reset password: {}.", aError.getMessage());
                    aListener.onError(new Error(aError));
                }
            }).execute();
    }

    // ----------------- "Change Password" request -----------------------

    /**
     * Use this request to change user password.
     * 
     * @param anOption - object that contains old and new password. Required.
     * @param aListener - instance of interface that will be notified about the
     *            result of operation. Required.
     * @return object that represents "Change Password" request. Could be used
     *         to cancel the change password request.
     * @throws UserManagerException input parameter is empty.
     * @throws UserManagerException in case user calling change password request
     *             is not logged in. See @link #isLoggedIn().
     */

    public final ICancellable changePassword(
        final ChangePasswordOptions anOption,
        final ILoginOperationResponseListener aListener) {

        if (anOption == null)
            throw JalterenException.getOptionsRequiredException().as(UserManagerException.class);

        if (aListener == null)
            throw JalterenException.getCallbackRequiredException().as(UserManagerException.class);

        // Changing a password needs an active user, the opposite precondition from registerUser.
        if (!isLoggedIn()) {
            throw new UserManagerException(UserManagerException.USER_NOT_LOGGED_IN);
        }

        logger.debug("Changing user password: {}.", anOption);

        return requestFactory.createUserChangePasswordRequest(
            anOption.getOldPassword(),
            anOption.getNewPassword(),
            new Response.Listener<XMLEntityBase>() {
                @Override
                public final void onResponse(final XMLEntityBase aResponse) {
                    logger.debug("User password changed successfully.");
                    aListener.onResult(true);
                }
            },
            new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(final VolleyError aError) {
                    logger.error("Failed to change user password: {}", aError.getMessage());
                    aListener.onError(new Error(aError));
                }
            }).execute();
    }

    // -------------------------- Inner types -----------------------------
    /**
     * Helper class that synchronizes Device Register and Device Auth calls,
     * making them execute one after another.
     * 
     */
    static class LoginProcessor implements ICancellable {
        private final Logger logger = LoggerFactory.getLogger(LoginProcessor.class);

        public LoginProcessor(
            final RequestExecutor executor,
            final RequestFactory factory,
            final ConfigurationAdapter configAdapter) {
            this.executor = executor;
            this.requestFactory = factory;
            this.configAdapter = configAdapter;
        }

        LoginProcessor(
            final RequestExecutor executor,
            final RequestFactory factory,
            final ConfigurationAdapter configAdapter,
            final ILoginOperationResponseListener aListener) {
            this(executor, factory, configAdapter);
            listener = aListener;
        }

        ICancellable registerRequest;
        ICancellable authRequest;
        RequestExecutor executor;
        RequestFactory requestFactory;
        ConfigurationAdapter configAdapter;
        UserManager.ILoginOperationResponseListener listener;

        /**
         * The receiver only supplies dependencies; all state for this registration lives in the
         * new instance it returns.
         */
        public LoginProcessor process(
            final ILoginOperationResponseListener aListener,
            final String anEmail,
            final String aPassword) {

            LoginProcessor instance = new LoginProcessor(
                executor,
                requestFactory,
                configAdapter,
                aListener);
            instance.process(anEmail, aPassword);
            return instance;
        }

        public final void process(final String aLogin, final String aPassword) {
            logger.debug("Starting user registration - email: {}.", aLogin);
            registerRequest = requestFactory.createUserRegisterRequest(
                aLogin,
                aPassword,
                new Response.Listener<DeviceRegister>() {
                    @Override
                    public final void onResponse(final DeviceRegister aRegisterResult) {
                        logger.debug("Registration complete for user {}.", aLogin);
                        logger.trace("Registration response: {}.", aRegisterResult);
                        // The device id and active user flag are saved before authentication
                        // starts. If auth then fails or is expired, the user still counts as
                        // logged in.
                        configAdapter.saveDeviceId(aRegisterResult.getDeviceId());
                        configAdapter.setHasActiveUser(true);
                        // Auth starts only from the register success callback, which is how the
                        // two calls are made to run in order.
                        auth();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(final VolleyError aError) {
                        // On registration failure nothing is saved and auth never starts.
                        listener.onError(new Error(aError));
                    }
                }).execute();
        }

        private void auth() {
            logger.debug("Starting authenication.");
            // Cleared so that cancel() after registration succeeds only cancels the auth request.
            registerRequest = null;
            authRequest = requestFactory.createDeviceAuthRequest(
                new Response.Listener<DeviceAuth>() {
                    @Override
                    public final void onResponse(final DeviceAuth aResponse) {
                        logger.debug("Authentication complete.");
                        logger.trace("Authentication response: {}", aResponse);

                        // An expired auth response is reported as an error with an empty
                        // VolleyError. No token is stored in that case.
                        if (aResponse.isExpired()) {
                            listener.onError(new Error(new VolleyError()));
                        } else {
                            // Endpoints are parsed and stored before the token is saved, and the
                            // executor's authenticator is updated before the listener is told of
                            // success.
                            aResponse.getEntity().parseEndPointsFromServer();
                            aResponse.getEntity().storeEndPointsInUserPreferences();
                            configAdapter.setAuthTokenExpirationTime(aResponse.getEntity().getTokenExpirationUtcString());
                            configAdapter.setAuthToken(aResponse.getEntity().getToken());
                            executor.getAuthenticator().setAuthToken(aResponse);
                            listener.onResult(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(final VolleyError aError) {
                        logger.error("Authentication failed: {}", aError.getMessage());
                        listener.onError(new Error(aError));
                    }
                }).execute();
        }

        /**
         * Cancels whichever stage is still pending. Before process() both fields are null, and
         * then nothing happens.
         */
        @Override
        public void cancel() {
            if (registerRequest != null) {
                logger.debug("Registration cancelled.");
                registerRequest.cancel();
            }

            if (authRequest != null) {
                logger.debug("Authentication cancelled.");
                authRequest.cancel();
            }
        }
    }

    private static abstract class EmailOptions {
        public EmailOptions(final String aLogin) {
            setEmail(aLogin);
        }

        private String email;

        final String getEmail() {
            return email;
        }

        public EmailOptions setEmail(final String aLogin) {
            // The empty check comes before the format check, so null and empty input report
            // INVALID_EMAIL rather than INVALID_EMAIL_FORMAT.
            if (TextUtils.isEmpty(aLogin))
                throw new UserManagerException(UserManagerException.INVALID_EMAIL);
            if (!StringUtils.isValidEmail(aLogin))
                throw new UserManagerException(UserManagerException.INVALID_EMAIL_FORMAT);
            email = aLogin;
            return this;
        }
    }

    /**
     * Represents options for user registration workflow. Contains user
     * password and e-mail.
     * 
     */
    public static class RegisterUserOptions extends EmailOptions {
        public RegisterUserOptions(final String anEmail, final String aPassword) {
            super(anEmail);
            setPassword(aPassword);
        }

        // Private
        private String password;

        /**
         * Overridden only to narrow the return type, so chained setters keep the subclass type.
         */
        @Override
        public final RegisterUserOptions setEmail(final String anEmail) {
            super.setEmail(anEmail);
            return this;
        }

        final String getPassword() {
            return password;
        }

        public final RegisterUserOptions setPassword(final String aPassword) {
            if (TextUtils.isEmpty(aPassword))
                throw new UserManagerException(UserManagerException.INVALID_PASSWORD);
            password = aPassword;
            return this;
        }

        // ------------ Oveerides ---------------------

        @Override
        public final String toString() {
            // The password is masked so the debug log in registerUser never writes it.
            return getClass().getSimpleName() + " = {" + "email: " + getEmail() + ", password: ***}";
        }
    }

    /**
     * Represents options gor "Reset Password" workflow - user e-mail.
     * 
     */
    public static final class ResetPasswordOptions extends EmailOptions {
        public ResetPasswordOptions(final String anEmail) {
            super(anEmail);
        }

        @Override
        public final ResetPasswordOptions setEmail(final String anEmail) {
            super.setEmail(anEmail);
            return this;
        }

        // ------------ Oveerides ---------------------

        @Override
        public final String toString() {
            return getClass().getSimpleName() + " = {" + "email: " + getEmail() + "}";
        }
    }

    /**
     * Represents options for "Is User Available" workflow - user e-mail.
     * 
     */
    public static final class IsUserAvailableOptions extends EmailOptions {
        public IsUserAvailableOptions(final String anEmail) {
            super(anEmail);
        }

        @Override
        public final IsUserAvailableOptions setEmail(final String anEmail) {
            super.setEmail(anEmail);
            return this;
        }

        // ------------ Overrides ---------------------

        @Override
        public final String toString() {
            return getClass().getSimpleName() + " = {" + "email: " + getEmail() + "}";
        }
    }

    /**
     * Represents options for change password workflow - old password and new
     * password.
     * 
     */
    public static final class ChangePasswordOptions {
        public ChangePasswordOptions(final String anOldPassword, final String aNewPassword) {
            // The new password is validated first, so when both are empty the error is
            // INVALID_NEW_PASSWORD.
            setNewPassword(aNewPassword);
            setOldPassword(anOldPassword);
        }

        // Private
        private String newPassword;
        private String oldPassword;

        // Internal
        final String getOldPassword() {
            return oldPassword;
        }

        public final ChangePasswordOptions setOldPassword(final String anOldPassword) {
            if (TextUtils.isEmpty(anOldPassword))
                throw new UserManagerException(UserManagerException.INVALID_PASSWORD);
            oldPassword = anOldPassword;
            return this;
        }

        // Internal
        final String getNewPassword() {
            return newPassword;
        }

        public final ChangePasswordOptions setNewPassword(final String aNewPassword) {
            if (TextUtils.isEmpty(aNewPassword))
                throw new UserManagerException(UserManagerException.INVALID_NEW_PASSWORD);
            newPassword = aNewPassword;
            return this;
        }

        // ------------ Oveerides ---------------------

        @Override
        public final String toString() {
            // Both passwords are masked because changePassword logs these options.
            return getClass().getSimpleName() + " = {" + "oldPassword: ***, newPassword: ***}";
        }
    }

    /**
     * Exception type thrown by UserManager methods with corresponding error
     * code. Here is the list of error codes used by UserManager methods:
     * <ul>
     * <li>{@value #INVALID_EMAIL_FORMAT}</li>
     * <li>{@value #INVALID_EMAIL}</li>
     * <li>{@value #INVALID_PASSWORD}</li>
     * <li>{@value #INVALID_NEW_PASSWORD}</li>
     * <li>{@value #USER_LOGGED_IN}</li>
     * <li>{@value #USER_NOT_LOGGED_IN}</li>
     * </ul>
     * 
     */
    public static final class UserManagerException extends JalterenException {
        public static final int INVALID_EMAIL_FORMAT = 2000;
        public static final int INVALID_EMAIL = 2001;
        public static final int INVALID_PASSWORD = 2002;
        public static final int INVALID_NEW_PASSWORD = 2003;
        public static final int USER_LOGGED_IN = 2004;
        public static final int USER_NOT_LOGGED_IN = 2005;
        /**
         * Error codes for this exception start at 2000; INVALID_EMAIL_FORMAT is the first.
         */
        private static final int BASE_ERROR_CODE = INVALID_EMAIL_FORMAT;

        // Exception-related things
        private static final long serialVersionUID = 1L;

        UserManagerException(final int aCode) {
            super(aCode);
        }

        UserManagerException(final String aMessage, final int aCode) {
            super(aMessage, aCode);
        }

        static {
            // The static block registers a message for each code in the shared error map when the
            // class loads.
            errorMap.put(INVALID_EMAIL_FORMAT, "Format of the email is invalid.");
            errorMap.put(INVALID_EMAIL, "Email can't be null.");
            errorMap.put(INVALID_PASSWORD, "Invalid password parameter.");
            errorMap.put(INVALID_NEW_PASSWORD, "Invalid new password parameter.");
            errorMap.put(USER_LOGGED_IN, "User already signed in, please log out.");
            errorMap.put(USER_NOT_LOGGED_IN, "User is not logged in. Sign in first.");
        }
    }
}

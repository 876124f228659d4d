/*
 * Part of the stand-in gateway (see StandInGateway): user accounts, kept in memory.
 */
package com.jalteren.standin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Accounts {
    static final int EMAIL_IN_USE = 60;
    static final int WRONG_PASSWORD = 61;
    static final int UNKNOWN_EMAIL = 62;
    static final int NO_ACCOUNT = 63;

    private static final class Account {
        final String deviceId;
        String password;

        Account(String deviceId, String password) {
            this.deviceId = deviceId;
            this.password = password;
        }
    }

    private final StandInGateway gateway;
    private final Map<String, Account> accountsByEmail = new ConcurrentHashMap<String, Account>();

    Accounts(StandInGateway gateway) {
        this.gateway = gateway;
        gateway.on("Mobile.User.Register", true, true, this::register);
        gateway.on("Mobile.User.Check", true, true, this::check);
        gateway.on("Mobile.User.ChangePassword", true, false, this::changePassword);
        gateway.on("Mobile.User.ResetPassword", true, true, this::resetPassword);
    }

    private synchronized Object register(StandInGateway.Call call) throws StandInGateway.Refusal {
        gateway.checkVendor(call);
        String email = call.required("email");
        String password = call.required("password");
        String expected = StandInGateway.sha1(String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", call.optional("vendorid"),
                call.optional("hardwareid"), call.optional("appversion"), call.optional("devicemodel"),
                call.optional("systemversion"), email, call.optional("devicename"), call.optional("locale"), password,
                gateway.getVendorToken()));
        if (!expected.equals(call.optional("token"))) {
            throw new StandInGateway.Refusal(StandInGateway.INVALID_SIGNATURE, "Invalid token");
        }
        if (accountsByEmail.containsKey(key(email))) {
            throw new StandInGateway.Refusal(EMAIL_IN_USE, "E-mail in use");
        }
        String deviceId = gateway.deviceFor(call.required("hardwareid"));
        accountsByEmail.put(key(email), new Account(deviceId, password));
        return "<DeviceId>" + deviceId + "</DeviceId>";
    }

    private Object check(StandInGateway.Call call) throws StandInGateway.Refusal {
        String email = checkEmailSignature(call);
        return "<EmailInUse>" + accountsByEmail.containsKey(key(email)) + "</EmailInUse>";
    }

    private synchronized Object changePassword(StandInGateway.Call call) throws StandInGateway.Refusal {
        for (Account account : accountsByEmail.values()) {
            if (account.deviceId.equals(call.deviceId)) {
                if (!account.password.equals(call.required("oldpassword"))) {
                    throw new StandInGateway.Refusal(WRONG_PASSWORD, "Wrong password");
                }
                account.password = call.required("password");
                return null;
            }
        }
        throw new StandInGateway.Refusal(NO_ACCOUNT, "No account on this device");
    }

    private Object resetPassword(StandInGateway.Call call) throws StandInGateway.Refusal {
        if (!accountsByEmail.containsKey(key(checkEmailSignature(call)))) {
            throw new StandInGateway.Refusal(UNKNOWN_EMAIL, "Unknown e-mail");
        }
        return null;
    }

    /**
     * Checks the vendor and the e-mail signature of a check or reset; returns the e-mail.
     */
    private String checkEmailSignature(StandInGateway.Call call) throws StandInGateway.Refusal {
        gateway.checkVendor(call);
        String email = call.required("email");
        String expected = StandInGateway.sha1(call.optional("vendorid") + "|" + email + "|" + gateway.getVendorToken());
        if (!expected.equals(call.optional("token"))) {
            throw new StandInGateway.Refusal(StandInGateway.INVALID_SIGNATURE, "Invalid token");
        }
        return email;
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }
}

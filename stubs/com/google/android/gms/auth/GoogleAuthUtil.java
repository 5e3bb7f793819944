/*
 * Plain stand-in for Play services' token source (com.google.android.gms.auth.GoogleAuthUtil), as
 * used by GoogleAccountCredential: no Play services here, so an account of type "com.google" that
 * the device's AccountManager holds gets a local token; any other name is refused.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) return "local-token-" + accountName;
        }
        throw new GoogleAuthException("Unknown account: " + accountName);
    }

    /** Local tokens are not cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}

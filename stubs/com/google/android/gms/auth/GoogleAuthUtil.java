// Stand-in for Google Play services' GoogleAuthUtil (Google's token server is not on these machines):
// an OAuth token for one of the device's Google accounts and a scope.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes()) + "." + UUID.randomUUID();
            }
        }
        throw new IOException("Unknown account: " + accountName);
    }
}

// Stand-in for the NetEase IM SDK (not served by any registry): the sign-in state of the IM account.
package com.netease.nimlib.sdk.auth;

/** Sign-in is not rebuilt: the account counts as signed in from the start until logout. */
public class AuthService {
    private boolean loggedIn = true;

    /** Signs the account out: messages sent from now on fail. */
    public void logout() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}

/*
 * Stand-in for PersistentCookieJar (com.franmontiel:PersistentCookieJar), which is not served by any
 * repository this build can reach. It is a small working replacement written from the app's callers:
 * a CookieJar whose cookies can be cleared.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /**
     * Drops the cookies that have no expiry (session cookies) from memory.
     */
    void clearSession();

    /**
     * Drops every cookie, in memory and in storage.
     */
    void clear();
}

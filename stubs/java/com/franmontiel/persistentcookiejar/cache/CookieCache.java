/*
 * Stand-in for PersistentCookieJar (com.franmontiel:PersistentCookieJar), which is not served by any
 * repository this build can reach. The in-memory cookie store that PersistentCookieJar uses; its
 * iterator supports remove().
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the cookies, each replacing a cached one with the same name, domain and path.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}

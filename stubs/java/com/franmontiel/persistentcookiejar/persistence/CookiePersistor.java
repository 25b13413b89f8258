/*
 * Stand-in for PersistentCookieJar (com.franmontiel:PersistentCookieJar), which is not served by any
 * repository this build can reach. Storage for the cookies that must outlive the process.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    /**
     * Stores the cookies, each replacing a stored one with the same name, domain and path.
     */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}

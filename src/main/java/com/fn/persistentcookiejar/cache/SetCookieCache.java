package com.fn.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * In-memory cookie set: one cookie per name, domain and path; a newer one replaces the older.
 */
public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

    /** Identity of a cookie: a later cookie with the same key overwrites it. */
    public static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie c : newCookies) {
            cookies.put(key(c), c);
        }
    }

    /** Iteration order is insertion order; Iterator.remove drops the cookie. */
    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}

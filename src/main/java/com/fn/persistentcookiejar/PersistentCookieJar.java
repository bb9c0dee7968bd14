package com.fn.persistentcookiejar;

import com.fn.persistentcookiejar.cache.SetCookieCache;
import com.fn.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar: all cookies live in the cache; non-session ones are also persisted and
 * loaded back when the jar is built, so a login survives a restart until the cookie expires.
 */
public class PersistentCookieJar implements CookieJar {
    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        persistor.saveAll(cookies);
    }

    /** Drops expired cookies (from the store too) and returns those that match the url. */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<Cookie>();
        List<Cookie> valid = new ArrayList<Cookie>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie c = it.next();
            if (c.expiresAt() < now) {
                expired.add(c);
                it.remove();
            } else if (c.matches(url)) {
                valid.add(c);
            }
        }
        if (!expired.isEmpty()) {
            persistor.removeAll(expired);
        }
        return valid;
    }
}

package com.fn.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.fn.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Keeps cookies in SharedPreferences "CookiePersistence": key SetCookieCache.key(cookie), value
 * name, value, expiresAt, domain, path and flags (s secure, h httpOnly, o hostOnly), tab separated.
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            Cookie c = decode(String.valueOf(e.getValue()));
            if (c != null) {
                cookies.add(c);
            }
        }
        return cookies;
    }

    /** Persistent cookies are written; a session cookie removes a stored one with its key. */
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor ed = prefs.edit();
        for (Cookie c : cookies) {
            if (c.persistent()) {
                ed.putString(SetCookieCache.key(c), encode(c));
            } else {
                ed.remove(SetCookieCache.key(c));
            }
        }
        ed.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor ed = prefs.edit();
        for (Cookie c : cookies) {
            ed.remove(SetCookieCache.key(c));
        }
        ed.apply();
    }

    private static String encode(Cookie c) {
        String flags = (c.secure() ? "s" : "") + (c.httpOnly() ? "h" : "") + (c.hostOnly() ? "o" : "");
        return c.name() + "\t" + c.value() + "\t" + c.expiresAt() + "\t" + c.domain() + "\t" + c.path() + "\t" + flags;
    }

    private static Cookie decode(String s) {
        String[] f = s.split("\t", -1);
        if (f.length != 6) {
            return null;
        }
        try {
            Cookie.Builder b = new Cookie.Builder().name(f[0]).value(f[1]).expiresAt(Long.parseLong(f[2])).path(f[4]);
            if (f[5].contains("o")) {
                b.hostOnlyDomain(f[3]);
            } else {
                b.domain(f[3]);
            }
            if (f[5].contains("s")) {
                b.secure();
            }
            if (f[5].contains("h")) {
                b.httpOnly();
            }
            return b.build();
        } catch (RuntimeException e) {
            return null;
        }
    }
}

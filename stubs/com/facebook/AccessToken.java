// Stand-in for the Facebook SDK, written for this app (not Facebook's code).
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final Set<String> permissions;

    AccessToken(String userId, Collection<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    // Used by the login screen and LoginManager.logOut().
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    // The stand-in token never expires.
    public boolean isExpired() {
        return false;
    }
}

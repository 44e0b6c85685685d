// Stand-in for the Facebook SDK (sign-in is not rebuilt; no network): the signed-in user's profile and the current one, whose changes every started
// ProfileTracker is told of.
package com.facebook;

public class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.tell(old, profile);
    }

    @Override
    public String toString() {
        return id + " " + name;
    }
}

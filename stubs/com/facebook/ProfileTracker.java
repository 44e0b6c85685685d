// Stand-in for the Facebook SDK (sign-in is not rebuilt; no network): told of every change of the current profile once started.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> started = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!started.contains(this)) {
            started.add(this);
        }
    }

    static void tell(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<>(started)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}

// Stand-in for the Facebook SDK (sign-in is not rebuilt; no network): the stand-in's flows report at once, so no activity result is waited for.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}

/*
 * Gives each install one UUID, which the constructor settles once and the getters then return. An
 * id already stored in the "device_id.xml" preferences always wins, along with its stored type.
 * Otherwise a non-empty ANDROID_ID is turned into a name-based UUID with type "android_id", and a
 * missing or empty one gives a random UUID with type "random". Either new value is then written
 * back for the next run.
 */
package com.cg.archery;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One UUID per install, kept in the app's preferences: made from ANDROID_ID where the device has
 * one, else random.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String PREFS_UUID_TYPE = "uuid_type";

    private UUID uuid;
    private String uuidType;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id != null) {
            uuid = UUID.fromString(id);
            // The type falls back to "" when the id is stored but the type key is not.
            uuidType = prefs.getString(PREFS_UUID_TYPE, "");
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            uuidType = "android_id";
        } else {
            uuid = UUID.randomUUID();
            uuidType = "random";
        }
        // commit writes synchronously, so the id is saved before the constructor returns and a
        // second factory reads the same value.
        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).putString(PREFS_UUID_TYPE, uuidType).commit();
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    public String getUuidType() {
        return uuidType;
    }
}

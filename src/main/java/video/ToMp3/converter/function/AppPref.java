/*
 * Wraps one private SharedPreferences file with typed getters and setters; each getter returns a
 * fixed default when its key was never written.
 */
package video.ToMp3.converter.function;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: remove-ads status (unpaid until set), the server session key (empty
 * until set) and whether the intro screens were seen.
 */
public class AppPref {
    /**
     * File name and keys; renaming any of them makes the values saved under the old name
     * unreachable.
     */
    public static final String PREF_NAME = "AppPref";
    public static final String REMOVE_ADS = "remove_ads";
    public static final String SESSION = "session";
    public static final String INTRO_VIEW = "intro_view";

    public SharedPreferences sharedPreferences;

    public AppPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getRemoveAdsStatus() {
        return sharedPreferences.getBoolean(REMOVE_ADS, false);
    }

    public void setRemoveAdsStatus(boolean status) {
        // apply writes to disk in the background, but the in-memory value is visible to the next
        // getter at once; all three setters work this way.
        sharedPreferences.edit().putBoolean(REMOVE_ADS, status).apply();
    }

    public String getSession() {
        return sharedPreferences.getString(SESSION, "");
    }

    public void setSession(String session) {
        sharedPreferences.edit().putString(SESSION, session).apply();
    }

    public boolean getIntroView() {
        return sharedPreferences.getBoolean(INTRO_VIEW, false);
    }

    public void setIntroView(boolean seen) {
        sharedPreferences.edit().putBoolean(INTRO_VIEW, seen).apply();
    }
}

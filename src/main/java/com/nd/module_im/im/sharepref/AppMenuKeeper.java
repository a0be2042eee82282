/*
 * Keeps two entries per chat type in a private preferences file: the fetched menu text and the
 * time it was fetched. Getters return null or 0 for an entry never written.
 */
package com.nd.module_im.im.sharepref;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.module_im.IMGlobalVariable;

/**
 * The app menus last fetched for one-to-one and group chats, and when they were fetched, kept in
 * the shared preferences.
 */
public class AppMenuKeeper {
    /**
     * Personal and group entries share this one file under separate keys.
     */
    private static final String FILE = "im_app_menu";
    private static final String PERSON_MENU = "person_menu";
    private static final String PERSON_TIME = "person_update_time";
    private static final String GROUP_MENU = "group_menu";
    private static final String GROUP_TIME = "group_update_time";

    /**
     * Opened once per instance from the global context, so an instance does not depend on any
     * activity.
     */
    private final SharedPreferences mPreferences;

    public AppMenuKeeper() {
        mPreferences = IMGlobalVariable.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getPersonAppMenu() {
        // Null when no personal menu has been stored yet.
        return mPreferences.getString(PERSON_MENU, null);
    }

    public void setPersonAppMenu(String menu) {
        // apply updates the in-memory value at once and writes it to disk later, so a read right
        // after sees the new menu.
        mPreferences.edit().putString(PERSON_MENU, menu).apply();
    }

    public long getPersonUpdateTime() {
        // 0 when no fetch time has been stored yet.
        return mPreferences.getLong(PERSON_TIME, 0);
    }

    public void setPersonUpdateTime(long time) {
        mPreferences.edit().putLong(PERSON_TIME, time).apply();
    }

    public String getGroupAppMenu() {
        return mPreferences.getString(GROUP_MENU, null);
    }

    public void setGroupAppMenu(String menu) {
        mPreferences.edit().putString(GROUP_MENU, menu).apply();
    }

    public long getGroupUpdateTime() {
        return mPreferences.getLong(GROUP_TIME, 0);
    }

    public void setGroupUpdateTime(long time) {
        mPreferences.edit().putLong(GROUP_TIME, time).apply();
    }
}

/*
 * Application subclass that keeps in-memory session state for the process: the user id, the online
 * version value and an alternating end-of-game ads flag. It installs MultiDex when the base
 * context is attached, and applies the saved language when the app is created.
 */
package com.gf.major.push.Utility;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

public class DataStore extends MultiDexApplication {

    private String idUser;
    private String versioneOnline;
    private Boolean showAdsEndGame;

    public String getIdUser() {
        return idUser;
    }
    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getVersioneOnline() {
        // Returns an empty string instead of null until a version has been set.
        return versioneOnline==null?"":versioneOnline;
    }
    public void setVersioneOnline(String versioneOnline) {
        this.versioneOnline = versioneOnline;
    }

    // Alternates on each call, starting with true
    public Boolean showAdsEndGame(){
        // Trace: the field starts null, so it becomes false and the call returns true. The next
        // call sees false, stores true and returns false.
        this.showAdsEndGame = (showAdsEndGame != null) && !showAdsEndGame;
        return !this.showAdsEndGame;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the language stored in the default shared preferences at startup.
        LanguageUtil.changeLanguageType(this, Functions.getLocale(this, PreferenceManager.getDefaultSharedPreferences(this)));
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

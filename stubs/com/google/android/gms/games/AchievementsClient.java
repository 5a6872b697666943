/*
 * Stand-in for Google Play Games (a service, not served). Each achievement's steps are kept in the
 * app's preferences file "standin_achievements"; the achievements screen is an intent that
 * carries them as extras. Without a signed-in account nothing is recorded.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Map;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final SharedPreferences steps;
    private final GoogleSignInAccount account;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        this.steps = context.getApplicationContext().getSharedPreferences("standin_achievements", Context.MODE_PRIVATE);
        this.account = account;
    }

    public void unlock(String id) {
        if (account != null && steps.getInt(id, 0) == 0) steps.edit().putInt(id, 1).apply();
    }

    public void increment(String id, int numSteps) {
        if (account != null) steps.edit().putInt(id, steps.getInt(id, 0) + numSteps).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        for (Map.Entry<String, ?> entry : steps.getAll().entrySet()) {
            intent.putExtra(entry.getKey(), (Integer) entry.getValue());
        }
        return Task.forResult(intent);
    }
}

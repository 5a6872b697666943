/*
 * Shows the help layout under a title in the current locale, with an Up arrow that simply finishes
 * the screen to go back.
 */
package com.gf.major.push;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gf.major.push.Utility.Functions;

/**
 * Shows the rules of the game.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes every resource this screen loads, including the
        // title set in onCreate, resolve in the locale chosen in the settings rather than the
        // device's.
        super.attachBaseContext(Functions.getLocaleContext(newBase));
    }
}

/*
 * Opens the help screen from the main menu's help button and checks three things: the rules text
 * is visible, it contains 6x6, and the title comes from title_activity_help.
 */
package com.gf.major.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void theHelpButtonShowsTheRules() {
        HelpActivity help = Robo.startFromMenu(R.id.help_btn_main_activity, HelpActivity.class).get();
        TextView rules = help.findViewById(R.id.help_text);
        assertEquals(View.VISIBLE, rules.getVisibility());
        assertTrue(rules.getText().toString().contains("6x6"));
        assertEquals(help.getString(R.string.title_activity_help), help.getTitle().toString());
    }
}

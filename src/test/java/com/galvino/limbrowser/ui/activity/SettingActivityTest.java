/*
 * Checks that choices made in SettingActivity reach MainActivity's tabs, both a tab already open
 * and one opened later. The test reaches settings through the settings icon, finds the preference
 * fragment, and then changes values through the helper choose. That helper calls each preference's
 * change listener, then stores the value itself, then runs pending main-thread work, so the app
 * can react before the next assertion.
 */
package com.galvino.limbrowser.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.galvino.limbrowser.R;
import com.galvino.limbrowser.TestSupport;
import com.galvino.limbrowser.ui.widget.BrowseView;
import com.galvino.limbrowser.ui.widget.LimWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Calling the listener directly does not persist anything, so the value is written by hand
     * afterwards; idling the main looper lets posted work run. Only String values fit the cast.
     */
    private static void choose(PreferenceFragment settings, String key, Object value) {
        Preference preference = settings.findPreference(key);
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        preference.getEditor().putString(key, (String) value).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsIconOpensSettingsWhoseChoicesReachTheTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        BrowseView browseView = (BrowseView) main.findViewById(R.id.browse_view);
        // Held from before any change, so the asserts below show that settings reach a tab that
        // was already open.
        LimWebView openTab = browseView.getCurrentPage();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_main);
        drawer.openDrawer(Gravity.LEFT);
        TestSupport.slide(drawer);
        main.findViewById(R.id.iv_setting).performClick();
        TestSupport.slide(drawer);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Only the started intent is checked here; the settings screen is then built from that
        // same intent.
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        PreferenceFragment settings = (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals("1.0", settings.findPreference("current_version").getSummary());
        // The custom search field stays disabled until the engine choice is "-1".
        assertFalse(settings.findPreference("custom_search").isEnabled());
        choose(settings, "search_engine", "-1");
        assertTrue(settings.findPreference("custom_search").isEnabled());

        // The second entry of the user agent values, chosen as a non-default agent.
        String desktop = setting.getResources().getStringArray(R.array.user_agent_values)[1];
        choose(settings, "user_agent", desktop);
        assertEquals(desktop, openTab.getSettings().getUserAgentString());
        // "-1" switches to the custom agent, whose text is set next; the open tab then carries
        // "Custom/1.0".
        choose(settings, "user_agent", "-1");
        choose(settings, "custom_agent", "Custom/1.0");
        assertEquals("Custom/1.0", openTab.getSettings().getUserAgentString());

        choose(settings, "custom_index", "http://127.0.0.1:9/home");
        // A new tab opens at the custom home page and is checked for the custom agent as well.
        main.findViewById(R.id.ll_new_page).performClick();
        assertEquals("http://127.0.0.1:9/home", browseView.getCurrentPage().getUrl());
        assertEquals("Custom/1.0", browseView.getCurrentPage().getSettings().getUserAgentString());
    }
}

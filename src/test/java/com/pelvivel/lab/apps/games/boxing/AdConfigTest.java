/*
 * Checks how the online config params drive the begin ads, the enter dialog and the more-apps
 * link. Each test writes params with config(), then launches through the shared helpers of
 * UnityPlayerNativeActivityTest. It drains the main looper so the posted config read has arrived.
 * Finally it compares the dialogs shown, the PREF_MYAD_HAS_SHOWED preference and the market URIs
 * started. The helpers keep the activity and controller in static fields, so each test calls
 * launch() before touching activity.
 */
package com.pelvivel.lab.apps.games.boxing;

import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.PUB_SEARCH;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.activity;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.click;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.config;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.controller;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.dialogs;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.idle;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.install;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.launch;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.started;
import static com.pelvivel.lab.apps.games.boxing.UnityPlayerNativeActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Begin ads, the enter dialog and more apps, driven by the online config. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    /**
     * Runs before each test. Clearing umeng.config means MobclickAgent.updateOnlineConfig posts
     * nothing unless the test calls config(). The static mNeedToShowMyAdBegin flag is set again so
     * a value left by an earlier test does not carry over.
     */
    @Before
    public void noConfig() {
        System.clearProperty("umeng.config");
        AdConfig.mNeedToShowMyAdBegin = true;
    }

    /**
     * Lists the shown dialogs in show order, each entry ended by ';'. An EnterDialog is written as
     * 'enter' and any other dialog by its alert title, so the offer wall reads 'Offer wall' and a
     * begin ad reads as the app name from its begin param.
     */
    private static String shown() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : dialogs()) {
            out.append(d instanceof AdConfig.EnterDialog ? "enter" : title(d)).append(';');
        }
        return out.toString();
    }

    @Test
    public void beginAdsShowOnceConfigArrives() throws Exception {
        // The begin0 param is 'package;name;description', and enterad is a ';'-separated list
        // whose entries each add one dialog in the expected result below.
        config("enterad", "mcore;dialog;myad", "moreapp", "com.example.more", "begin0", "com.example.game;Game;Fun to play");
        launch();
        assertTrue(Util.getBoolean(activity, "umeng_updated", false));
        // Compared with a launch without config, which shows one offer wall, the extra entries
        // follow enterad order: a second wall for 'mcore', 'enter' for 'dialog' and the Game ad
        // for 'myad'.
        assertEquals("Offer wall;Offer wall;enter;Game;", shown());
        // Each recorded package is prefixed by ';', so the moreapp package shown by the enter
        // dialog reads ';com.example.more'.
        assertEquals(";com.example.more", Util.getString(activity, AdConfig.PREF_MYAD_HAS_SHOWED, ""));
        // The latest dialog is the Game begin ad. Its positive button appends the package to the
        // shown list and opens that app's store page.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(";com.example.more;com.example.game", Util.getString(activity, AdConfig.PREF_MYAD_HAS_SHOWED, ""));
        assertEquals(Arrays.asList("market://details?id=com.example.game"), started());
    }

    @Test
    public void emptyEnterAdFallsBackToOfferWall() throws Exception {
        // With an empty enterad, only a second offer wall follows the launch one, and no begin ad
        // appears even though begin0 is well formed.
        config("enterad", "", "moreapp", "com.example.more", "begin0", "com.example.game;Game;Fun");
        launch();
        assertEquals("Offer wall;Offer wall;", shown());
    }

    @Test
    public void myAdSkipsMalformedInstalledAndOfferedEntries() throws Exception {
        // com.example.more is the moreapp package. With it installed, the expected result below
        // holds no enter dialog although enterad lists 'dialog'.
        install("com.example.installed");
        install("com.example.more");
        // begin0 has only two fields, begin1 has an empty package, begin2 is installed and begin3
        // is preset as already shown, so begin4's Fifth is the one ad expected.
        config("enterad", "dialog;myad", "moreapp", "com.example.more", "begin0", "com.example.short;Short",
                "begin1", ";Empty;x", "begin2", "com.example.installed;Installed;x",
                "begin3", "com.example.offered;Offered;x", "begin4", "com.example.fifth;Fifth;x");
        // Preset before launch through the application context, whose preferences the activity
        // reads under the same name.
        Util.setString(RuntimeEnvironment.getApplication(), AdConfig.PREF_MYAD_HAS_SHOWED, ";com.example.offered");
        launch();
        assertEquals("Offer wall;Fifth;", shown());
    }

    @Test
    public void beginAdsRunOnceBetweenPausesAndOfferEachAppOnce() throws Exception {
        config("enterad", "dialog;myad", "moreapp", "com.example.more", "begin0", "com.example.game;Game;Fun");
        launch();
        // A second call before any pause adds nothing: the expected list still holds one Game
        // dialog.
        activity.adConfig.showAdBeginAD_MYAPP();
        idle();
        assertEquals("Offer wall;enter;Game;", shown());
        // Pausing sets mNeedToShowMyAdBegin again, and Game has not been recorded yet, because
        // only a button press records it, so the next call shows Game again.
        controller.pause();
        activity.adConfig.showAdBeginAD_MYAPP();
        idle();
        assertEquals("Offer wall;enter;Game;Game;", shown());
        // The negative button also records the package, but it opens no store page, as the empty
        // started() list below confirms.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(";com.example.more;com.example.game", Util.getString(activity, AdConfig.PREF_MYAD_HAS_SHOWED, ""));
        // After another pause the call adds no dialog, because Game is now in the shown list and
        // the count stays at 4.
        controller.pause();
        activity.adConfig.showAdBeginAD_MYAPP();
        idle();
        assertEquals(4, dialogs().size());
        assertEquals(Arrays.asList(), started());
    }

    @Test
    public void enterDialogButtonsAndBack() throws Exception {
        // With no begin params, the enter dialog is the latest dialog after the launch wall.
        config("enterad", "dialog", "moreapp", "com.example.more");
        launch();
        Dialog enter = ShadowDialog.getLatestDialog();
        // The close button dismisses without starting anything.
        enter.findViewById(R.id.close_btn).performClick();
        assertFalse(enter.isShowing());
        assertEquals(Arrays.asList(), started());
        // EnterDialog is an inner class, so a fresh one is built through the adConfig instance to
        // test its other controls.
        enter = activity.adConfig.new EnterDialog(activity, R.style.enter_dialog);
        enter.show();
        // The ad button dismisses the dialog and opens the moreapp package's store page.
        enter.findViewById(R.id.ad_btn).performClick();
        assertFalse(enter.isShowing());
        assertEquals(Arrays.asList("market://details?id=com.example.more"), started());
        enter.show();
        enter.onBackPressed();
        assertFalse(enter.isShowing());
    }

    @Test
    public void moreAppsFollowsMoreAppParam() throws Exception {
        // Launched without config, so moreapp reads as the empty string that getConfigParams
        // returns by default, and disMoreMyApp opens the publisher search.
        launch();
        activity.disMoreMyApp("");
        assertEquals(Arrays.asList(PUB_SEARCH), started());
        // Each case pairs a moreapp value with the URI expected. An uninstalled package gets its
        // details page. An installed package or 'default' falls back to the publisher search, and
        // 'Other Studio' is searched as a publisher.
        String[][] cases = {
            {"com.example.more", "market://details?id=com.example.more"},
            {"com.example.installed", PUB_SEARCH},
            {"default", PUB_SEARCH},
            {"Other Studio", "market://search?q=pub:Other Studio"},
        };
        install("com.example.installed");
        for (String[] c : cases) {
            config("moreapp", c[0]);
            // The fetch runs on a main-looper post that clears and rewrites the stored params, so
            // idle() is needed before disMoreMyApp reads the new value.
            MobclickAgent.updateOnlineConfig(activity);
            idle();
            activity.disMoreMyApp("");
            // c[0] is the assertion message, naming the failing case.
            assertEquals(c[0], Arrays.asList(c[1]), started());
        }
    }
}

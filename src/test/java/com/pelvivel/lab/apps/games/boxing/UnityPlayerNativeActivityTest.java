/*
 * Tests the launcher activity under Robolectric and holds the static helpers that AdConfigTest and
 * UtilTest import. The helpers share the controller and activity stored by launch(), so started(),
 * dialogs() and checks on activity refer to the latest launch. config() only names a params file,
 * which MobclickAgent.updateOnlineConfig reads on a main-looper post. Dialogs and preferences
 * therefore reflect the config only after idle() drains that looper. The tests cover the offer
 * wall placements, the rate prompt, the exit flow, sharing and lifecycle forwarding.
 */
package com.pelvivel.lab.apps.games.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The jobs, run from the launcher activity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
    /**
     * The package name the app expects. Under any other name the activity finishes, as
     * startFinishesUnderAnotherPackageName shows.
     */
    static final String PKG = "com.pelvivel.lab.apps.games.boxing";
    /**
     * The publisher search that the more-apps link falls back to.
     */
    static final String PUB_SEARCH = "market://search?q=pub:Sample Game Studio";
    /**
     * Static so other test classes can reach them through static imports; each launch() replaces
     * both.
     */
    static ActivityController<UnityPlayerNativeActivity> controller;
    static UnityPlayerNativeActivity activity;

    /**
     * The same reset as AdConfigTest, so no params file is left from an earlier test and the
     * begin-ad flag starts set.
     */
    @Before
    public void noConfig() {
        System.clearProperty("umeng.config");
        AdConfig.mNeedToShowMyAdBegin = true;
    }

    /** Points the online config at a file holding the given key/value pairs. */
    static void config(String... keyValues) throws Exception {
        JSONObject json = new JSONObject();
        // Arguments must come in key, value pairs. With an odd count, keyValues[i + 1] runs past
        // the end and throws.
        for (int i = 0; i < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        File file = File.createTempFile("online-config", ".json");
        // Removed when the JVM exits. Until then the property keeps pointing at it, until noConfig
        // clears the property.
        file.deleteOnExit();
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        // Only the path is set here. The params reach the app when updateOnlineConfig runs and the
        // looper is drained.
        System.setProperty("umeng.config", file.getPath());
    }

    static UnityPlayerNativeActivity launch() {
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
        // Drains posted work, so the config read and any dialogs it triggers are done before the
        // test looks.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with the shadow PackageManager, so installed-app checks in the
        // code under test find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void network(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The info is marked available, and its state decides how it counts, as UtilTest shows for
        // connected, connecting, suspended and disconnected.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
    }

    static void offline() {
        // Both network types down, so the code under test sees no network.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
    }

    static List<Dialog> dialogs() {
        // Every dialog shown in the current test, in show order, including ones since dismissed.
        return ShadowDialog.getShownDialogs();
    }

    static String title(Dialog dialog) {
        // Casts to ShadowAlertDialog, so the dialog must be an AlertDialog. A null title becomes
        // the text "null".
        return String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle());
    }

    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Drains the looper after the click, so work the button posts, such as a dismiss callback,
        // has run.
        idle();
    }

    /** The data (or action) of each activity started since the last call, oldest first. */
    static List<String> started() {
        List<String> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
            // Intents without data, such as the share chooser, are recorded by their action.
            out.add(0, i.getData() == null ? i.getAction() : i.getDataString());
        }
        return out;
    }

    @Test
    public void startShowsUnityViewAndOfferWallOnce() {
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity player's view must be the first child of the content frame.
        assertSame(activity.mUnityPlayer.getView(), content.getChildAt(0));
        assertEquals("Boxing", Util.APP_TITLE);
        assertEquals(PKG, Util.APP_PNAME);
        // With no config, the launch shows exactly one dialog, the offer wall.
        assertEquals(1, dialogs().size());
        assertEquals("Offer wall", title(dialogs().get(0)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startFinishesUnderAnotherPackageName() {
        // PKGNAME is set on the built but not yet created activity, so setup() runs under the
        // other name.
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class);
        controller.get().PKGNAME = "com.example.other";
        assertTrue(controller.setup().get().isFinishing());
    }

    @Test
    public void offerWallPlacementsEachShowTheOfferWall() {
        launch();
        activity.disAdTop("");
        activity.disAdBackToMain("");
        activity.disAdDone("");
        idle();
        // The three placements each add one offer wall to the launch wall, giving four.
        assertEquals(4, dialogs().size());
        for (Dialog d : dialogs()) assertEquals("Offer wall", title(d));
    }

    @Test
    public void rateButtonStoresFlagAndOpensStorePage() {
        launch();
        activity.disRate("");
        Dialog rate = ShadowDialog.getLatestDialog();
        // EXIT_TITLE is an array of possible titles, and the rate dialog shows one of them.
        assertTrue(Arrays.asList(Util.EXIT_TITLE).contains(title(rate)));
        // The negative button stores dontshowagain and opens the app's store page without
        // finishing.
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Util.getBoolean(activity, "dontshowagain", false));
        assertEquals(Arrays.asList("market://details?id=" + PKG), started());
        assertFalse(activity.isFinishing());
        activity.disRate("");
        // With the flag stored, a second disRate shows no new dialog, so the latest dialog is
        // still the first one.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptButtonsStoreFlagAndExitVariantFinishes() {
        launch();
        // Before each pass the flag is cleared so the prompt shows again. The positive and neutral
        // buttons each mark the app rated without finishing.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Util.setBoolean(activity, "dontshowagain", false);
            assertTrue(Util.showRateDialogIfNecessaryNoExit(activity));
            click(ShadowDialog.getLatestDialog(), which);
            assertTrue(Util.isRated(activity));
            assertFalse(activity.isFinishing());
        }
        // With the flag already set, the exiting variant returns false and shows nothing.
        assertFalse(Util.showRateDialogIfNecessary(activity));
        Util.setBoolean(activity, "dontshowagain", false);
        assertTrue(Util.showRateDialogIfNecessary(activity));
        // In the exiting variant the negative button rates, opens the store page and also finishes
        // the activity.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Util.isRated(activity));
        assertEquals(Arrays.asList("market://details?id=" + PKG), started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptNotShownOffline() {
        // Set before launch, so the activity starts with no network.
        offline();
        launch();
        assertFalse(Util.showRateDialogIfNecessaryNoExit(activity));
        assertFalse(Util.showRateDialogIfNecessary(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitGameShowsOfferWallAndClosingItFinishes() {
        launch();
        activity.disMainBackClick("");
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Would you like to get more funny games?",
                String.valueOf(((ShadowAlertDialog) Shadow.extract(exit)).getMessage()));
        // The negative answer opens the offer wall. Its Close button dismisses it, the dismiss
        // listener confirms OFFERWALL_CLOSED, and that is what finishes the activity.
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        Dialog wall = ShadowDialog.getLatestDialog();
        assertEquals("Offer wall", title(wall));
        assertFalse(activity.isFinishing());
        click(wall, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitYesKeepsGameAndRepeatedExitFinishesUntilResume() {
        launch();
        activity.disMainBackClick("");
        // The positive answer also shows an offer wall but keeps the game running.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Offer wall", title(ShadowDialog.getLatestDialog()));
        assertFalse(activity.isFinishing());
        activity.adConfig.showAdExit(AdConfig.AD_EXIT_A1);
        controller.pause().resume();
        activity.adConfig.showAdExit(AdConfig.AD_EXIT_A1);
        // Five dialogs: the launch wall, the exit prompt and its wall, then one for each of the
        // two showAdExit calls, the second made after a pause and resume.
        assertEquals(5, dialogs().size());
        assertFalse(activity.isFinishing());
        // A third call with no pause or resume since the last one adds no dialog and finishes the
        // activity instead.
        activity.adConfig.showAdExit(AdConfig.AD_EXIT_A1);
        assertEquals(5, dialogs().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitGameOfflineFinishesWithoutOfferWall() {
        offline();
        launch();
        activity.disMainBackClick("");
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Only two dialogs in all, so offline the negative answer opens no offer wall and the
        // activity finishes at once.
        assertEquals(2, dialogs().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersTitleAndStoreLink() {
        launch();
        // The chooser is the only start expected, and it wraps a plain-text ACTION_SEND.
        activity.share("");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Boxing", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("[Boxing]"));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=" + PKG));
    }

    @Test
    public void lifecycleReachesUnityPlayerAndAgentAndRearmsBeginAds() {
        launch();
        final List<String> calls = new ArrayList<>();
        // Replaced after launch, so only lifecycle calls from here on are recorded, in order.
        activity.mUnityPlayer = new UnityPlayer(activity) {
            @Override public void pause() { calls.add("pause"); }
            @Override public void resume() { calls.add("resume"); }
            @Override public void quit() { calls.add("quit"); }
            @Override public void configurationChanged(Configuration c) { calls.add("configuration"); }
            @Override public void windowFocusChanged(boolean hasFocus) { calls.add("focus " + hasFocus); }
            @Override public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
                calls.add("keys " + event.getCharacters());
                return true;
            }
        };
        // Clears the log so only agent calls made from here are counted.
        ShadowLog.clear();
        // Cleared so the assertion after pause proves that pause sets it again.
        AdConfig.mNeedToShowMyAdBegin = false;
        controller.pause();
        assertTrue(AdConfig.mNeedToShowMyAdBegin);
        controller.resume();
        controller.configurationChange(new Configuration());
        activity.onWindowFocusChanged(false);
        // This KeyEvent constructor builds an ACTION_MULTIPLE event carrying "ab". It must reach
        // onKeyMultiple, and the recorder's true return becomes the result.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
        controller.pause().stop().destroy();
        // stop records nothing. The final pause and destroy add "pause" and "quit".
        assertEquals(Arrays.asList("pause", "resume", "configuration", "focus false", "keys ab", "pause", "quit"), calls);
        List<String> agent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) agent.add(item.msg);
        // The agent logs onPause and onResume under its tag. Only the pause, resume and final
        // pause appear; the configuration change, focus change, stop and destroy add none.
        assertEquals(Arrays.asList("onPause", "onResume", "onPause"), agent);
    }
}

/*
 * Drives the game activity from the "calls" property and prints each step instead of asserting.
 * play() sets up the activity, then for each entry calls play(String) to act on the top dialog,
 * the controller or the activity, followed by report(). report() prints the dialogs shown since
 * the previous report, the activities started since then and any change in finishing. dialogsSeen
 * and finishing carry that progress between reports.
 */
package com.pelvivel.lab.apps.games.boxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the game's activity as Android does, then plays the comma-separated system
 * property "calls" as the game's scripts and the player would, printing what is shown.
 * Run: mvn -B -q test -Dtest=GameHost -Dumeng.config=stubs/online-config.json -Dcalls=disRate,press:Nice
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;
    /**
     * Number of entries in ShadowDialog.getShownDialogs already printed; report() prints from this
     * index on.
     */
    private int dialogsSeen;
    /**
     * Last finishing state printed. It starts false, so an activity that finishes during launch is
     * reported at the first report.
     */
    private boolean finishing;

    @Test
    public void play() throws Exception {
        // setup() runs create, start, postCreate, resume and visible in turn, as a launcher start
        // does.
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("== start: Unity view is the content: "
                + (content.getChildAt(0) == activity.mUnityPlayer.getView()));
        report();
        // An unset or empty property splits into one empty entry, which is skipped, so the run
        // then reports only the launch.
        for (String call : System.getProperty("calls", "").split(",")) {
            if (call.trim().isEmpty()) continue;
            System.out.println("== " + call.trim());
            play(call.trim());
            report();
        }
    }

    private void play(String call) throws Exception {
        // Taken before acting, so press and back aim at the dialog that is showing when the entry
        // starts.
        Dialog top = topDialog();
        if (call.startsWith("press:")) {
            List<View> views = new ArrayList<>();
            if (top != null) labelled(top.getWindow().getDecorView(), views);
            View pressed = null;
            // The text after the six-character 'press:' prefix is matched against each label in
            // tree order. Only the first match is pressed.
            for (View view : views) if (pressed == null && call.substring(6).equals(label(view))) pressed = view;
            if (pressed == null) System.out.println("  nothing to press: " + call.substring(6));
            else pressed.performClick();
        } else if (call.equals("pause")) {
            controller.pause();
        } else if (call.equals("resume")) {
            controller.resume();
        } else if (call.equals("back")) {
            // Back goes to the top dialog when one shows, otherwise to the activity.
            if (top != null) top.onBackPressed();
            else activity.onBackPressed();
        } else {
            // Any other entry is looked up as a public CommunicatUnity method with one String
            // parameter and invoked on the activity with an empty string. An unknown name throws
            // NoSuchMethodException and ends the run.
            CommunicatUnity.class.getMethod(call, String.class).invoke(activity, "");
        }
    }

    private void report() {
        // Drains posted work first, such as the online config read, so the dialogs it shows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            List<View> views = new ArrayList<>();
            labelled(shown.get(dialogsSeen).getWindow().getDecorView(), views);
            List<String> texts = new ArrayList<>();
            // Text views print their text. Other labelled views print their content description in
            // brackets.
            for (View view : views) texts.add(view instanceof TextView ? label(view) : "[" + label(view) + "]");
            System.out.println("  dialog: " + String.join(" | ", texts));
        }
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity hands back the newest start first, so inserting each at the front
        // orders them oldest first. Draining the queue leaves only later starts for the next
        // report.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) started.add(0, next);
        for (Intent intent : started) {
            // A chooser prints its title, and the intent it wraps is printed in its place.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                System.out.println("  chooser: " + intent.getCharSequenceExtra(Intent.EXTRA_TITLE));
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            // Shows the data URI, or the MIME type when there is no data, plus the subject and
            // trimmed text extras when present.
            System.out.println("  started: " + intent.getAction() + " " + (intent.getData() == null ? intent.getType() : intent.getData())
                    + (intent.hasExtra(Intent.EXTRA_SUBJECT) ? " subject=" + intent.getStringExtra(Intent.EXTRA_SUBJECT) : "")
                    + (intent.hasExtra(Intent.EXTRA_TEXT) ? " text=" + intent.getStringExtra(Intent.EXTRA_TEXT).trim() : ""));
        }
        // Printed only on change, so a run that never finishes prints no finishing line.
        if (activity.isFinishing() != finishing) {
            finishing = activity.isFinishing();
            System.out.println("  activity finishing: " + finishing);
        }
    }

    /**
     * Scans from the newest shown dialog back and returns the first one still showing, or null
     * when all have been dismissed.
     */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The visible views with a text or content description, in tree order. */
    private static void labelled(View view, List<View> out) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (label(view) != null) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) labelled(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Non-empty TextView text wins, then the content description. Null marks the view as
     * unlabelled, so labelled() skips it but still walks its children.
     */
    private static String label(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return ((TextView) view).getText().toString();
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }
}

package com.pelvivel.lab.apps.games.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;

    @Before
    public void noConfig() {
        System.clearProperty("umeng.config");
        AdConfig.mNeedToShowMyAdBegin = true;
    }

    private UnityPlayerNativeActivity launch() {
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(Dialog dialog) {
        return String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle());
    }

    @Test
    public void startShowsUnityViewAndOfferWallOnce() {
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer.getView(), content.getChildAt(0));
        assertEquals("Boxing", Util.APP_TITLE);
        assertEquals("com.pelvivel.lab.apps.games.boxing", Util.APP_PNAME);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        assertEquals("Offer wall", title(shown.get(0)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startFinishesUnderAnotherPackageName() {
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class);
        controller.get().PKGNAME = "com.example.other";
        assertTrue(controller.setup().get().isFinishing());
    }
}

/*
 * Replaces NativeActivity.onCreate under Robolectric so activities built on NativeActivity can be
 * created. The reflector interface is bound to Activity, and @Direct sends the call to the real
 * Activity.onCreate, not back into a shadow.
 */
package com.pelvivel.lab.apps.games.boxing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * NativeActivity's onCreate loads the engine's native library, which is not here; under
 * Robolectric it runs only Activity.onCreate.
 */
@Implements(NativeActivity.class)
public class NativeActivityShadow extends ShadowActivity {
    @RealObject private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the Activity-level method on the real object, so NativeActivity's own onCreate
        // body is passed over while Activity's setup still runs.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}

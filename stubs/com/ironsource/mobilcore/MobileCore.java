/*
 * Stand-in for the offer-wall ad service, which is not rebuilt here. showOfferWall shows a plain
 * dialog titled "Offer wall" with a "Close" button; when it is dismissed the given callback is
 * confirmed. The offer wall needs init first.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MobileCore {
    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { OFFERWALL }

    private static String sDevHash;

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS units) {
        sDevHash = devHash;
    }

    public static void showOfferWall(Activity activity, final CallbackResponse callback) {
        if (sDevHash == null || sDevHash.isEmpty()) {
            throw new IllegalStateException("MobileCore.init was not called");
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Offer wall")
                .setPositiveButton("Close", null)
                .create();
        if (callback != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    callback.onConfirmation(CallbackResponse.TYPE.OFFERWALL_CLOSED);
                }
            });
        }
        dialog.show();
    }
}

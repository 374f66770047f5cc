/*
 * Stand-in for the analytics SDK's online-parameters listener: told when the params arrive.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}

/*
 * Stand-in for the offer-wall ad SDK's callback: told when the offer wall is closed.
 */
package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE { OFFERWALL_CLOSED }

    void onConfirmation(TYPE type);
}

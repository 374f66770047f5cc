package com.pelvivel.lab.apps.games.boxing;

/**
 * UnityPlayerNativeActivity implements this. It ignores the string argument and runs each action
 * on the UI thread.
 */
public interface CommunicatUnity {
    //More my application.
    void disMoreMyApp (String objectName);
    //Show ad in top screen.
    void disAdTop     (String objectName);
    //Show ad after score.
    void disAdDone    (String objectName);
    //Show dialog for go to access appstore to rate app.
    void disRate (String objectName);
    //Show ad when going back to main.
    void disAdBackToMain(String objectName);
    //Show exit dialog for quit.
    void disMainBackClick   (String objectName);
    //Show admob for banner in unitypor
    void disAdmob   (String objectName);
    //Hide admob for banner in unitypor 
    void hideAdmob   (String objectName);
    //Show other fun app. not yet.
    void showOtherFun   (String objectName);
    //share with friend
    void share   (String objectName);
}

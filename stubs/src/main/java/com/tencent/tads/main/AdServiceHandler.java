package com.tencent.tads.main;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad SDK (outside code, an ad service): the handler the host gives it.
 */
public interface AdServiceHandler {

    interface LoadingService {
    }

    void shareToWXTimeLine(Activity paramActivity, String paramString1, String paramString2, String paramString3, String paramString4, AdServiceListener paramAdServiceListener);

    void shareToWXFriend(Activity paramActivity, String paramString1, String paramString2, String paramString3, String paramString4, AdServiceListener paramAdServiceListener);

    boolean handleIntentUri(Context paramContext, String paramString);

    String getLoginStatus();

    void showSharePanel(Activity paramActivity, String paramString1, String paramString2, String paramString3, String paramString4, boolean paramBoolean, AdServiceListener paramAdServiceListener);

    void showLoginPanel(Activity paramActivity, String paramString1, String paramString2);

    void scanQRCode(Activity paramActivity, AdServiceListener paramAdServiceListener);

    void resumeActivity(Activity paramActivity);

    void requestPermission(Activity paramActivity, String paramString, AdServiceListener paramAdServiceListener);

    void registerLoginStatusListener(AdServiceListener paramAdServiceListener);

    void pauseActivity(Activity paramActivity);

    void onTadStatusUpdate(String status);

    void hideProgressBar(Activity paramActivity);

    void gotoGooglePlay(Activity paramActivity, String paramString);

    LoadingService generateAdLoadingService();

    String fetchMid(Context paramContext);

    ICommonLPTitleBar customTitleBar(Context paramContext);

    boolean checkPermission(Context paramContext, String paramString);

    String createUriFromVid(String paramString);

    void unregisterLoginStatusListener(AdServiceListener paramAdServiceListener);

    void showProgressBar(Activity paramActivity, AdServiceListener paramAdServiceListener);
}

// Stand-in for the video ad SDK, which is not served: the events it reports.
package com.unity3d.ads.android;

public interface IUnityAdsListener {

    public void onHide();

    public void onShow();

    public void onVideoStarted();

    public void onVideoCompleted(String rewardItemKey, boolean skipped);

    public void onFetchCompleted();

    public void onFetchFailed();
}

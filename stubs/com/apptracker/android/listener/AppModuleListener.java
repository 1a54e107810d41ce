// Stand-in for the ad tracker SDK, which is not served: the module events it reports.
package com.apptracker.android.listener;

public interface AppModuleListener {

    public void onModuleLoaded(String location);

    public void onModuleFailed(String location, String error, boolean isCache);

    public void onModuleClosed(String location);

    public void onModuleClicked(String location);

    public void onModuleCached(String location);

    public void onMediaFinished(boolean viewCompleted);
}

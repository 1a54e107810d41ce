/*
 * Implement it and register with addListener; of these four, PluginWrapper relays only onResume.
 */
package org.cocos2dx.plugin;

import android.content.Intent;

/**
 * Lifecycle events of the host Activity, handed on by PluginWrapper.
 */
public interface PluginListener {

    public void onResume();

    public void onPause();

    public void onDestroy();

    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

/*
 * Base for ad listeners: keeps the PluginLeadBolt that results are reported for, plus a section
 * id.
 */
package org.cocos2dx.plugin;

public class LBAdsListener {
    
    protected static final int kAdsClicked = 100;
    
    protected PluginLeadBolt _sender;
    protected String _sectionId;
    
    public LBAdsListener(PluginLeadBolt sender, String sectionId) {
        this._sender = sender;
        this._sectionId = sectionId;
    }
    
    
}

/*
 * Typed wrapper over an Android Intent that targets ActivityStore and keeps its extras under fixed
 * keys: the store tab to show, whether that tab choice is forced, whether the force-update tab is
 * shown, and a previous-activity string. Each setter writes into the intent returned by intent(),
 * and each getter reads it back, falling back to null, false or -1 when the extra is absent.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

import com.zallerex.littlereader.ui.activities.Store.ActivityStore;

public class IntentStore extends AdvancedIntent {
    final private static String SHOW_TAB = "NeedToSelectTab";
    final private static String PREV_ACTIVITY = "prevousActivity";
    final private static String FORCE = "force";

    final private static String SHOW_FORCE_TAB_UPDATE ="IsShowForceUpdateTab";


    public IntentStore(){
        super();
    }

    protected IntentStore(String  urlRaw){
        super(urlRaw);
    }

    public IntentStore(Intent src){
        super(src);
    }


    @Override
    protected Class getIntentClass() {
        return ActivityStore.class;
    }

    public String getPrevActivity()
    {
        return intent().getStringExtra(PREV_ACTIVITY);

    }

    public void setPrevActivity(String prevousActivity) {
        intent().putExtra(PREV_ACTIVITY, prevousActivity);
    }


    public boolean isShowForceUpdateTab()
    {
        return intent().getBooleanExtra(SHOW_FORCE_TAB_UPDATE, false);

    }

    public void setShowForceUpdateTab(boolean isForce) {
        intent().putExtra(SHOW_FORCE_TAB_UPDATE, isForce);
    }

    public ActivityStore.EStoreTabs getShowTab()
    {
        // An absent tab extra yields -1, which is handed to EStoreTabs.fromInt to map back to an
        // enum.
        return ActivityStore.EStoreTabs.fromInt(intent().getIntExtra(SHOW_TAB, -1 ));

    }

    public void setShowTab(ActivityStore.EStoreTabs tab) {
        // Writes the tab with force false, so a later isForce() reads false.
        setShowTab(tab, false);
    }

    public void setShowTab(ActivityStore.EStoreTabs tab, boolean force) {
        // The tab is stored as its int value, so getShowTab must map it back through fromInt; the
        // force flag is written in the same call so the two extras always change together.
        intent().putExtra(SHOW_TAB, tab.value);
        intent().putExtra(FORCE, force);
    }

    public boolean isForce() {
        return intent().getBooleanExtra(FORCE, false);
    }

    @Override
    public String getAction(){
        return null;
    }

}

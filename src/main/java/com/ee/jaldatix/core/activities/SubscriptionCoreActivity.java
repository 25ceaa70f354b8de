/*
 * Shows the subscription content. onCreate asks the configured layout listener to fill the content
 * layout with TAG_SUBSCRIBER and locks orientation to the value registered for LAYOUT_INDEX.
 * Side-menu clicks reload the content through the same listener, and a back press with one
 * fragment left closes the activity.
 */
package com.ee.jaldatix.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;

public class SubscriptionCoreActivity extends CoreChildActivity {

    /*
     * (non-Javadoc)
     * 
     * @see com.ee.jaldatix.core.CoreChildActivity#onSetup(com.ee.jaldatix.core
     * .CoreSetup)
     */
    @Override
    public boolean onSetup(CoreSetup coreSetup) {

        return super.onSetup(coreSetup);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ee.jaldatix.core.CoreChildActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Core core = Core.getInstance();
        CoreSetup coreSetup = core.getCoreSetup();
        // Called unconditionally, so a layout listener must already be set in CoreSetup.
        coreSetup.getLayoutUpdateListner().onLayoutUpdateListner(this,
                getContentLayout(), CoreConstant.TAG_SUBSCRIBER);

        setRequestedOrientation(coreSetup.getLayoutOrientation(CoreSetup.LAYOUT_INDEX));

    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ee.jaldatix.core.CoreChildActivity#onItemClick(android.widget.AdapterView
     * , android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Core core = Core.getInstance();

        NavMenuDao navDao = (NavMenuDao) parent.getAdapter()
                .getItem(position);
        // Category entries are ignored; any other entry passes its callback tag to the listener,
        // so a store entry tagged "magazine12", for example, replaces the subscription content.
        if (!navDao.getNavigationType().equals(NavMenuDao.NavigationType.SIDE_MENU_CATEGORY))
            core.getCoreSetup().getLayoutUpdateListner()
                    .onLayoutUpdateListner(this, getContentLayout(),
                            navDao.getNavigationCallbackTag());

    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry left, the activity is finished first, so the press leaves the
        // screen instead of only popping that fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        super.onBackPressed();
    }

}

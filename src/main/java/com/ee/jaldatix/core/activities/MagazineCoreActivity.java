/*
 * Hosts the magazine list screen. On creation it asks the shared CoreSetup's layout listener to
 * fill the content container with the fragment named by the starting intent, or with the magazine
 * list, and then sets the orientation from the setup. Drawer clicks go through CoreChildActivity
 * first, and then this class routes them through the same listener by callback tag. Back closes
 * the activity once a single back-stack entry is left.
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

public class MagazineCoreActivity extends CoreChildActivity {

    /**
     * Only delegates to CoreChildActivity and passes its result back unchanged.
     */
    @Override
    public boolean onSetup(CoreSetup coreSetup) {

        return super.onSetup(coreSetup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Core is a process-wide singleton; its CoreSetup supplies both the layout listener and
        // the orientation used below.
        Core core = Core.getInstance();
        CoreSetup coreSetup = core.getCoreSetup();
        // The screen that started this activity may name the content; the magazine list is the
        // default.
        String TAG_CONTENT = getIntent().getStringExtra("CONTENT_TAG");
        if (TAG_CONTENT == null)
            TAG_CONTENT = CoreConstant.TAG_MAGAZINE_FRAGMENT;

        // The listener receives this activity and its content container, so it can place whatever
        // fragment TAG_CONTENT names.
        coreSetup.getLayoutUpdateListner().onLayoutUpdateListner(this,
                getContentLayout(), TAG_CONTENT);

        // The orientation is read from the setup's LAYOUT_INDEX entry.
        setRequestedOrientation(coreSetup.getLayoutOrientation(CoreSetup.LAYOUT_INDEX));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent handles the click first; this override only adds the routing.
        super.onItemClick(parent, view, position, id);
        Core core = Core.getInstance();

        // Every adapter item is taken to be a NavMenuDao, so any other item type makes this cast
        // throw.
        NavMenuDao navDao = (NavMenuDao) parent.getAdapter()
                .getItem(position);
        // Section headers do nothing; every other row hands its callback tag to the listener.
        if (!navDao.getNavigationType().equals(NavMenuDao.NavigationType.SIDE_MENU_CATEGORY))
            core.getCoreSetup().getLayoutUpdateListner()
                    .onLayoutUpdateListner(this, getContentLayout(),
                            navDao.getNavigationCallbackTag());

    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry left, finish() closes the screen; super.onBackPressed still
        // runs afterwards.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        super.onBackPressed();
    }

}

/*
 * Hosts article content in the shared child-activity shell. On creation it asks the configured
 * layout listener to fill the content layout with a tag, which is "article_0" unless the launching
 * intent carries a "CONTENT_TAG" extra. It then locks orientation to the value registered for
 * LAYOUT_INDEX. Side-menu clicks reuse the same listener with the clicked entry's tag, and a back
 * press with one fragment left closes the activity.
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

public class ArticleCoreActivity extends CoreChildActivity {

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
        // A notification launch can name the content to open; an extra of "magazine7", for
        // example, replaces the default so the listener receives "magazine7".
        String TAG_NOTIFICATION = getIntent().getStringExtra("CONTENT_TAG");
        String TAG_CONTENT = "article_0";

        if (TAG_NOTIFICATION != null)
            TAG_CONTENT = TAG_NOTIFICATION;
        // The listener is only called when the left menu is enabled; otherwise the content layout
        // is left as the shell built it.
        if (CoreConstant.ShowLeftMenu) {
            coreSetup.getLayoutUpdateListner().onLayoutUpdateListner(this,
                    getContentLayout(), TAG_CONTENT);
        }
        // setLayout must have been called for LAYOUT_INDEX beforehand, because this lookup reads
        // the stored entry directly.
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
        // Category entries swap no content; every other entry hands its callback tag to the layout
        // listener.
        if (!navDao.getNavigationType().equals(NavMenuDao.NavigationType.SIDE_MENU_CATEGORY))
            core.getCoreSetup().getLayoutUpdateListner()
                    .onLayoutUpdateListner(this, getContentLayout(),
                            navDao.getNavigationCallbackTag());

    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry left, the activity is finished, so the press leaves the screen
        // rather than only popping that fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        super.onBackPressed();
    }

}

/*
 * Shows the login content and builds side-menu entries for the stores saved on the device.
 * onCreate first has the layout listener fill the content layout with TAG_LOGIN and locks
 * orientation to LAYOUT_INDEX's setting. It then reads the stores through the application context
 * held by CoreSetup, appends one side-menu entry per store to the navigation controller and
 * refreshes its adapter. Menu clicks and back presses are handled as in the other child
 * activities.
 */
package com.ee.jaldatix.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.utility.FileUtility;

import java.util.List;

public class LoginCoreActivity extends CoreChildActivity {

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
        // Called unconditionally, so a layout listener must already be set in CoreSetup before
        // this activity starts.
        coreSetup.getLayoutUpdateListner().onLayoutUpdateListner(this,
                getContentLayout(), CoreConstant.TAG_LOGIN);

        setRequestedOrientation(coreSetup.getLayoutOrientation(CoreSetup.LAYOUT_INDEX));

        // Requires setAppContext to have been called; a null or empty list leaves the menu as it
        // is.
        List<StoreDto> storeList = FileUtility.getStores(Core.getInstance().getCoreSetup()
                .getAppContext());
        if (storeList != null && storeList.size() > 0) {

            // The drawer flag lives in the shared CoreSetup, so once entries are added, a
            // recreated activity does not append them again.
            if (!Core.getInstance().getCoreSetup().isValuesSetForDrawer()) {
                for (int i = 0; i < storeList.size(); i++) {
                    NavMenuDao navDaoItem = new NavMenuDao(ArticleCoreActivity.class);
                    navDaoItem.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU);
                    navDaoItem.setTitle(storeList.get(i).storeTitle);
                    // Each entry opens ArticleCoreActivity; stores with ids 12 and 15 yield tags
                    // "magazine12" and "magazine15" with subtypes 0 and 1.
                    navDaoItem.setNavigationCallbackTag("magazine" + storeList.get(i).storeId);
                    navDaoItem.setSubType(i);
                    Core.getInstance().getNavController().getNavigationOptions().add(navDaoItem);
                    Core.getInstance().getCoreSetup().setValuesForDrawer(true);
                }
            }
            // Any exception while refreshing the menu is printed and caught, so the login screen
            // still opens.
            try {

                Core.getInstance().getNavController().refreshAdapter();
                Core.getInstance().getNavController().getAdapter().notifyDataSetChanged();
                Core.getInstance().getNavController().setMenuAdapter();

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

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
        if (!navDao.getNavigationType().equals(NavMenuDao.NavigationType.SIDE_MENU_CATEGORY))
            core.getCoreSetup().getLayoutUpdateListner()
                    .onLayoutUpdateListner(this, getContentLayout(),
                            navDao.getNavigationCallbackTag());

    }

    @Override
    public void onBackPressed() {
        // With a single entry left, finishing first makes the press leave the activity; super
        // still runs afterwards.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        super.onBackPressed();
    }

}

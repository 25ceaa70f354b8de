/*
 * Fills a navigation drawer list with a general section, an article section built from the article
 * categories, and one header for each magazine category. loadMenuItems keeps the context and the
 * caller's list in fields. If no categories are cached, it first loads the article filters and
 * builds the menu from onMagazineFilterLoaded; otherwise it builds the menu at once. Entries are
 * added to the caller's list in place, so they appear only after loadMenu has run.
 */
package com.jaldatix.storyboard3.listener;

import android.content.Context;

import com.ee.jaldatix.core.activities.ArticleCoreActivity;
import com.ee.jaldatix.core.activities.GeneralCoreActivity;
import com.ee.jaldatix.core.activities.MagazineCoreActivity;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineFilter;
import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.manager.navigation.OnLoadNavMenusListner;
import com.jaldatix.storyboard3.R;

import java.util.ArrayList;
import java.util.List;

public class OnLoadNavigationMenuListener implements OnLoadNavMenusListner,
        MagazineFilter.OnMagazineFilterLoadedListener {
    private Context ctx;
    private ArrayList<NavMenuDao> navmenu;

    @Override
    public void loadMenuItems(Context context, ArrayList<NavMenuDao> navMenuList) {
        ctx = context;
        navmenu = navMenuList;

        // An empty array, or a blank first entry, counts as categories not yet loaded.
        if (CoreConstant.categories.length == 0 || CoreConstant.categories[0].isEmpty()) {
            MagazineFilter.startLoadingFilters(MagazineFilter.CategoryType.ARTICLE, this);
        } else {
            loadMenu();
        }
    }

    private void loadMenu() {
        // An entry's position in mainCategories picks its section: 0 is general, 1 is articles,
        // and any position from 2 on becomes a magazine header tagged "magazine" with no child
        // rows.
        String[] mainCategories = ctx.getResources().getStringArray(R.array.nav_drawer_main_Categories);
        String[] generalMenu = ctx.getResources().getStringArray(R.array.nav_drawer_general_Categories);
        String[] articleMenu = CoreConstant.categories;
        for (int i = 0; i < mainCategories.length; i++) {
            if (i == 0) {
                NavMenuDao navDao = new NavMenuDao(GeneralCoreActivity.class);
                navDao.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU_CATEGORY);
                // A blank title drops the general section's header, but its items are still added.
                if(!mainCategories[i].isEmpty())
                {
                    navDao.setTitle(mainCategories[i]);
                    navmenu.add(navDao);
                }

                for (int j = 0; j < generalMenu.length; j++) {
                    Boolean add_me=true;
                    NavMenuDao navDaoItem = new NavMenuDao(GeneralCoreActivity.class);
                    navDaoItem.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU);
                    navDaoItem.setTitle(generalMenu[j]);
                    // Subtype and tag both come from the item's index in generalMenu, so the tags
                    // depend on the order of the array resource: 0 gets my_favourites, 1
                    // subscriber, 2 settings, and later entries get no tag.
                    navDaoItem.setSubType(j);
                    switch (j) {
                        case 0:
                            navDaoItem.setNavigationCallbackTag("my_favourites");
                            break;
                        case 1:
                            navDaoItem.setNavigationCallbackTag("subscriber");
                            // The login entry is left out when disabled in the side menu
                            if(CoreConstant. LeftMenuDisableLoginAndSettings)
                            {
                                add_me=false;
                            }
                            break;
                        case 2:
                            navDaoItem.setNavigationCallbackTag("settings");
                            break;
                        default:
                            break;
                    }
                    if(add_me)
                {
                    navmenu.add(navDaoItem);
                }
                }
            } else  if (i == 1) {
                // When articles are disabled, the whole section is skipped, header included.
                if(!CoreConstant.DisableArticles)
                {
                    NavMenuDao navDao = new NavMenuDao(ArticleCoreActivity.class);
                    navDao.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU_CATEGORY);
                    navDao.setTitle(mainCategories[i]);
                    navmenu.add(navDao);
                    for (int j = 0; j < articleMenu.length; j++) {
                        NavMenuDao navDaoItem = new NavMenuDao(ArticleCoreActivity.class);
                        navDaoItem.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU);
                        navDaoItem.setTitle(articleMenu[j]);
                        navDaoItem.setSubType(j);
                        // For example, categories {"News","Sport"} give "article#News_0" and
                        // "article#Sport_1"; the index keeps tags distinct even when two
                        // categories share a name.
                        navDaoItem.setNavigationCallbackTag("article" + "#" + articleMenu[j] + "_" + j);
                        navmenu.add(navDaoItem);
                    }
                }
            } else {
                NavMenuDao navDao = new NavMenuDao(MagazineCoreActivity.class);
                navDao.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU_CATEGORY);
                navDao.setTitle(mainCategories[i]);
                navDao.setNavigationCallbackTag("magazine");
                navmenu.add(navDao);
            }
        }
    }

    @Override
    public void onMagazineFilterLoaded(List<MagazineFilterDto> filters) {
        // The filters are handed to MagazineFilter.setCategories before loadMenu reads
        // CoreConstant.categories. ctx and navmenu still hold the values from the earlier
        // loadMenuItems call.
        MagazineFilter.setCategories(filters);
        loadMenu();
    }
}

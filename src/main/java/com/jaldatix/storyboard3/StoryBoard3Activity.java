package com.jaldatix.storyboard3;

import android.os.Bundle;
import android.util.Log;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.activities.ArticleCoreActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.jaldatix.storyboard3.constants.SB3Constants;
import com.jaldatix.storyboard3.listener.OnLayoutUpdateListener;
import com.jaldatix.storyboard3.listener.OnLoadNavigationMenuListener;

import java.io.File;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class StoryBoard3Activity extends ArticleCoreActivity  {

	@Override
    public boolean onSetup(CoreSetup setup){
		super.onSetup(setup);
	    setup.setStotryboardType("SB3");
	    TagManagerUtil.pushStoryBoard(this, "storyBoard3");
	    setup.setLayoutUpdateListner(new OnLayoutUpdateListener());
	    setup.setOnLoadNavMenusListner(new OnLoadNavigationMenuListener());
	    return false;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration only happens when online. parseInt throws NumberFormatException if the push
		// app ID is not numeric.
		if (InternetUtility.isInternetAvailable(this)) {

			// registers the device at the store
			registerDeviceToStore(CoreApiConstants.getDeviceRegistrationUrl(
					this,
					Integer.parseInt(Core.getInstance().getCoreSetup()
							.getPushNotificationAppID()),
							CommonUtility.getDeviceInfo()));
		}

		// moves magazines from the old folder to the current magazine folder
		String sourcefolder = SB3Constants.MAGAZINE_FOLDER;
		String targetfolder = CoreConstant.getMagazineFolder();
		Log.d("SB3","fldr " + targetfolder);
		File sourceDir = new File(sourcefolder);
		File targetDir = new File(targetfolder);
		targetDir.mkdirs();

		// Files are moved only when the old folder exists; the new one is made above. Each child
		// is moved with renameTo. If renameTo returns false, that file stays in the source folder and
		// nothing is logged.
		if (sourceDir.exists() && sourceDir.isDirectory() && targetDir.exists() && targetDir.isDirectory()) {
			String[] children = sourceDir.list();
			for (int i = 0; i < children.length; i++) {

				File sourceFile = new File(sourcefolder, children[i]);
				File targetFile = new File(targetfolder, children[i]);

				if (sourceFile.renameTo(targetFile)) {
					Log.v("FILES", "Move file successful.");
				}

			}
		}
	}

}

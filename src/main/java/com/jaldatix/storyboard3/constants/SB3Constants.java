/*
 * Builds the app's storage paths once, when the class is first loaded: a folder under external
 * storage named after the core's current app, and a "magazines" folder inside it.
 */
package com.jaldatix.storyboard3.constants;

import android.os.Environment;

import com.ee.jaldatix.core.Core;

import java.io.File;

public class SB3Constants {
	

	public static final String JALDATIX_CORE_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator
			+ Core.getInstance().getCoreSetup() .getCurrentAppName() + File.separator;
	
	public static final String MAGAZINE_FOLDER = JALDATIX_CORE_DIRECTORY + "magazines" + "/";
	
	
}

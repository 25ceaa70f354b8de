package com.jaldatix.storyboard3.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Launches the entry activity named by the system property start.activity (default: the
 * manifest's launcher) under Robolectric, lets it load, prints the visible text of the screen and,
 * with native graphics, writes a picture of it to target/screenshots. Run by {@link Start}; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

	@Test
	public void show() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String name = System.getProperty("start.activity", "");
		Intent intent = name.isEmpty() ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(context, "com.jaldatix.storyboard3." + name);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		Host.settle(8000);
		// an entry that hands on at once (LoginActivity, the first of the bottom tabs) shows the screen it opens
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			Host.settle(8000);
		}

		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + type.getSimpleName() + " ===");
		System.out.print(Host.visibleText(root));
		if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screenshots/" + type.getSimpleName() + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture: " + file.getAbsolutePath());
		}
	}
}

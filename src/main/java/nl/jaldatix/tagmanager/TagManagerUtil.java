package nl.jaldatix.tagmanager;

import android.content.Context;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldatix.storyboard3.StoryBoard3Application;

/**
 * The app's usage events (screens, buttons, the storyboard in use), sent to Google Analytics
 * through the tracker that StoryBoard3Application sets up. Nothing is sent while analytics is not
 * enabled in the CoreSetup, has no id, or no context is given.
 */
public class TagManagerUtil {

    public static void pushScreen(Context context, String screenKey, String title) {
        Tracker t = getTracker(context);
        if (t != null) {
            t.setScreenName(screenKey);
            t.setTitle(title);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void pushButton(Context context, String buttonKey, String label) {
        Tracker t = getTracker(context);
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory("button").setAction(buttonKey).setLabel(label).build());
        }
    }

    /**
     * Sends which storyboard (app layout) the app runs.
     */
    public static void pushStoryBoard(Context context, String storyBoard) {
        Tracker t = getTracker(context);
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory("storyboard").setAction(storyBoard).build());
        }
    }

    private static Tracker getTracker(Context context) {
        CoreSetup setup = Core.getInstance().getCoreSetup();
        String id = setup.getGoogleAnalyticID();
        if (context == null || !setup.isGoogleAnalyticsEnable() || id == null || id.isEmpty()
                || !(context.getApplicationContext() instanceof StoryBoard3Application)) {
            return null;
        }
        return ((StoryBoard3Application) context.getApplicationContext()).getTracker();
    }
}

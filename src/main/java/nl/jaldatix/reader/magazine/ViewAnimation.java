/*
 * Starts a module's entrance animation on its view, or hides it at once when it should not animate
 * yet. Type 16 modules are forced into a fade-only animation; other modules with a move type slide
 * in from an edge of the overlay while fading from transparent to opaque. Offsets come from the
 * overlay's current size, so the overlay must already be laid out.
 */
package nl.jaldatix.reader.magazine;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import nl.jaldatix.reader.views.OverlayView;

public class ViewAnimation {
    
    public static void createAnimation(Module theModule, View theView, Boolean startAnim, OverlayView overlayView){
        theView.setVisibility(View.VISIBLE);
        // All offsets default to zero, so animation types without a move just fade in place.
        int move_from_x = 0, move_to_x = 0, move_from_y = 0, move_to_y = 0; // 'startvalues'
        float fade_from = 0, fade_to = 1;
        int duration = theModule.Animation.Duration;
        boolean animateAll = true;
        // Type 16 overrides the module settings: movement off, animation forced on, fading from
        // 0.4 to 0 over 1500 ms.
        if (theModule.ModuleType == 16) {
        	fade_from = 0.4f;
        	theView.setAlpha(fade_from);
        	fade_to = 0;
        	animateAll = false;
        	duration = 1500;
        	startAnim = true;
        }
        // An animation runs when requested or when the module has a start interval of zero or
        // more; that interval is also used as the start delay below.
        if(startAnim || theModule.Animation.StartInterval > -1){
            int maxW = overlayView.getWidth();
            int maxH = overlayView.getHeight();
            
            
            switch (theModule.Animation.AnimationType) {
	            case 2:
	            case 3:
	                Log.d("ANIMATION", "MOVE");
	                // position the animated object starts moving from
	                switch (theModule.Animation.Position) {
		                case 0: // NONE
		                	Log.d("ANIMATION", "from NONE!");
		                	break;
		                case 1: // RIGHT
		                	// Example: with an overlay 1024 px wide the view starts 1024 px right
		                	// of its laid-out place and slides back to offset 0.
		                	move_from_x = maxW;
		                	Log.d("ANIMATION", " - from Right " + move_from_x + " to " + move_to_x);
		                	break;
		                case 2: // LEFT
		                	// Left uses the module's own width, so the view starts just past the
		                	// left edge of its place.
		                	move_from_x = -theModule.Width;
		                	Log.d("ANIMATION", " -" + maxW + " from Left " + move_from_x + " to " + move_to_x);
		                	break;
		                case 3: // TOP
		                	move_from_y = -maxH;
		                	Log.d("ANIMATION", " - from Top " + move_from_y + " to " + move_to_y);
		                	break;
		                case 4: // BOTTOM
		                	move_from_y = maxH;
		                	Log.d("ANIMATION", " - from Bottom " + move_from_y + " to " + move_to_y);
		                	break;                    
	            	}
	                break;
	            default:
	                break;
            }
	                
            AnimatorSet animset = new AnimatorSet();
            if(animateAll) { // move and fade together
            	animset.playTogether(
                    ObjectAnimator.ofFloat(theView, "translationX", move_from_x, move_to_x),
                    ObjectAnimator.ofFloat(theView, "translationY", move_from_y, move_to_y),
                    ObjectAnimator.ofFloat(theView, "Alpha", fade_from, fade_to)); // fade
            } else {  // fade only
           		animset.playTogether(
           				ObjectAnimator.ofFloat(theView, "Alpha", fade_from, fade_to));	
            }
            animset.setDuration(duration);
            animset.setStartDelay(theModule.Animation.StartInterval);
            animset.start();
        } else { // no animation
            // A zero-length alpha animation from 1 to 0 with fill after leaves the view fully
            // transparent while its visibility stays VISIBLE.
            AlphaAnimation hideAnimation = new AlphaAnimation(1, 0); //Set Alpha animation
            hideAnimation.setDuration(0); // Make animation instant
            hideAnimation.setFillBefore(true);
            hideAnimation.setFillAfter(true);
            hideAnimation.setStartOffset(0);
            hideAnimation.setRepeatCount(0);
            theView.setAnimation(hideAnimation); // make module invisible (animation plays nothing) 
       }
        
    }
}

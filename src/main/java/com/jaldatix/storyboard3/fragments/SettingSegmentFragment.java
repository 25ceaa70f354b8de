/*
 * Shows a dialog with a three-way segmented control that swaps the settings, help and contact
 * screens into a child container, and it opens on settings. Picking a segment calls
 * onCheckedChanged, which goes through replaceFragment. The close button refreshes the navigation
 * menu, then closes either the dialog or its activity depending on the device type, and finally
 * tells the article update listener.
 */
package com.jaldatix.storyboard3.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.fragments.ContactFragment;
import com.ee.jaldatix.core.fragments.HelpFragment;
import com.ee.jaldatix.core.fragments.SettingFragment;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.views.SegmentedGroup;
import com.jaldatix.storyboard3.R;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class SettingSegmentFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    SegmentedGroup segmentText;
    private Button settingBtn, helpBtn, contactBtn;
    FragmentManager fragmentManager;
    /**
     * Both fields are overwritten on every replaceFragment call, so they only ever hold the
     * manager and transaction from the last swap.
     */
    FragmentTransaction fragmentTransaction;
    private ImageView closeImgBtn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A stray tap outside cannot close the dialog, so it skips none of the menu refresh and
        // listener steps that the close button runs.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View segmentView = inflater.inflate(R.layout.segment_controller, container, false);
        segmentText = (SegmentedGroup) segmentView.findViewById(R.id.segment_text);
        segmentText.setOnCheckedChangeListener(this);
        settingBtn = (RadioButton) segmentView.findViewById(R.id.setting_btn);
        helpBtn = (RadioButton) segmentView.findViewById(R.id.help_btn);
        contactBtn = (RadioButton) segmentView.findViewById(R.id.contact_btn);
        closeImgBtn = (ImageView) segmentView.findViewById(R.id.close_btn);
        // All three flags are true, so no segment is marked inactive when the group redraws its
        // background.
        Boolean[] activebuttons={true,true,true};
        segmentText.notifyActiveItems(activebuttons);
        segmentText.updateBackground();
        // Settings is loaded directly rather than through a checked-change event, so the container
        // is filled as soon as the view is built.
        replaceFragment(new SettingFragment(), false);
        closeImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure in the navigation controller only prints a stack trace, and the dialog
                // still closes.
                try {
                    Core.getInstance().getNavController().refreshAdapter();
                    Core.getInstance().getNavController().getAdapter().notifyDataSetChanged();
                    Core.getInstance().getNavController().setMenuAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On a tablet the fragment is a dialog over its caller, so only the dialog goes;
                // on a phone it fills its own activity, which is finished instead.
                if (CommonUtility.isTablet(getActivity())) {

                    getDialog().dismiss();

                } else {
                    getActivity().finish();
                }

                Core core = Core.getInstance();
                CoreSetup setup = core.getCoreSetup();

                // This runs after the dismiss or finish; the listener is optional and always gets
                // true.
                if (setup.getmArticleUpdateListner() != null) {
                    setup.getmArticleUpdateListner().onArticleUpdateListner(true);
                }

            }
        });


        // Push screen name to TagManager
        TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(),
                "settingspopupScreen", "Settings Popup");

        return segmentView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only events from the segmented group are handled, and an id that matches no button
        // leaves the current screen in place.
        if (group == segmentText) {
            if (checkedId == R.id.setting_btn) {
                replaceFragment(new SettingFragment(), false);
            } else if (checkedId == R.id.help_btn) {
                replaceFragment(new HelpFragment(), false);
            } else if (checkedId == R.id.contact_btn) {
                replaceFragment(new ContactFragment(), false);
            }
        }
    }

    /**
     * Puts the given fragment in the segment container using the child manager, so each screen
     * lives inside this dialog. Every caller here passes false, so Back never steps between
     * segments.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack) {

        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.segment_container_framelayout, fragment);
        fragmentTransaction.commit();
        // Running the pending transactions right after commit makes the swap finish before this
        // method returns, not on a later pass of the main loop.
        getChildFragmentManager().executePendingTransactions();
    }
}

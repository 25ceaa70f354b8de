/*
 * Shows the edition category filters as a list of checkable rows in a title-less dialog and stores
 * the user's choice. The saved selection is loaded into selectedIds when the view is built. The
 * checkbox and row listeners change that list in memory, and only the OK button writes it back
 * through MagazineFilter. After saving, a MagazineFragment held in currentFragment is asked to
 * reload. The screen then closes: as a dialog on tablets, or by finishing the host activity on
 * phones.
 */
package com.jaldatix.storyboard3.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.dto.magazine.MagazineFilter;
import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.utility.CommonUtility;

import java.util.List;

public class CategoryfilterSegmentFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// This is called here, before the dialog gets any content, because Android accepts window
		// feature requests only before the content view is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Touches outside do not close the dialog, so the OK button's listener is the path that
		// saves the selection.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Set by the caller. When it is null or not a MagazineFragment, the OK button saves without
	 * asking for a reload.
	 */
	public Fragment currentFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.segment_categoryfilters, container, false);
		final Context ctx = Core.getInstance().getCoreSetup().getAppContext();
		// Working copy shared by all row listeners. It changes only in memory until OK persists
		// it.
		selectedIds = MagazineFilter.getSelectedFilters(ctx);
		
		final LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.categoryfilterLL);
		final TextView closeButton = (TextView)rootView.findViewById(R.id.okbutton);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saved before reloadDataFromPopup is called, so the stored filters already match
				// the checkboxes when the reload runs.
				MagazineFilter.saveSelectedFilters(ctx, selectedIds);
				if (currentFragment instanceof MagazineFragment){
				((MagazineFragment)currentFragment).reloadDataFromPopup();
				}
				

				// On tablets the fragment is a dialog and is dismissed. Otherwise it fills its own
				// activity, which is finished.
				if (CommonUtility.isTablet(getActivity())) {
					getDialog().dismiss();
				} else {
					getActivity().finish();
				}	
					
			}
			
			
		});

        List<MagazineFilterDto> filters = MagazineFilter.getFilters(ctx, MagazineFilter.CategoryType.EDITION);
		// These two parameter objects are reused for every row: the text stretches across the full
		// width from the left, and the checkbox sits on the right.
		RelativeLayout.LayoutParams tvRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		tvRL.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		RelativeLayout.LayoutParams checkBoxRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		checkBoxRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		Resources res = getResources();
		float textSize = res.getDimension(R.dimen.categoryfilter_textsize);
		int textColor = res.getColor(R.color.categoryfilter_textcolor);
		int lineColor = res.getColor(R.color.base_color);
		int textPadding = (int)res.getDimension(R.dimen.categoryfilter_padding);
		
		int amount = filters.size();
		for (int i = 0; i < amount; i++) {
			final MagazineFilterDto filter = filters.get(i);
			final RelativeLayout row = new RelativeLayout(ctx);
			
			final TextView theText = new TextView(ctx);
			// The separator below is placed under this id.
			theText.setId(android.R.id.text1);
			theText.setText(filter.Name);
			theText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			theText.setTextColor(textColor);
			theText.setPadding(textPadding, textPadding, textPadding, textPadding);

			final CheckBox theCB = new CheckBox(ctx);
			theCB.setGravity(Gravity.CENTER_VERTICAL);
			theCB.setText("");
			Drawable checkboxDrawable = ResourcesCompat.getDrawable(res, R.drawable.custom_checkbox, null);
			theCB.setButtonDrawable(checkboxDrawable);
			theCB.setPadding(textPadding, textPadding, textPadding, textPadding);
			theCB.setChecked(selectedIds.contains(filter.Id));
			theCB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean checked = ((CheckBox) v).isChecked();
					if (checked) {
						selectedIds.add(filter.Id);
					} else {
						// Integer.valueOf makes this remove the element equal to the id. A plain
						// int would be taken as a list index and remove the wrong entry or throw.
						selectedIds.remove(Integer.valueOf(filter.Id));
					}
				}
			});

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row flips the box. setChecked does not fire the
					// checkbox's click listener, so the list is updated here as well.
					boolean checked = !theCB.isChecked();
					theCB.setChecked(checked);
						if (checked) {

							selectedIds.add(filter.Id);
						} else {
							selectedIds.remove(Integer.valueOf(filter.Id));
						}						
					}
			});
			row.addView(theText, tvRL);
			row.addView(theCB, checkBoxRL);

			View theLineView = new View(ctx);
			theLineView.setBackgroundColor(lineColor);
			// A line one pixel high that spans the row under the text.
			RelativeLayout.LayoutParams lineRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			lineRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lineRL.addRule(RelativeLayout.BELOW, theText.getId());
			
			row.addView(theLineView, lineRL);
			
			mainLayout.addView(row);
		}
		
		return rootView;
	}
	/**
	 * Edition filter ids currently ticked. Filled in onCreateView and read by the OK button.
	 */
	private List<Integer> selectedIds;
}

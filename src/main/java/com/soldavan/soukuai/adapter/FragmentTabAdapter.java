/*
 * Tab index i means both the i-th RadioButton found by a depth-first walk of the group and the
 * i-th fragment in the list. Each fragment is added under the tag prefix plus its index. The
 * constructor commits one transaction that drops stray fragments, detaches all but initialTab and
 * shows that tab, then checks the initial button with the listener off. After that,
 * onCheckedChanged maps the checked id back to an index, swaps fragments in one transaction,
 * records currentTab and then calls the extra listener.
 */
package com.soldavan.soukuai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.soldavan.soukuai.widget.NestRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the tab buttons of a NestRadioGroup to fragments in one container. Only the shown
 * fragment is attached; the others are detached, so each tab switch runs the shown fragment's
 * onCreateView and onResume again.
 */
public class FragmentTabAdapter implements NestRadioGroup.OnCheckedChangeListener {
	/**
	 * A tag is the prefix plus the slot index, for example slot 2 gives FragmentTabAdapter_tab2.
	 * findFragmentByTag relies on this to find a fragment left in the same slot.
	 */
	private static final String TAG_PREFIX = "FragmentTabAdapter_tab";

	private List<Fragment> fragments;
	private NestRadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * An index into fragments. It changes only after a switch that passed the range check, so an
	 * unknown button leaves it alone.
	 */
	private int currentTab;
	/** tab buttons in layout order, nested ones included */
	private List<RadioButton> tabButtons = new ArrayList<RadioButton>();
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, NestRadioGroup rgs, int initialTab) {
		this.fragmentActivity = fragmentActivity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.rgs = rgs;
		this.currentTab = initialTab;
		collectTabButtons(rgs);

		// No executePendingTransactions here: MainActivity may build an adapter from a
		// fragment's onResume, while the FragmentManager is still moving fragments.
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			// an instance left by an older adapter (or restored state) in this slot
			Fragment old = fm.findFragmentByTag(tag(i));
			// contains compares with equals, so a fragment already in this list keeps its place
			// and is handled by the detach loop and showTab instead.
			if (old != null && !fragments.contains(old)) {
				ft.remove(old);
			}
		}
		for (int i = 0; i < fragments.size(); i++) {
			if (i != initialTab && fragments.get(i).isAdded()) {
				ft.detach(fragments.get(i));
			}
		}
		showTab(ft, initialTab);
		ft.commitAllowingStateLoss();

		// Put the group on the initial tab without letting an older adapter react to it.
		rgs.setOnCheckedChangeListener(null);
		// initialTab must be a valid button index. An index past the collected buttons throws
		// here.
		int buttonId = tabButtons.get(initialTab).getId();
		if (rgs.getCheckedRadioButtonId() != buttonId) {
			rgs.check(buttonId);
		}
		rgs.setOnCheckedChangeListener(this);
	}

	/**
	 * Depth-first, children in layout order. A group holding A, then a row holding B and C, then D
	 * gives 0 A, 1 B, 2 C, 3 D.
	 */
	private void collectTabButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				tabButtons.add((RadioButton) child);
			} else if (child instanceof ViewGroup) {
				collectTabButtons((ViewGroup) child);
			}
		}
	}

	private static String tag(int index) {
		return TAG_PREFIX + index;
	}

	/**
	 * A detached fragment is reattached so its view is rebuilt. One never added is added under its
	 * slot tag. One already attached needs nothing.
	 */
	private void showTab(FragmentTransaction ft, int index) {
		Fragment fragment = fragments.get(index);
		if (fragment.isDetached()) {
			ft.attach(fragment);
		} else if (!fragment.isAdded()) {
			ft.add(fragmentContentId, fragment, tag(index));
		}
	}

	@Override
	public void onCheckedChanged(NestRadioGroup group, int checkedId) {
		int index = -1;
		for (int i = 0; i < tabButtons.size(); i++) {
			if (tabButtons.get(i).getId() == checkedId) {
				index = i;
				break;
			}
		}
		// An id not among the buttons gives -1. A button at or past fragments.size() has no
		// fragment. Both cases return before currentTab or the listener is touched.
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		// run pending adds first so isAdded/isDetached tell the real state
		fm.executePendingTransactions();
		FragmentTransaction ft = fm.beginTransaction();
		// detach the others before the shown one resumes
		for (int i = 0; i < fragments.size(); i++) {
			if (i != index && fragments.get(i).isAdded()) {
				ft.detach(fragments.get(i));
			}
		}
		showTab(ft, index);
		currentTab = index;
		ft.commitAllowingStateLoss();
		// Runs the switch now, so the extra listener below already sees the new fragment attached.
		fm.executePendingTransactions();

		if (onRgsExtraCheckedChangedListener != null) {
			onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, index);
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * Called after a tab switch, with the index of the checked tab button.
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(NestRadioGroup radioGroup, int checkedId, int index);
	}
}

/*
 * Keeps one RadioButton checked across a nested view tree. Hierarchy listeners on this layout and
 * on every nested layout call track for each added view, which attaches childListener to buttons.
 * childListener and check() both uncheck the previous button and record the new id through
 * setCheckedId, which informs the listener. protectFromCheckedChange is raised while the group
 * itself flips a button, so childListener ignores those events.
 */
package com.soldavan.soukuai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit inside nested layouts. Exactly one button stays
 * checked; the listener hears clicks, check(id) and a button's setChecked(true).
 */
public class NestRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(NestRadioGroup group, int checkedId);
	}

	private int checkedId = View.NO_ID;
	private boolean protectFromCheckedChange;
	private OnCheckedChangeListener onCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (protectFromCheckedChange) {
				return;
			}
			if (isChecked) {
				if (checkedId != View.NO_ID && checkedId != buttonView.getId()) {
					setCheckedStateForView(checkedId, false);
				}
				setCheckedId(buttonView.getId());
			} else if (buttonView.getId() == checkedId) {
				// A button unchecked from outside clears the record without telling the listener.
				checkedId = View.NO_ID;
			}
		}
	};

	private final OnHierarchyChangeListener hierarchyListener = new OnHierarchyChangeListener() {
		@Override
		public void onChildViewAdded(View parent, View child) {
			track(child);
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	};

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnHierarchyChangeListener(hierarchyListener);
	}

	/** Hooks every RadioButton in the subtree and watches nested layouts for later additions. */
	private void track(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			// Buttons need an id because the group records and finds them by id only.
			if (button.getId() == View.NO_ID) {
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(childListener);
			if (button.isChecked()) {
				// A button that arrives already checked, such as one checked in XML, takes over
				// from the earlier checked one.
				if (checkedId != View.NO_ID && checkedId != button.getId()) {
					setCheckedStateForView(checkedId, false);
				}
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Replaces any hierarchy listener the nested layout had, so that children added to it
			// later are tracked too.
			group.setOnHierarchyChangeListener(hierarchyListener);
			for (int i = 0; i < group.getChildCount(); i++) {
				track(group.getChildAt(i));
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	/** Checks the button with this id and always reports it, even when it was already checked. */
	public void check(int id) {
		// check(View.NO_ID) unchecks the current button and reports NO_ID.
		if (checkedId != View.NO_ID && checkedId != id) {
			setCheckedStateForView(checkedId, false);
		}
		if (id != View.NO_ID) {
			setCheckedStateForView(id, true);
		}
		setCheckedId(id);
	}

	public int getCheckedRadioButtonId() {
		return checkedId;
	}

	private void setCheckedId(int id) {
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		View view = findViewById(viewId);
		if (view instanceof RadioButton) {
			// Without this flag the setChecked call would re-enter childListener, and a check
			// would be reported twice.
			protectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			protectFromCheckedChange = false;
		}
	}
}

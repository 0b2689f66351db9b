/*
 * A LinearLayout that answers and forwards the Checkable calls to one of its direct children,
 * found once after inflation, so a row can show a checked state that a child widget holds.
 */
package com.qualatec.securitypay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private Checkable _checkable;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	@Override
	public boolean isChecked() {
		if (_checkable != null) {
			return _checkable.isChecked();
		} else {
			return false;
		}
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		/*
		 * Check if any one of the view elements is an instance of checkable.
		 */
		int count = this.getChildCount();

		// Only direct children are scanned, and if several are Checkable the last one wins; with
		// none, isChecked stays false and the other calls do nothing.
		for (int i = 0; i < count; i++) {
			View v = this.getChildAt(i);
			if (v instanceof Checkable) {
				_checkable = (Checkable) v;
			}
		}

	}

	@Override
	public void setChecked(boolean checked) {
		if (_checkable != null) {
			_checkable.setChecked(checked);
		}
	}

	@Override
	public void toggle() {
		if (_checkable != null) {
			_checkable.toggle();
		}
	}
}

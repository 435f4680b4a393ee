/*
 * Builds one settings row by inflating setting_item into this RelativeLayout and keeping
 * references to its title, value text, switch and arrow. bind chooses between a value-with-arrow
 * row and a switch row. The remaining methods pass the check state and listener straight to the
 * switch. initViews runs in the constructor, so the child references are set before any other
 * method is called.
 */
package com.jaldaza.shotclock.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jaldaza.shotclock.R;

public class SettingItem extends RelativeLayout {

	private TextView title, value;
	private Switch toggle;
	private View arrow;

	public SettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// With attachToRoot true, inflate adds the layout's views as children and returns this row
		// itself.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.setting_item, this, true);

		int sixteenDp = getResources().getDimensionPixelSize(R.dimen.generic_16dp);
		// Applied after super has read the attributes, so it replaces any padding given in XML.
		setPadding(sixteenDp, sixteenDp, sixteenDp, sixteenDp);
		setBackgroundResource(R.drawable.ripple);

		title = v.findViewById(R.id.tv_title);
		value = v.findViewById(R.id.tv_value);
		toggle = v.findViewById(R.id.s_switch);
		arrow = v.findViewById(R.id.iv_arrow);
	}

	/**
	 * Binds the views and hides not needed ones
	 *
	 * @param name  setting's name
	 * @param value value displayed for the setting, or null to display a toggle
	 */
	public void bind(String name, String value) {
		this.title.setText(name);

		// In switch mode the previous value text stays in place, only hidden.
		if (value == null) {
			this.value.setVisibility(GONE);
			this.toggle.setVisibility(VISIBLE);
			this.arrow.setVisibility(GONE);
		} else {
			this.value.setVisibility(VISIBLE);
			this.toggle.setVisibility(GONE);
			this.arrow.setVisibility(VISIBLE);
			this.value.setText(value);
		}
	}

	public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
		toggle.setOnCheckedChangeListener(listener);
	}

	/**
	 * CompoundButton invokes the listener when the state actually changes, so calling this after
	 * setCheckListener fires that callback.
	 */
	public void setChecked(boolean checked) {
		toggle.setChecked(checked);
	}
}

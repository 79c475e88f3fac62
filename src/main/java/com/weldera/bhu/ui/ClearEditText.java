/*
 * Keeps the clear icon in the right compound-drawable slot in step with focus and text: the
 * constructor, focus changes and text changes all call updateClearIcon. onTouchEvent treats a
 * finger lifted over the icon's width at the right edge as a tap on it and empties the field, and
 * that text change in turn hides the icon again.
 */
package com.weldera.bhu.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text. Tapping the
 * icon empties the field.
 */
public class ClearEditText extends EditText implements TextWatcher {

	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is a square 1.2 times the text size, e.g. 40 px text gives 48 px.
		// setCompoundDrawables draws with the bounds as set, so they must be set here.
		int size = (int) (getTextSize() * 1.2f);
		clearDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(this);
		updateClearIcon();
	}

	private void updateClearIcon() {
		boolean show = isFocused() && length() > 0;
		Drawable[] ds = getCompoundDrawables();
		// Only the right slot changes; drawables set on the other three sides by the layout are
		// kept.
		setCompoundDrawables(ds[0], ds[1], show ? clearDrawable : null, ds[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the x position is tested, so any height in that strip counts. Slot 2 must hold the
		// icon, so the strip acts as normal text while the icon is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This method also overrides TextView's own onTextChanged hook, which the super
		// constructor can call before clearDrawable is assigned; the null check skips those early
		// calls.
		if (clearDrawable != null) {
			updateClearIcon();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

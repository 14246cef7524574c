/*
 * Lays out dialog button rows and switches to a vertical stack when any button label does not fit.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BaseDialogButtonPanel extends LinearLayout {
	public static final String TAG = "BaseDialogButtonPanel";

	/**
	 * Set once any button text is found ellipsized; nothing in this class clears it.
	 */
	protected boolean stacked;

	public BaseDialogButtonPanel(Context context) {
		super(context);
	}

	public BaseDialogButtonPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseDialogButtonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returns the visible RelativeLayout children in child order. As a side effect, if any visible
	 * TextView inside such a row has an ellipsis on its last line, the panel becomes vertical and
	 * stacked is set. TextViews not yet laid out have a null layout and are skipped, so the check
	 * needs a completed layout pass to take effect.
	 */
	public final List<RelativeLayout> getButtonRows() {
		List<RelativeLayout> rows = new ArrayList<RelativeLayout>();
		int rowCount = getChildCount();
		for (int i = 0; i < rowCount; i++) {
			View row = getChildAt(i);
			if (row instanceof RelativeLayout && row.getVisibility() == View.VISIBLE) {
				rows.add((RelativeLayout) row);
				int itemCount = ((RelativeLayout) row).getChildCount();
				for (int j = 0; j < itemCount; j++) {
					View item = ((RelativeLayout) row).getChildAt(j);
					if (item != null && item.getVisibility() == View.VISIBLE) {
						if (item instanceof TextView && ((TextView) item).getText() != null) {
							TextView itemText = (TextView) item;
							int itemLineCount = itemText.getLineCount();
							if (itemText.getLayout() != null) {
								int ellipsisCount = itemText.getLayout().getEllipsisCount(itemLineCount - 1);
								if (ellipsisCount != 0) {
									setOrientation(VERTICAL);
									stacked = true;
								}
							}
						}
					}
				}
			}
		}
		return rows;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

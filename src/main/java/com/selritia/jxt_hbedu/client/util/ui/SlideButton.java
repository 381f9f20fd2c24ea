/*
 * Tab strip of three text tabs under one movable label. The chosen tab's own text is hidden while
 * between shows that text at the tab's position. A finger lift maps its x to a tab, moves the
 * label and reports the tab number to the context. The context must implement CallDragTab, or the
 * constructors throw ClassCastException.
 */
package com.selritia.jxt_hbedu.client.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;

/**
 * 拖档: three tabs (game, app, theme) under one sliding label (between), the three-tab sibling of
 * DocumentSlideButton. Its children come from the layout slide_button_tab.
 */
public class SlideButton extends FrameLayout {

	private TextView game, app, theme, between;
	/**
	 * -1 means nothing is selected yet, so the first valid call always takes effect.
	 */
	private int currentTab = -1;
	private int width; // 一个标签的宽度(between的宽度)
	private CallDragTab callTab;

	public interface CallDragTab {
		public abstract void getData(int tab);
	}

	public SlideButton(Context context) {
		super(context);
		callTab = (CallDragTab) context;
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		callTab = (CallDragTab) context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		game = (TextView) findViewById(R.id.game);
		app = (TextView) findViewById(R.id.app);
		theme = (TextView) findViewById(R.id.theme);
		between = (TextView) findViewById(R.id.between);
		// Read from the layout params, so only a fixed width gives a positive value; wrap_content
		// or match_parent give a negative one, and onTouchEvent then ignores touches.
		width = ((LinearLayout.LayoutParams) between.getLayoutParams()).width;
	}

	public void setCurrentDrayTab(int curTab) {
		setCurrentDrayTab(curTab, false);
	}

	/** Shows the sliding label over tab curTab (1 to 3); with isSetLayoutParams it also moves there. */
	public void setCurrentDrayTab(int curTab, boolean isSetLayoutParams) {
		if (currentTab != curTab && curTab >= 1 && curTab <= 3) {
			currentTab = curTab;
			TextView[] tabs = { game, app, theme };
			for (int i = 0; i < tabs.length; i++)
				tabs[i].setVisibility(i == curTab - 1 ? View.INVISIBLE : View.VISIBLE);
			between.setText(tabs[curTab - 1].getText());
			if (isSetLayoutParams) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
				// Example: width 100 and tab 3 give a left margin of 200.
				lp.leftMargin = (curTab - 1) * width;
				between.setLayoutParams(lp);
			}
		}
	}

	public void setGameClickListener(OnClickListener onClickListener) {
		if (onClickListener != null)
			game.setOnClickListener(onClickListener);
	}

	public void setAppClickListener(OnClickListener onClickListener) {
		if (onClickListener != null)
			app.setOnClickListener(onClickListener);
	}

	public void setThemeClickListener(OnClickListener onClickListener) {
		if (onClickListener != null)
			theme.setOnClickListener(onClickListener);
	}

	/**
	 * 手指抬起时把滑块放到所在的标签上
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && width > 0) {
			// Example: width 100 and x 250 give 250/100+1 = 3; an x past either end of the strip
			// is clamped into 1 to 3.
			int tab = Math.max(1, Math.min(3, (int) event.getX() / width + 1));
			setCurrentDrayTab(tab, true);
			callTab.getData(tab);
		}
		// Consumes every touch so that the up event reaches this view.
		return true;
	}
}

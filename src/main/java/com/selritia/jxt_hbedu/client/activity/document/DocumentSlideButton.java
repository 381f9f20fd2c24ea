package com.selritia.jxt_hbedu.client.activity.document;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.jxt_hbedu.client.activity.R;

/**
 * 拖档
 */
public class DocumentSlideButton extends FrameLayout {

	private TextView app, game, between;
	private int currentTab = -1, betweenLeft;
	private OnClickListener leftOnClickListener;
	private OnClickListener rightOnClickListener;
	private int firstX, width, widgetWidth; // 初始值 滑动距离 bettwenButton的宽度
	private boolean right;
	private CallDragTab callTab;

	public interface CallDragTab {
		public abstract void getData(int tab);
	}

	public DocumentSlideButton(Context context) {
		super(context);
		callTab = (CallDragTab) context;
	}

	public DocumentSlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		callTab = (CallDragTab) context;
	}

	/**
	 * 动画移动方法(滑动移动完成时调用)
	 */
	private void animationStart(int left, int leftMargin) {
		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, left / width,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		trans.setStartOffset(0);
		trans.setDuration(100);
		trans.setFillBefore(false);
		between.startAnimation(trans);
		setLayoutParams(leftMargin);
	}

	/**
	 * 移动方法
	 */
	private void move(int scape) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
		betweenLeft = between.getLeft();
		if (width <= scape) { // 从左往右滑动时
			lp.leftMargin = width;
		} else if (scape <= 0) { // 从右往左滑动时
			if (betweenLeft == width) {
				right = true;
			} else if (betweenLeft == 0) {
				right = false;
			}
			if (right) {
				lp.leftMargin = width + scape;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}

			} else {
				lp.leftMargin = scape;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			}
		} else if (scape > 0 && width > scape) { // 边界值
			lp.leftMargin = scape;
			if (betweenLeft == width) {
				lp.leftMargin = width;
			}
		}

		// 设置当前选中的标签
		if (widgetWidth / 3 <= betweenLeft) { // 按滑动距离
			setCurrentDrayTab(2);
		} else if (widgetWidth / 3 >= betweenLeft) {
			setCurrentDrayTab(1);
		}
		between.setLayoutParams(lp);

	}

	public void setCurrentDrayTab(int curTab) {
		setCurrentDrayTab(curTab, false);
	}

	public void setCurrentDrayTab(int curTab, boolean isSetLayoutParams) {
		if (currentTab != curTab) {
			currentTab = curTab;
			if (curTab == 1) {
				game.setVisibility(View.INVISIBLE);
				app.setVisibility(View.VISIBLE);
				between.setText(game.getText());
				if (isSetLayoutParams) {
					setLayoutParams(0);
				}
			} else if (curTab == 2) {
				app.setVisibility(View.INVISIBLE);
				game.setVisibility(View.VISIBLE);
				between.setText(app.getText());
				if (isSetLayoutParams) {
					setLayoutParams(width);
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		game = (TextView) findViewById(R.id.game);
		app = (TextView) findViewById(R.id.app);
		between = (TextView) findViewById(R.id.between);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
		widgetWidth = lp.width;
		width = (int) (widgetWidth / 1.0);
	}

	private void setLayoutParams(int leftMargin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
		lp.leftMargin = leftMargin;
		between.setLayoutParams(lp);
	}

	public void setGameText(int id) {
		if (id > 0) {
			game.setText(id);
		}
	}

	public void setGameText(String str) {
		if (str != null && str.length() != 0) {
			game.setText(str);
			game.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

	public void setAppText(int id) {
		if (id > 0) {
			app.setText(id);
		}
	}

	public void setAppText(String str) {
		if (str != null && str.length() != 0) {
			app.setText(str);
			app.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

	public void setBetweenText(int id) {

	}

	public void setBetweenText(String str) {
		if (str != null && str.length() != 0) {
			between.setText(str);
			between.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

	public void setGameClickListener(OnClickListener onClickListener) {
		if (onClickListener != null) {
			leftOnClickListener = onClickListener;
			game.setOnClickListener(leftOnClickListener);
		}
	}

	public void setAppClickListener(OnClickListener onClickListener) {
		if (onClickListener != null) {
			rightOnClickListener = onClickListener;
			app.setOnClickListener(rightOnClickListener);
		}
	}

	/**
	 * 手指按下点击时正确的摆放左右滑动按钮
	 */
	
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int moveX = (int) event.getX();
		int scape = moveX - firstX;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				firstX = (int) event.getX();
				break;
			case MotionEvent.ACTION_MOVE: // 移动时
				move(scape);
				break;
			case MotionEvent.ACTION_UP: // 移动完成时
				if (currentTab == 1) {
					if (betweenLeft != 0) {
						animationStart(-betweenLeft, 0);
					}
					callTab.getData(1);
				} else if (currentTab == 2) {
					if (betweenLeft != width) {
						animationStart(betweenLeft, width);
					}
					callTab.getData(2);
				}
			default:
				break;
		}
		return true;
	}
}

/*
 * Tab strip whose touch dispatch checks the login state on each ACTION_DOWN. While logged out, a
 * press whose x is greater than the value from setOffset (0 until set) goes only to the
 * OnClickTabListener. Every other event passes to the parent SlidingTabLayout unchanged.
 */
package com.calvidor.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.blankapp.widget.SlidingTabLayout;

import com.calvidor.app.logic.UserLogic;

/**
 * Tab strip that, while no user is logged in, hands taps right of offset to the click-tab
 * listener instead of the tabs.
 */
public class HomeSlidingTabLayout extends SlidingTabLayout {
	
	public void setOffset(float offset) {
		this.offset = offset;
	}

	private float offset;
	
	public void setOnClickTabListener(OnClickTabListener listener) {
		this.listener = listener ;
	}

	private OnClickTabListener listener;
	
	public interface OnClickTabListener{
		public void OnClickTab();
	}


	public HomeSlidingTabLayout(Context context) {
		super(context);
	}

	public HomeSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeSlidingTabLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean eventReturn = true;

		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Example: with offset 300 and no user logged in, a press at x 420 fires OnClickTab
			// and returns false, so the rest of that gesture is not delivered to this view and no
			// tab gets selected.
			if(!UserLogic.isLogin()&&event.getX() > offset){
				listener.OnClickTab();
			    eventReturn=false;
			}
			else{
				eventReturn =  super.dispatchTouchEvent(event);
			}
			break;
		}
		default:
			eventReturn = super.dispatchTouchEvent(event);
			break;
		}

		return eventReturn;
	}
}

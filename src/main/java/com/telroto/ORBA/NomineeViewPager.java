/*
 * A `ViewPager` that claims every touch gesture for itself, so child views never receive touch
 * events after the pager intercepts. During a fake drag it keeps the page under the finger by
 * comparing the scroll it should have with the scroll it has.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NomineeViewPager extends ViewPager {
	
	/**
	 * Finger x and scroll x captured at ACTION_DOWN; the base for every later move.
	 */
	float mFirstFingerX, mFirstScrollX;
	boolean mFakeDrag;
	
	public NomineeViewPager(Context context) {
		super(context);
	}
	
	public NomineeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;        
        if(action == MotionEvent.ACTION_DOWN){
        	//first touch
        	mFirstFingerX = ev.getX();
        	mFirstScrollX = getScrollX();
        }else if(action == MotionEvent.ACTION_MOVE){
        	//keep the fake drag under the finger
        	float currentFinger = ev.getX();
        	if(mFakeDrag){
        		// Worked through: a finger down at x=100 with scroll 500, then moved to 60,
        		// expects 500-(60-100)=540. With scroll still at 500, the delta is -40.
        		// `fakeDragBy` subtracts its offset from the scroll, giving 540.
        		float expectedScroll = (mFirstScrollX-(currentFinger-mFirstFingerX));
        		float deltaScroll = getScrollX()-expectedScroll;
        		fakeDragBy(deltaScroll);
        	}
        }else if(action == MotionEvent.ACTION_UP){
        	if(mFakeDrag){
        		endFakeDrag();
        	}
        }
        // Returning true for every event intercepts the whole gesture from the first DOWN.
        return true;
    }
}

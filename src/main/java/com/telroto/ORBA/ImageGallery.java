/*
 * A Gallery that, on every fling, writes the selected position as "N of total" into Images.title
 * and stores it, counted from one, in Images.currentIndex.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ImageGallery extends Gallery {
	

	public ImageGallery(Context ctx, AttributeSet attrSet)
	{
		super(ctx,attrSet);
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Images.title.setText((getSelectedItemPosition()+1) + " of " + Images.totalimg);
		Images.currentIndex = getSelectedItemPosition()+1;
		return false;
	}

	
	
}

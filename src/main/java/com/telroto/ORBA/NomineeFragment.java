/*
 * Shows a single photo for one pager page, stacked over a small centred spinner. The photo is
 * decoded from a local image folder, or handed to an `ImageSync` download when it is not there
 * yet. `newInstance` records the photo path both in a field and in the arguments, so `onCreate`
 * can restore it. `onCreateView` builds the view tree in code. `onDestroy` recycles any bitmap
 * this fragment decoded itself.
 */
package com.telroto.ORBA;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class NomineeFragment extends Fragment {
	/**
	 * Shared across all instances; each `newInstance` call takes the current value as its id and
	 * then increments it, so ids are only used in log lines.
	 */
	public static int count = 0;
	public String photo;
	public Bitmap bitmap;
	/**
	 * Stays -1 for a fragment the system re-creates without `newInstance`, because the id is not
	 * stored in the arguments.
	 */
	public int myid=-1;
	RelativeLayout layout;
	ProgressBar pg;
	RelativeLayout.LayoutParams lp,lp2;
	
	public static NomineeFragment newInstance(String photo) {
		NomineeFragment fragment = new NomineeFragment();
		fragment.photo = photo;
		fragment.myid = count++;
		// kept in the arguments too, which a re-created fragment gets back
		Bundle args = new Bundle();
		args.putString("photo", photo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments win over the field, so a re-created fragment that only has its arguments still
		// knows its photo.
		if (getArguments() != null)
			photo = getArguments().getString("photo");
		Common.log("Fragment on created "+myid+" "+savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)

	{
		layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		pg= new ProgressBar(getActivity(),null,android.R.attr.progressBarStyleSmall);
		pg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
		lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The spinner is added first and the image second, so the image draws on top. While the
		// image has no bitmap, the spinner shows through it.
		layout.addView(pg,lp2);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(GetImageComponent(photo),lp);
		
		Common.log("Fragment created view "+myid + " "+savedInstanceState);
		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();
		Common.log("Fragment Paused" + myid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests a redraw of the whole page, so a bitmap set while paused is shown.
		layout.invalidate();
		Common.log("Fragment resume "+myid);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Common.log("Fragment Destroy "+myid);
		// Only a bitmap decoded synchronously in `GetImageComponent` is held here; a bitmap set by
		// the background download is not recycled by this fragment.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
	}
	
	/**
	 * Returns the image view at once, filled or empty. A null or empty path gives a blank view. An
	 * `OutOfMemoryError` while decoding is caught and also yields a blank view.
	 */
	public ImageView GetImageComponent(final String imageURL) {
		
		final ImageView image = new ImageView(getActivity());
		image.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		
		int reqSize = 300;
		int lastIndex;
		File dir = new File("/sdcard/ORBA/Images");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (imageURL != null && !imageURL.equals("")) {
			lastIndex = imageURL.lastIndexOf("/");
			// Keeps the text after the last slash, so "2014/05/a.jpg" becomes "a.jpg". A path with
			// no slash gives index -1 and keeps the whole string.
			String imgname = imageURL.substring(lastIndex + 1);
			File file = new File(dir, imgname);
			try {
				if (file.exists()) {
					// Stored in the field so `onDestroy` can recycle it; `decodeFile` may return
					// null, which leaves the view empty.
					bitmap = decodeFile(new File(file.getAbsolutePath()),reqSize);
					image.setImageBitmap(bitmap);
				} else {
					// not cached yet: download in the background
					ImageSync sync = new ImageSync(getActivity(), imgname,
							"http://www.shopping-street.example/wp-content/uploads/media/" + imageURL, image,reqSize);
					sync.resize = true;
					sync.execute();
				}

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return image;
	}

	/**
	 * Reads the file twice: first for its dimensions only, then for real with a power-of-two
	 * sample size. Returns null if the file cannot be opened or memory runs out.
	 */
	private Bitmap decodeFile(File f,int reqSize) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			// The target size is scaled by the screen density factor and capped at 350; with a
			// factor of 2, 300 becomes 600, then 350.
			int REQUIRED_SIZE = (int)(MainActivity.DENSITY_FACTOR *  reqSize);
			if(REQUIRED_SIZE>350)
				REQUIRED_SIZE=350;
			int scale = 1;
			// Halves while both halved dimensions still reach the target. With a 2000x1500 file
			// and a target of 300: 1000/750 gives 2, 500/375 gives 4, and 250 stops it. The file
			// decodes at 500x375.
			while (o.outWidth / scale / 2 >= REQUIRED_SIZE
					&& o.outHeight / scale / 2 >= REQUIRED_SIZE) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

		} catch (FileNotFoundException e) {
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Puts a fixed entry in the bundle before the superclass saves into it, so the saved state
	    // is never empty.
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}
}

/*
 * Draws a route overlay on top of a Google map view. A background thread invalidates the view
 * every 150 ms until stop() is called. Each onDraw then projects data read from GoogleMapActivity
 * and AStar into screen points. In route mode it paints path segments coloured by connection type,
 * direction chevrons, a dashed lead-in from the user, node markers and a heading cone into a
 * shared offscreen bitmap. In normal-map mode it writes place labels straight onto the view
 * canvas, and the cleared bitmap is copied over the view last.
 */
package com.telroto.ORBA;

import PathFinding.AStar;
import PathFinding.Node;
import PathFinding.NodePoint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleDraw extends View {
	Paint paint = new Paint();
	/**
	 * Canvas that wraps the static bitmap; because it is static, every instance draws into the
	 * same buffer.
	 */
	static Canvas bitmapCanvas;

	private int mCircleRadius = 15;
	private int lineColor = Color.parseColor("#8DC63F");
	private int underGroundLineColor = Color.parseColor("#FFB000");
	private int aboveLineColor = Color.parseColor("#5CCEFF");
	private int circleColor = Color.parseColor("#000000");
	private int dottedLineColor = Color.parseColor("#000000");
	private int targetColor = Color.parseColor("#0000ff");
	private int textColor = Color.parseColor("#5B5443");
	private int mStrokeWidth = 22;
	private int segment_length = mStrokeWidth * 6;
	private int cone_length = 150;
	private Paint mTextPaint = new Paint();
	private Paint mPaint = new Paint();
	private Paint mDottedPaint = new Paint();
	private Paint mPosPaint = new Paint();
	private int height, width;
	/**
	 * Offscreen buffer created on the first draw with a positive measured width; here it is only
	 * created while null, so it keeps that first size.
	 */
	private static Bitmap bitmap;
	float currentZoom;
	HashMap<String, GoogleMapActivity.PointDescription> marker_map = new HashMap<String, GoogleMapActivity.PointDescription>();
	Activity activity;
	private GoogleMapActivity mapActivity;
	boolean running = true;

	Runnable runnable;

	/**
	 * Screen density read once from the display metrics on the first draw; 0 means not read yet.
	 * It scales the heading cone.
	 */
	float DENSITY_FACTOR = 0;
	/**
	 * Reused rectangle for the heading cone, so onDraw does not allocate one per frame.
	 */
	RectF cone_rect = null;

	public GoogleDraw(Context context, Activity activity, GoogleMapActivity mapActivity) {
		super(context);
		this.activity = activity;
		this.mapActivity = mapActivity;

		mDottedPaint.setStyle(Style.STROKE);
		mDottedPaint.setStrokeWidth(10);
		mDottedPaint.setAlpha(255);
		mDottedPaint.setStrokeCap(Cap.ROUND);

		mTextPaint.setColor(textColor);
		mTextPaint.setStyle(Style.FILL);
		mTextPaint.setTextSize(50);

		mPosPaint.setStyle(Style.FILL);
		mPosPaint.setColor(targetColor);
		mPosPaint.setAlpha(60);

		// Redraw loop that requests an onDraw every 150 ms through postInvalidate, which Android
		// allows off the UI thread. It checks running only between sleeps, so after stop() one
		// more redraw can still be posted.
		runnable = new Runnable() {
			public void run() {
				while (running) {
					try {
						Thread.sleep(150);
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		new Thread(runnable).start();

		cone_rect = new RectF();
	}

	public void stop() {
		running = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null || mapActivity.getMap() == null)
			return;

		// Kept in a field because drawLine reads it to space the arrows, so it must be set before
		// any segment is drawn.
		currentZoom = mapActivity.getMap().getCameraPosition().zoom;

		if (DENSITY_FACTOR <= 0.0f) {
			DisplayMetrics metrics = new DisplayMetrics();
			mapActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			DENSITY_FACTOR = metrics.density;
		}

		Config config = Config.ARGB_8888;

		GoogleMap mMap = mapActivity.getMap();
		int currentPathIndex = mapActivity.getPathIndex();
		HashMap<Integer, GoogleMapActivity.PointDescription> dic_point_desc = mapActivity.getPointDescriptions();

		if (mMap != null) {
			if (bitmap == null) {
				width = this.getMeasuredWidth();
				height = this.getMeasuredHeight();

				// Before layout the measured width is 0, so nothing is drawn and the next tick
				// tries again.
				if (width <= 0)
					return;

				bitmap = Bitmap.createBitmap(width, height, config);
				bitmapCanvas = new Canvas(bitmap);
			}

			if (bitmapCanvas == null) {
				bitmapCanvas = new Canvas(bitmap);
			}

			// Clears the previous frame, since the same bitmap is reused every time.
			bitmap.eraseColor(Color.TRANSPARENT);
			Projection proj = mMap.getProjection();

			// draw connections
			if (mapActivity.NormalMap == false) {

				ArrayList<Node> path = AStar.getPath();

				// Each pair of consecutive path nodes is one segment. Segments before
				// currentPathIndex get alpha 255 and later ones alpha 100. A connection type other
				// than 0, 1 or 2 draws nothing.
				for (int i = 0; i + 1 < path.size(); i++) {
					Node node = path.get(i);
					NodePoint np = AStar.getPoint(node.key);
					Node node2 = path.get(i + 1);
					NodePoint np2 = AStar.getPoint(node2.key);

					Point pt = proj.toScreenLocation(np.coordinate);
					Point pt2 = proj.toScreenLocation(np2.coordinate);

					int road_type = AStar.GetConnectionType(activity, node.key, node2.key);

					if (i < currentPathIndex) {
						if (road_type == 0)
							drawLine(bitmapCanvas, lineColor, 255, pt, pt2);
						else if (road_type == 1)
							drawLine(bitmapCanvas, underGroundLineColor, 255, pt, pt2);
						else if (road_type == 2)
							drawLine(bitmapCanvas, aboveLineColor, 255, pt, pt2);
					} else {
						if (road_type == 0)
							drawLine(bitmapCanvas, lineColor, 100, pt, pt2);
						else if (road_type == 1)
							drawLine(bitmapCanvas, underGroundLineColor, 100, pt, pt2);
						else if (road_type == 2)
							drawLine(bitmapCanvas, aboveLineColor, 100, pt, pt2);
					}
				}

				int size = path.size();
				// draw dashed line

				if (size >= 1 && mapActivity.currentPathIndex <= 0) {
					// The dashed lead-in from the user to the first node is drawn only while
					// currentPathIndex is 0 or less and nearestDist exceeds threshold.
					Node node = path.get(0);
					NodePoint np = AStar.getPoint(node.key);
					Point pt = proj.toScreenLocation(np.coordinate);

					if (mapActivity.currentLocation != null && mapActivity.nearestDist > mapActivity.threshold) {
						Point p;
						LatLng pos;
						Point current_pt;
						pos = new LatLng(mapActivity.currentLocation.getLatitude(), mapActivity.currentLocation.getLongitude());
						current_pt = proj.toScreenLocation(pos);

						// The start is moved 15 px from the user toward the first node. Example:
						// user at (0,0) and node at (30,40) give cos 0.6 and sin 0.8, so the start
						// is (9,12).
						double slopy = Math.atan2((pt.y - current_pt.y), (pt.x - current_pt.x));
						double cosy = Math.cos(slopy);
						double siny = Math.sin(slopy);
						p = new Point((int)(current_pt.x + 15.0 * cosy), (int)(current_pt.y + 15.0 *  siny));

						drawDottedLine(bitmapCanvas, dottedLineColor, p, pt);
					}
				}

				int lastIndex = size - 1;

				// draw circle mark
				for (int i = 0; i < size; i++) {
					Node node = path.get(i);
					NodePoint np = AStar.getPoint(node.key);
					Point pt = proj.toScreenLocation(np.coordinate);
					// Markers go on the node just before currentPathIndex, on currentPathIndex
					// itself and on the last node. The first test wins, so with index 3 on a
					// 3-node path the last node (index 2) is drawn in circleColor, not
					// targetColor.
					int checkIndex = currentPathIndex - 1;
					if (checkIndex >= 0 && checkIndex == i) {
						drawCircle(bitmapCanvas, circleColor, pt);
					} else if (i == lastIndex) {
						drawCircle(bitmapCanvas, targetColor, pt);
					} else if (i == currentPathIndex) {
						drawCircle(bitmapCanvas, circleColor, pt);
					}
				}

				// draw my current position
				if (mapActivity.currentLocation != null) {
					Point pt;
					// The cone box is 150 dp square and centred on the user.
					int cone_width = (int) (cone_length * DENSITY_FACTOR);
					int cone_height = (int) (cone_length * DENSITY_FACTOR);
					LatLng pos = new LatLng(mapActivity.currentLocation.getLatitude(), mapActivity.currentLocation.getLongitude());
					pt = proj.toScreenLocation(pos);

					cone_rect.set(pt.x - cone_width / 2, pt.y - cone_height / 2, pt.x + cone_width / 2, pt.y + cone_height / 2);

					// drawArc angles run clockwise from the positive x axis, so starting at 225
					// with a 90-degree sweep gives a wedge centred straight up. Subtracting the
					// camera bearing turns the wedge by the user's bearing relative to the map
					// rotation. With snapBearing it always points up.
					if (mapActivity.snapBearing == false)
						bitmapCanvas.drawArc(cone_rect, 225 + mapActivity.currentBearing - mMap.getCameraPosition().bearing, 90, true, mPosPaint);
					else
						bitmapCanvas.drawArc(cone_rect, 225, 90, true, mPosPaint);
				}
			}

			if (mapActivity.NormalMap == true) {
				// draw text info on the map

				if (dic_point_desc.size() > 0 && currentZoom > 15) {
					// Font size grows with zoom on two linear scales, then is scaled by
					// MainActivity's density and clamped to 8..50. Example: zoom 17 gives
					// ceil(3/6*10+6)=11. Zoom 20 gives 28, which at density 2 becomes 56 and is
					// clamped to 50.
					int fontsize;
					if (currentZoom > 18)
						fontsize = (int) Math.ceil((currentZoom - 14.0) / 6.0 * 20.0 + 8.0);
					else
						fontsize = (int) Math.ceil((currentZoom - 14.0) / 6.0 * 10.0 + 6.0);
					fontsize = (int) Math.round(fontsize * MainActivity.DENSITY_FACTOR);
					fontsize = Math.min(Math.max(8, fontsize), 50);
					mTextPaint.setTextSize(fontsize);

					for (Integer key : dic_point_desc.keySet()) {
						GoogleMapActivity.PointDescription pointDesc = dic_point_desc.get(key);
						Point point = proj.toScreenLocation(pointDesc.coordinate);
						// Each label sits 15 dp right of its point and is raised by fontsize/2.5.
						canvas.drawText(pointDesc.description, (point.x + 15 * MainActivity.DENSITY_FACTOR), (point.y - (int) (fontsize / 2.5)), mTextPaint);
					}
				}

			}

			// Composites the offscreen frame onto the view.
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}

	}

	/**
	 * Dash pattern of 7 px on and 15 px off; a new DashPathEffect is set on each call.
	 */
	private void drawDottedLine(Canvas canvas, int color, Point from, Point to) {
		mDottedPaint.setPathEffect(new DashPathEffect(new float[] { 7, 15 }, 0));
		mDottedPaint.setColor(color);
		Path path = new Path();
		path.moveTo(from.x, from.y);
		path.lineTo(to.x, to.y);
		canvas.drawPath(path, mDottedPaint);
	}

	/**
	 * Draws one segment as a thick round-capped stroke, then white chevrons along it. Every Paint
	 * property is set again here because drawDir and drawCircle change the shared mPaint.
	 */
	private void drawLine(Canvas canvas, int color, int alpha, Point from, Point to) {
		mPaint.setColor(color);
		mPaint.setAlpha(alpha);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setStrokeCap(Cap.ROUND);
		Path path = new Path();
		path.moveTo(from.x, from.y);
		path.lineTo(to.x, to.y);
		canvas.drawPath(path, mPaint);

		// This angle points from to back toward from. Stepping from by minus this direction moves
		// toward to, and the arms at ±0.5 rad point back, so each chevron tip faces to.
		double slopy = Math.atan2((from.y - to.y), (from.x - to.x));
		double cosy = Math.cos(slopy);
		double siny = Math.sin(slopy);
		double pcosy = Math.cos(0.5 + slopy);
		double psiny = Math.sin(0.5 + slopy);
		double npcosy = Math.cos(slopy - 0.5);
		double npsiny = Math.sin(slopy - 0.5);

		Point diff = new Point(to.x - from.x, to.y - from.y);
		double distance = Math.sqrt(diff.x * diff.x + diff.y * diff.y);

		// Arrow spacing grows with zoom: stroke width times |zoom - 6|. Near zoom 6 this is 0 and
		// no arrows are drawn.
		segment_length = (int) (mStrokeWidth * Math.abs(currentZoom - 6));

		// Arrows sit at whole multiples of segment_length from the start, never at the end.
		// Example: zoom 16 gives 22*10=220; a 500 px segment has ceil(500/220)=3, so arrows go at
		// 220 and 440 px.
		for (int i = 1; segment_length > 0 && i < Math.ceil(distance / segment_length); i++) {
			Point p;
			p = new Point((int) (from.x - segment_length * i * cosy), (int) (from.y - segment_length * i * siny));
			drawDir(canvas, p, psiny, pcosy, npsiny, npcosy);
		}
	}

	/**
	 * Chevron of two arms, each mStrokeWidth px long, meeting at pt and drawn 5 px wide in white.
	 * It sets no style and relies on the STROKE left by drawLine.
	 */
	private void drawDir(Canvas canvas, Point pt, double psiny, double pcosy, double npsiny, double npcosy) {
		mPaint.setStrokeWidth(5);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(255);
		Path path = new Path();
		path.moveTo((float) pt.x + (float) (mStrokeWidth * pcosy), (float) pt.y + (float) (mStrokeWidth * psiny));
		path.lineTo(pt.x, pt.y);
		path.lineTo((float) pt.x + (float) (mStrokeWidth * npcosy), (float) pt.y + (float) (mStrokeWidth * npsiny));
		canvas.drawPath(path, mPaint);
	}

	/**
	 * Filled marker of radius mCircleRadius px at pt; it sets FILL, which drawLine resets to
	 * STROKE.
	 */
	private void drawCircle(Canvas canvas, int color, Point pt) {
		mPaint.setColor(color);
		mPaint.setStyle(Style.FILL);
		mPaint.setAlpha(255);
		canvas.drawCircle(pt.x, pt.y, mCircleRadius, mPaint);
	}
}

/*
 * Draws a line chart of twelve step counts on a SurfaceView and lets the user tap a point to see
 * its value in a bubble. When the surface is created, run builds the Bgxt helper, which computes
 * point positions and renders into its own bitmap, and Draw copies that bitmap to the surface.
 * Touches and setnewview hand redraws to SetDian, whose threads render the plain or highlighted
 * chart. bs_f and max are shared by all of these, and Bgxt must exist before a touch or redraw
 * uses it.
 */
package com.telbevo.niyaobra.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback2;
import android.view.SurfaceView;

import com.telbevo.niyaobra.R;

/**
 * 显示步数折线图
 * 
 */
@SuppressLint("NewApi")
public class Jibuview extends SurfaceView implements Callback2, Runnable {
	Bgxt bgxt;
	Bitmap b_tz;// 气泡图片
	SetDian setDian = new SetDian();
	/**
	 * Step count at the chart's top edge; a value of 0 is replaced by 20000 the first time points
	 * are computed.
	 */
	float max = 0;
	private boolean flag;
	private Thread th;

	private SurfaceHolder sfh;
	Context context;
	float Width, Height;
	int[] bs_f = null;

	public Jibuview(Context context, float Width, float Height, int[] bs_f) {
		super(context);
		this.context = context;
		this.bs_f = bs_f;
		this.Width = Width;
		this.Height = Height;
		sfh = this.getHolder();
		sfh.setFixedSize((int) Width, (int) Height);
		sfh.addCallback(this);

		setFocusable(true);
	}

	/**
	 * Owns the offscreen bitmap and the 13 point coordinates in dian; both gettu variants repaint
	 * the whole bitmap and return that same bitmap.
	 */
	public class Bgxt {
		float[][] dian;
		Bitmap bit = null;
		Canvas can = null;
		Paint paint_text;
		float Width, Height;
		Paint paint = new Paint();

		/**
		 * 点坐标获取
		 */
		public Bgxt(float Width, float Height) {
			dian = new float[13][2];
			paint_text = new Paint();
			paint_text.setColor(Color.WHITE);
			paint_text.setTextSize(Width / 25);
			paint_text.setAntiAlias(true);
			this.Width = Width;
			this.Height = Height;
			if (this.bit == null) {
				bit = Bitmap
						.createBitmap((int) Width, (int) Height, Config.ARGB_8888);
				can = new Canvas(bit);
				setdian();
			}
		}

		/**
		 * Spreads 13 points evenly with dian[i][0] = Width * i / 13, so the last one sits at 12/13
		 * of the width. Point 0 is fixed at the floor and point i plots bs_f[i - 1], so bs_f needs
		 * at least twelve entries. Values are held between max / 30 and 95% of max: with max 20000
		 * and Height 300, 10000 steps gives y = 150, anything up to about 667 gives y = 290, and
		 * 19500 is capped at 19000, giving y = 15.
		 */
		public void setdian() {
			if (bs_f != null) {

				for (int i = 0; i < dian.length; i++) {
					dian[i][0] = Width * i / 13;
					if (max == 0) {
						max = 20000;
					}
					if (i > 0) {
						if (bs_f[i - 1] > max / 30
								&& bs_f[i - 1] < max - max * 5 / 100) {
							dian[i][1] = Height - bs_f[i - 1] * Height / max;
						} else if (bs_f[i - 1] > max / 30) {
							dian[i][1] = Height - (max - max * 5 / 100)
									* Height / max;
							Log.e("abc", "" + (max - max * 5 / 100) + "max");
						} else {
							dian[i][1] = Height - (max / 30) * Height / max;
						}
					} else {
						dian[i][1] = Height - (max / 30) * Height / max;
					}
				}
			}
		}

		public Bitmap gettu() {
			can.drawARGB(255, 255, 180, 166);
			if (bs_f != null) {
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				for (int i = 0; i < dian.length; i++) {
					can.drawCircle(dian[i][0], dian[i][1], 5, paint); // 画点
					if (i != 0) {
						can.drawLine(dian[i - 1][0], dian[i - 1][1], dian[i][0],
								dian[i][1], paint); // 连线
					}
				}
			} else {
				paint_text.setTextSize(Width / 13);
				can.drawText("当天无历史记录", Width / 6, Height / 2, paint_text);
				paint_text.setTextSize(Width / 25);
			}

			return bit;
		}

		/**
		 * Marks the point at (x, y) with a white dot in a red ring and, for z above 0, shows
		 * bs_f[z - 1] in the b_tz bubble. The bubble goes centred above the point when it fits.
		 * Otherwise it is pinned to the top edge if it fits horizontally, or to the left edge if
		 * it fits vertically, and it is left out when neither fits.
		 */
		public Bitmap gettu(float x, float y, int z) {
			can.drawARGB(255, 255, 180, 166);
			if (bs_f != null) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.RED);
				for (int i = 0; i < dian.length; i++) {
					can.drawCircle(dian[i][0], dian[i][1], 5, paint); // 画点
					if (i != 0) {
						can.drawLine(dian[i - 1][0], dian[i - 1][1], dian[i][0],
								dian[i][1], paint); // 连线
					}
				}
				paint.setColor(Color.WHITE);

				can.drawCircle(x, y, 10, paint);// 白色点
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.RED);
				paint.setStrokeWidth(5);
				can.drawCircle(x, y, 10, paint);
				if (z > 0) {
					if (y - b_tz.getHeight() - 10 > 0
							&& x - b_tz.getWidth() / 2 > 0) {
						can.drawBitmap(b_tz, x - b_tz.getWidth() / 2, y
								- b_tz.getHeight() - 10, paint);
						can.drawText(bs_f[z - 1] + "",
								x - b_tz.getWidth() / 2 + 5, y - b_tz.getHeight()
										/ 2 - 10, paint_text);
					} else if (x - b_tz.getWidth() / 2 > 0) {
						can.drawBitmap(b_tz, x - b_tz.getWidth() / 2, 0, paint);
						can.drawText(bs_f[z - 1] + "",
								x - b_tz.getWidth() / 2 + 5, b_tz.getHeight()
										/ 2, paint_text);
					} else if (y - b_tz.getHeight() - 10 > 0) {
						can.drawBitmap(b_tz, 0, y - b_tz.getHeight() - 10, paint);
						can.drawText(bs_f[z - 1] + "", 0, y - b_tz.getHeight()
								/ 2 - 10, paint_text);
					}
				}
			} else {
				paint_text.setTextSize(100);
				can.drawText("当天无历史记录", Width / 2 - 100, Height / 2 - 100,
						paint_text);
				paint_text.setTextSize(20);
			}

			return bit;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		flag = true;
		th = new Thread(this);
		th.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		flag = false;
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {

	}

	public void Draw(Bitmap view) {
		Canvas canvas = sfh.lockCanvas();
		// lockCanvas returns null while the surface is not ready, and that frame is then skipped.
		if (sfh != null && canvas != null) {
			canvas.drawBitmap(view, 0, 0, new Paint());
			sfh.unlockCanvasAndPost(canvas);

		}
	}

	public void setnewview(int[] bs_f, float max) {
		this.bs_f = bs_f;
		this.max = max;
		// Before the surface exists run() has not built bgxt; it builds it from these values.
		if (bgxt == null) {
			return;
		}
		bgxt.setdian();
		// The float overload sets x to -1, so the new thread redraws the chart with no highlight.
		setDian.setview(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		// A point counts as hit when the touch falls inside a square of side 2 * fanwei centred on
		// it, and each hit starts a highlighted redraw.
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			event.getXPrecision();
			y = event.getY();
			for (int i = 0; i < bgxt.dian.length; i++) {
				if (x > bgxt.dian[i][0] - fanwei
						&& x < bgxt.dian[i][0] + fanwei
						&& y > bgxt.dian[i][1] - fanwei
						&& y < bgxt.dian[i][1] + fanwei) {
					setDian.setview(bgxt.dian[i][0],bgxt.dian[i][1], i);
				}
			}

		// ACTION_DOWN falls through to ACTION_UP's break; returning true keeps the rest of the
		// gesture coming to this view.
		case MotionEvent.ACTION_MOVE:

		case MotionEvent.ACTION_UP:
			break;

		}

		return true;
	}

	float x, y;
	int fanwei = 50;

	/**
	 * Each setview call starts a new thread that draws once; the threads draw one at a time.
	 */
	class SetDian implements Runnable {
		float x, y;
		int z;

		public synchronized void setview(float x, float y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			new Thread(this).start();
		}

		public synchronized void setview(float x) {
			this.x = -1;
			new Thread(this).start();
		}

		@Override
		public synchronized void run() {

			if (x == -1) {
				Draw(bgxt.gettu());
			} else {
				Draw(bgxt.gettu(x, y, z));
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void run() {
		b_tz = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_tz);
		bgxt = new Bgxt(Width, Height);
		Draw(bgxt.gettu());
	}

}

/*
 * Draws a download bar behind a TextView's label. onDraw paints a grey track with a filled part
 * proportional to progress into a fresh bitmap, rounds its corners, then lets TextView draw the
 * text on top. setProgress stores the value and requests a redraw.
 */
package com.dorrotec.qiming.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class UpdateProgressView extends TextView {

	int progress = 0;
	public UpdateProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * Values above 100 show the completion label and clamp to 100. Negative values clamp to 0 and
	 * keep the previous text. For example, 42 shows "正在下载  42%".
	 */
	public void setProgress(int progress) {
		if(progress>100){
			setText("下载完成准备安装");
			progress = 100;
		}else if(progress<0){
			progress = 0;
		}else {
			setText("正在下载  "+progress+"%");
		}
		this.progress = progress;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int corner = ScreenUtils.dip2px(getContext(), 5.0F);
		// A new bitmap is built on every draw, sized from the measured width and height.
		canvas.drawBitmap(BitmapUtils.getRoundedCornerBitmap(getBitmap(), corner), 0, 0, new Paint());
		super.onDraw(canvas);
	}
	
	private Bitmap getBitmap() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#ffeaeaea"));
		canvas.drawRect(new RectF(0,0,width,height), paint);
		paint.setColor(Color.parseColor("#ffffc107"));
		// The fill width is width*progress/100, so 300 px at 40 gives 120 px.
		canvas.drawRect(new RectF(0,0,(width*progress)/100f,height), paint);
		return bitmap;
	}
}

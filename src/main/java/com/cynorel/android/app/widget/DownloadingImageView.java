package com.cynorel.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A download's thumbnail: its icon, with a translucent overlay over the share already downloaded,
 * from the left in proportion to the progress (0 to 100); 0 shows no overlay.
 */
public class DownloadingImageView extends ImageView {
	private final Paint paint = new Paint();
	private int progress;

	public DownloadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x80000000);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progress > 0) {
			canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
		}
	}
}

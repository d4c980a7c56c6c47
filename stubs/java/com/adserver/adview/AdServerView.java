// Stand-in for the AdServer ad SDK view (com.adserver.adview.AdServerView): a plain placeholder that shows "Ad site/zone" with its numbers, no ads are fetched.
package com.adserver.adview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdServerView extends View {
	private final String mLabel;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdServerView(Context context, Integer site, Integer zone) {
		super(context);
		mLabel = "Ad site/zone " + site + "/" + zone;
		setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
		mPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
		mPaint.setTextAlign(Paint.Align.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(16 * density);
		setMinimumHeight((int) (50 * density));
		setContentDescription(mLabel);
	}

	// A banner: its own height whatever height the parent offers.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getSuggestedMinimumHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
		canvas.drawText(mLabel, getWidth() / 2f, y, mPaint);
	}
}

/*
 * Custom view that fills a left-aligned rectangle in proportion to progress over max, and redraws
 * only when setProgress changes the value.
 */
package com.meltavex.mimi.android.fragment.feed.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FeedVoiceProgress extends View {
	private Paint paint = new Paint();

	private int color = 0xffffffff & 0xb3ff3a25;

	private float progress;
	private int max = 100;
	
    public FeedVoiceProgress(Context context, AttributeSet attr) {
    	super(context, attr);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setAntiAlias(true);
    	paint.setColor(color);
    }
    
    public final void setProgress(float data){
    	// Values below zero clamp to 0 and values above max clamp to max. The early return applies
    	// only to an unchanged in-range value.
    	if (data < 0.0F) {
    		progress = 0.0F;
		}else if (data > max) {
			progress = max;
		}else if(progress==data){
			return;
		}else {
			progress = data;
		}
    	invalidate();
    }

    
    public final float getProgress(){
    	return progress;
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	final int width = getWidth();
    	final int height = getHeight();
    	// A width of 200, progress of 150 and max of 300 give a 100-pixel bar.
    	canvas.drawRect(0, 0, Math.round(width * (progress * 1.0F / max)), height, paint);
    }
	
	public final void setMax(int max){
		this.max = max;
	}
}

/*
 * Clickable text span drawn in the constructor's color with no underline; onClick does nothing
 * unless a subclass overrides it.
 */
package com.meltavex.mimi.android.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NonLineClickSpan extends ClickableSpan{
	
	private int color;
	
	  public NonLineClickSpan(int color){
		  super();
		  this.color=color;
		  
	  }

	@Override
	public void onClick(View widget) {
		

	}
	
	@Override  
	public void updateDrawState(TextPaint ds) { 
		ds.setColor(color);

		// ClickableSpan underlines its text by default, so this turns the underline off.
		ds.setUnderlineText(false);     
	  }

}

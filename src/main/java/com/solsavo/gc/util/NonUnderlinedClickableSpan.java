/*
 * A click span that draws its text black and underlined, and bold as well when built with true;
 * its own onClick does nothing, so callers supply the action by overriding it.
 */
package com.solsavo.gc.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NonUnderlinedClickableSpan extends ClickableSpan {
	
	private boolean flag = true;
	
	public NonUnderlinedClickableSpan(boolean flag)
	{
	this.flag = flag;	
	}
	
	  @SuppressLint("ResourceAsColor")
	public void updateDrawState(TextPaint ds) {
	   ds.setColor(Color.parseColor("#000000"));
	   ds.setUnderlineText(true);
	   if(flag)
	   {
		   ds.setTypeface(Typeface.DEFAULT_BOLD);
	   }
	}
	public void onClick(View v) {}
	
	
}

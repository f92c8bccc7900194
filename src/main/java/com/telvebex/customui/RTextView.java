/*
 * Draws the text tilted two degrees counterclockwise about the view's centre. The attribute-set
 * constructor, used when inflating from XML, also switches the view to a software layer on
 * Honeycomb and later.
 */
package com.telvebex.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class RTextView extends TextView
{
	public RTextView(Context context)
    {
    	super(context);
    }

    public RTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
        	setLayerType(View.LAYER_TYPE_SOFTWARE, this.getPaint());
    }
    
    @Override
	protected void onDraw(Canvas canvas) 
    {
		// Saving first and restoring after the text is drawn keeps the tilt from carrying into
		// later drawing on the same canvas. The pivot is half the width and height, so a 200x100
		// view turns about (100,50).
		canvas.save();
		canvas.rotate(-2, this.getWidth()/2, this.getHeight()/2);
		super.onDraw(canvas);
		canvas.restore();
	}
}

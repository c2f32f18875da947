/*
 * Small stand-in for FloatingActionButton of the CustomFloatingActionButton library, written for
 * this project from its callers. It is a text view that shows the icon before the text on the
 * given colour. It is not clickable, so a tap on it goes to the FloatingLayout around it.
 */
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FloatingActionButton extends AppCompatTextView {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFabIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setFabColor(int color) {
        setBackgroundColor(color);
    }

    public void setFabText(String text) {
        setText(text);
    }
}

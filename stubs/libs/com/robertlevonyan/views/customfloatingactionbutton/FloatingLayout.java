/*
 * Small stand-in for FloatingLayout of the CustomFloatingActionButton library, written for this
 * project from its callers. It is a plain FrameLayout: a tap on it, or on a FloatingActionButton
 * inside it, switches it between expanded and collapsed and tells the listener.
 */
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FloatingLayout extends FrameLayout {
    private OnMenuExpandedListener onMenuExpandedListener;
    private boolean expanded;

    public FloatingLayout(Context context) {
        this(context, null);
    }

    public FloatingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FloatingActionButton is not clickable, so a tap on it reaches this listener too
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                if (onMenuExpandedListener != null) {
                    if (expanded) {
                        onMenuExpandedListener.onMenuExpanded();
                    } else {
                        onMenuExpandedListener.onMenuCollapsed();
                    }
                }
            }
        });
    }

    public void setOnMenuExpandedListener(OnMenuExpandedListener onMenuExpandedListener) {
        this.onMenuExpandedListener = onMenuExpandedListener;
    }

    public interface OnMenuExpandedListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }
}

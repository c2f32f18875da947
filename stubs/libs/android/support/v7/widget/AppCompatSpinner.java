/*
 * Small stand-in for AppCompatSpinner of the old Android support library, written for this
 * project. material-spinner 2.0.0 extends this class, and it is the only support-library class
 * that library uses, so it simply hands everything to the androidx AppCompatSpinner.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatSpinner extends androidx.appcompat.widget.AppCompatSpinner {

    public AppCompatSpinner(Context context) {
        super(context);
    }

    public AppCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package id.co.drarano.rsisitihajar.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the booking ticket in activity_ticket. It lays out its children as a LinearLayout
 * does and draws nothing of its own.
 */
public class TicketView extends LinearLayout {

    public TicketView(Context context) {
        super(context);
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

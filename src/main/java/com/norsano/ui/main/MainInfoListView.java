/*
 * A ListView that records whether a touch gesture is under way, set on DOWN and cleared on UP or
 * CANCEL, so a parent can ask isTouching before forwarding or ending touches. While disabled, it
 * consumes no touch events.
 */
package com.norsano.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MainInfoListView extends ListView {
    
    private boolean mIsTouching;

    public MainInfoListView(Context context) {
        this(context, null);
    }

    public MainInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set mIsTouching = true on action down, set mIsTouching = false on action up
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is set before the list handles the event, so it reflects a DOWN even if the
        // list then ignores it.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.mIsTouching = true;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            this.mIsTouching = false;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!this.isEnabled()) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
    
    public boolean isTouching() {
        return this.mIsTouching;
    }
}

package icgx.asia.lumiereshk_android_v1;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that sets its own height to fit every row, so it shows all items at once instead of
 * scrolling inside a scrolling parent.
 */
public class MenuListView extends ListView {
    private int prevCount = 0;
    private ViewGroup.LayoutParams params;

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resize the list to fit all rows whenever the item count changes, once a row is laid out
        if (this.getCount() != prevCount && this.getChildCount() > 0) {
            // Assumes every row is as tall as the first one, plus one pixel per row; e.g. 5 rows
            // of 40 px give a height of 5 × 41 = 205 px.
            int height = this.getChildAt(0).getHeight() + 1;
            prevCount = this.getCount();
            params = this.getLayoutParams();
            params.height = getCount() * (height);
            this.setLayoutParams(params);
        }
        super.onDraw(canvas);
    }

}

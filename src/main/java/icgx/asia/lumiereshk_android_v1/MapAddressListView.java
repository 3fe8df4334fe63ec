package icgx.asia.lumiereshk_android_v1;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class MapAddressListView extends ListView {

    public MapAddressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup.LayoutParams params;
    private int prevCount = 0;

    /**
     * When the item count differs from prevCount and a row is laid out, the height is resized to
     * the sum of the child heights plus one pixel per row; rows not laid out yet count as tall as
     * the last one that is. Otherwise the current height is kept.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();

        if (getCount() != prevCount && getChildCount() > 0) {
            height = 0;
            prevCount = getCount();
            for (int i = 0; i < getCount(); i++) {
                height+=getChildAt(Math.min(i, getChildCount() - 1)).getHeight()+1;
            }
        }

        params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
        super.onDraw(canvas);
    }
}

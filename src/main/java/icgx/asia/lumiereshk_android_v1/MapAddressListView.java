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
     * When the item count differs from prevCount, the height is resized to the sum of the child
     * heights plus one pixel per row. Otherwise the current height is kept.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();

        if (getCount() != prevCount) {
            height = 0;
            for (int i = 0; i < getCount(); i++) {
                height+=getChildAt(i).getHeight()+1;
            }
        }

        params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
        super.onDraw(canvas);
    }
}

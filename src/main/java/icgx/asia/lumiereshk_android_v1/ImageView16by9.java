/*
 * Image view that keeps a 16:9 shape: the base class measures the width, and the height is then
 * replaced with that width times 9/16.
 */
package icgx.asia.lumiereshk_android_v1;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/*
Image view whose height is 9/16 of its measured width (16:9 aspect ratio)
 */

public class ImageView16by9 extends AppCompatImageView {
    public ImageView16by9(Context context) {
        super(context);
    }

    public ImageView16by9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView16by9(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // The incoming height spec is ignored. For example, a width of 320 gives 180, and a width
        // of 1080 gives 607.5, which rounds to 608.
        setMeasuredDimension(width, Math.round(width * 9f / 16f));
    }

}

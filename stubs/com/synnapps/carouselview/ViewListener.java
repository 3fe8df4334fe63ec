// Stand-in for the carouselview library (not served by any registry here): builds the page shown
// at a position.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}

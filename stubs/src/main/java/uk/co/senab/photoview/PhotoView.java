// Stand-in for the PhotoView library (uk.co.senab.photoview): an ImageView.
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Has no pinch-zoom and no AttributeSet constructor, unlike PhotoView, so this stub cannot be
 * inflated from a layout.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}

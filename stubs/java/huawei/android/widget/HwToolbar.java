/*
 * Stand-in for the system UI kit's toolbar: a plain android.widget.Toolbar, so an activity can
 * set it as its action bar and it inflates from layout XML.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

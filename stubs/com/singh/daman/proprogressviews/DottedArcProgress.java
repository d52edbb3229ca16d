// Stand-in for the DottedArcProgress view of com.singh.daman:proprogressviews (not served here):
// a plain indeterminate progress bar.
package com.singh.daman.proprogressviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DottedArcProgress extends ProgressBar {

    public DottedArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

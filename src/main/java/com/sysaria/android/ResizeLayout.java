package com.sysaria.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The activity's root layout: the GL view with the splash image above it.
 */
public class ResizeLayout extends FrameLayout {
    /**
     * Adds nothing to FrameLayout; only the context is passed on.
     */
    public ResizeLayout(Context context) {
        super(context);
    }
}

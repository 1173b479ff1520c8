package com.sysaria.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The base of Triniti2DViewerGLSurfaceView. Its Renderer is GLSurfaceView.Renderer, which it
 * inherits.
 */
public class Triniti2DGLSurfaceView extends GLSurfaceView {
    /**
     * Only the context is passed on; GL setup is left to subclasses.
     */
    public Triniti2DGLSurfaceView(Context context) {
        super(context);
    }
}

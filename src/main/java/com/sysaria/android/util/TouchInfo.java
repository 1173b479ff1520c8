package com.sysaria.android.util;

/**
 * One queued touch, filled by Triniti2DViewerRenderer.touch and drained in onDrawFrame.
 */
public class TouchInfo {
    /**
     * x and y are in design units. action holds MotionEvent's UP and MOVE codes swapped.
     */
    public int pid;
    public int action;
    public int x;
    public int y;
}

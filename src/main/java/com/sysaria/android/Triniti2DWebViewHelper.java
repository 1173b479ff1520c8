package com.sysaria.android;

/**
 * Made by onCreate with the root layout, which web views would be added to; nothing else of it is
 * called yet.
 */
public class Triniti2DWebViewHelper {
    /**
     * Kept for web views to be added to; the class itself never reads it.
     */
    private final ResizeLayout mLayout;

    public Triniti2DWebViewHelper(ResizeLayout layout) {
        mLayout = layout;
    }
}

package com.sysaria.android;

/**
 * Holds the listener type for OBB expansion mounting. Nothing hands Triniti2DActivity's
 * mObbListener on, so no mounting is done.
 */
public class ObbExpansionsManager {
    /**
     * The two outcomes of a mount: files mounted, or files not found.
     */
    public interface ObbListener {
        void onMountSuccess();

        void onFilesNotFound();
    }
}

package com.sysaria.android;

/**
 * The title and message of the box that showMessageBox asks PayHandler to show.
 */
public class DialogMessage {
    /**
     * Both fields are final, so a box's text can't change once built.
     */
    public final String title;
    public final String message;

    public DialogMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }
}

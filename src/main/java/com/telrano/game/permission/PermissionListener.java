/*
 * Callback base with empty default handlers, so subclasses override only the outcome they need.
 */
package com.telrano.game.permission;

public abstract class PermissionListener {
    public void onPermissionGranted() {

    }
    public void onPermissionDenied() {
    }
}

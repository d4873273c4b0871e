/*
 * Callback for SDK initialisation: one method for success and one that carries a failure message.
 */
package com.nortavo.platform.listener;

public interface WMInitListener {

    void onInitCompleted();

    void onInitFailed(String msg);
}

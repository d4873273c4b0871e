/*
 * Single-method callback for notifying a caller that an action has fired.
 */
package com.nortavo.platform.listener;

public interface WMActionListener {

    void onAction();
}

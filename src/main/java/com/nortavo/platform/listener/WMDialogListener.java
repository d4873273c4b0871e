/*
 * Base for dialog open and close callbacks; both hooks do nothing by default, so a subclass
 * overrides only the ones it needs.
 */
package com.nortavo.platform.listener;

public abstract class WMDialogListener {

    public void onOpen(){

    }

    public void onClose(){

    }
}

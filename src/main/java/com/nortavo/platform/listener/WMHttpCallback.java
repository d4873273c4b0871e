/*
 * Receives the outcome of an HTTP request: the parsed response entity on success, or the error on
 * failure.
 */
package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;

public abstract class WMHttpCallback {

    public abstract void onSuccess(WMHttpEntity httpEntity);

    public abstract void onFailed( WMError error);
}

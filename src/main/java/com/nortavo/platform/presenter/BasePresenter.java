package com.nortavo.platform.presenter;

import com.nortavo.platform.common.WMLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Base class for presenters; holds a weak reference to the attached view.
 *
 * @param <T> The view
 */
public abstract class BasePresenter<T> {
    protected Reference<T> viewRef;

    public final void attachView(T view) {
        viewRef = new WeakReference<T>(view);
    }
    
    /**
     * Throws when no view was attached or after detachView; callers wrap view calls in try/catch
     * for this. May also return null once the view is collected.
     */
    protected final T getView() throws Exception {
    	try {
    		return viewRef.get();
    	} catch (Exception ex) {
    		WMLog.error("WMBasePresenter.getView() throw "+ex.getMessage());
    		throw ex;
    	}
    }

    public final void detachView() {
        if (viewRef != null) {
        	viewRef.clear();
        	viewRef = null;
        }
    }
}

/*
 * Presenter with no behaviour of its own, bound to a plain Object view type.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.presenter.BasePresenter;

final public class DefaultFloatPresenter extends BasePresenter<Object> {
}

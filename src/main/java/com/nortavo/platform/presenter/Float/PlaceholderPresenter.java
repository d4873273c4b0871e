package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.presenter.BasePresenter;

/**
 * 不含业务逻辑的presenter
 */

public final class PlaceholderPresenter extends BasePresenter<Object> {
}

/*
 * Shows and changes the phone number bound to the logged-in account. loadBindStatus asks the
 * server for the current binding. It then switches the view to "show" with mobile set to the
 * returned number, or to "bind" with mobile cleared. sendBindCode validates a number and requests
 * an SMS code with bindtype "bind". bindMobile then posts the number and code with the login
 * parameters and, on success, records the number and switches to "show". Each callback wraps its
 * view calls so that an exception from getView() is printed instead of leaving the callback.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.viewinterface.Float.FloatMenuController;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机操作
 */

public final class MobileBindPresenter extends BasePresenter<FloatMenuController> {
    /**
     * 手机号码
     */
    private String mobile;

    /**
     * Null until loadBindStatus or bindMobile succeeds, and reset to null when the server reports
     * no binding.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 加载绑定消息
     */
    public void loadBindStatus() {
        Map<String, String> params = PlatformUtils.getLoginParams();
        String url = ServerConfig.GET_BIND_MOBILE_URL;
        new SimpleRequest().post(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                if (data.completed) {
                    // On a completed response the server puts the bound number in message rather
                    // than in data.
                    mobile = data.message;
                    try {
                        getView().setViewState("show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WMLog.error("bind," + mobile);
                } else {
                    mobile = null;
                    try {
                        getView().setViewState("bind");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(WMError error) {
                // A network failure only closes the view and leaves mobile as it was.
                try {
                    getView().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送绑定码
     * @param mobileNO 手机号
     * @throws Exception 视图不可用时抛出
     */
    public void sendBindCode(String mobileNO) throws Exception {
        // The checks run in order: a blank number stops with the empty-number message before the
        // format check is reached. Only a number that passes both checks reaches the loading step.
        if (PlatformUtils.isBlank(mobileNO)) {
            getView().showMessage("手机号不能为空");
            return;
        } else if (!PlatformUtils.isMobileNO(mobileNO)) {
            getView().showMessage("手机号格式错误");
            return;
        }
        getView().showLoading("获取验证码中···");
        // The code request carries no login parameters, only the number and bindtype "bind".
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobileNO);
        params.put("bindtype", "bind");
        String url = ServerConfig.MOBILE_CODE_URL;
        new SimpleRequest().get(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                try {
                    getView().hideLoading();
                    // onCodeSent runs only on a completed response, so the view learns a code went
                    // out only when the server accepted the request.
                    if (data.completed) {
                        getView().onCodeSent();
                        getView().showMessage("获取验证码成功");
                    } else {
                        getView().showMessage(data.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(WMError error) {
                try {
                    getView().hideLoading();
                    getView().showMessage(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 绑定手机
     * @param mobileNo 手机号码
     * @param code 验证码
     * @throws Exception 视图或用户不可用时抛出
     */
    public void bindMobile(final String mobileNo, String code) throws Exception {
        // Unlike sendBindCode, this checks only that the number and code are non-blank, not the
        // number's format.
        if (PlatformUtils.isBlank(mobileNo)) {
            getView().showMessage("手机号不能为空");
            return;
        }
        if (PlatformUtils.isBlank(code)) {
            getView().showMessage("手机验证码不能为空");
            return;
        }

        getView().showLoading("绑定手机中···");
        SdkContext.getInstance().user.getUserName();
        Map<String, String> params = PlatformUtils.getLoginParams();
        WMLog.error(params.toString());
        // The number and code are put into the login parameter map, so they replace any login
        // entry with the same key.
        params.put("mobile", mobileNo);
        params.put("code", code);
        String url = ServerConfig.BIND_MOBILE_URL;
        new SimpleRequest().post(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                try {
                    getView().hideLoading();
                    if (data.completed) {
                        getView().showMessage("绑定手机成功");
                        // mobileNo is final so the callback can capture it. mobile is updated
                        // before the view state changes to "show", so the view reads the new
                        // number.
                        setMobile(mobileNo);
                        getView().setViewState("show");
                    } else {
                        getView().showMessage(data.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(WMError error) {
                try {
                    getView().hideLoading();
                    getView().showMessage(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
}

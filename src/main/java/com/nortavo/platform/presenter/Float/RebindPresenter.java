/*
 * Verifies the currently bound phone number and then rebinds the account to a new one. The public
 * fields bindType and oldMobile choose the step. With the default "check", sendCode requests a
 * code without a bindtype, and submitCode posts the number and code for checking, then switches
 * the view to state "rebind". With bindType "rebind", sendCode asks for a rebind code, and
 * submitCode posts the new number, oldMobile and code, then closes the view. Every callback hides
 * the loading indicator first and prints any exception from view calls.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.viewinterface.Float.FloatMenuDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * 重新绑定
 */
public final class RebindPresenter extends BasePresenter<FloatMenuDelegate> {

    /**
     * 类型
     */
    public String bindType = "check";
    /**
     * 旧手机号
     */
    public String oldMobile = "";

    /**
     * 发送重新绑定验证码
     * @param mobile 新手机号
     * @throws Exception 视图不可用时抛出
     */
    public void sendCode(String mobile) throws Exception {
        // Validation checks for a blank number first, then the format, and each check stops with
        // its own message before anything is sent.
        if (PlatformUtils.isBlank(mobile)) {
            getView().showMessage("手机号不能为空");
            return;
        } else if (!PlatformUtils.isMobileNO(mobile)) {
            getView().showMessage("手机号格式错误");
            return;
        }
        getView().showLoading("获取验证码中···");
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // Any bindType other than "rebind", including the default "check", sends only the mobile
        // parameter.
        if ("rebind".equals(bindType)) {
            params.put("bindtype", "rebind");
        }
        String url = ServerConfig.MOBILE_CODE_URL;
        new SimpleRequest().get(url, params, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity data) {
                try {
                    getView().hideLoading();
                    if (data.completed) {
                        // onCodeSent is called only when the server completes the request; a
                        // rejected request shows its message instead.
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
     * 提交绑定验证码
     *
     * @param mobile 手机号
     * @param code 验证码
     * @throws Exception 视图不可用时抛出
     */
    public void submitCode(final String mobile, String code) throws Exception {
        // submitCode repeats the blank and format checks on the number and adds a blank check on
        // the code, all before branching on bindType.
        if (PlatformUtils.isBlank(mobile)) {
            getView().showMessage("手机号不能为空");
            return;
        }
        if (!PlatformUtils.isMobileNO(mobile)) {
            getView().showMessage("手机号格式错误");
            return;
        }
        if (PlatformUtils.isBlank(code)) {
            getView().showMessage("手机验证码不能为空");
            return;
        }
        if ("rebind".equals(bindType)) {
            // In rebind mode the caller must set oldMobile beforehand. A blank value reuses the
            // same empty-number message as the new number.
            if (PlatformUtils.isBlank(oldMobile)) {
                getView().showMessage("手机号不能为空");
                return;
            }
            getView().showLoading("修改绑定手机中···");
            // The login parameters come first and the three fields are added to that map, so the
            // post carries both the session data and the new number, old number and code.
            Map<String, String> params = PlatformUtils.getLoginParams();
            WMLog.error(params.toString());
            params.put("mobile", mobile);
            params.put("oldmobile", oldMobile);
            params.put("code", code);
            String url = ServerConfig.REBIND_MOBILE_URL;
            new SimpleRequest().post(url, params, new WMHttpCallback() {
                @Override
                public void onSuccess(WMHttpEntity data) {
                    try {
                        getView().hideLoading();
                        if (data.completed) {
                            getView().showMessage("修改绑定手机成功");
                            // After a successful rebind the view closes; the bind page under it
                            // reloads the binding display when it resumes.
                            getView().close();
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
        } else {
            getView().showLoading("确认绑定手机中···");
            // The check step sends the number and code without oldMobile, to a different URL from
            // the rebind step.
            Map<String, String> params = PlatformUtils.getLoginParams();
            WMLog.error(params.toString());
            params.put("mobile", mobile);
            params.put("code", code);
            String url = ServerConfig.CHECK_MOBILE_CODE_URL;
            new SimpleRequest().post(url, params, new WMHttpCallback() {
                @Override
                public void onSuccess(WMHttpEntity data) {
                    try {
                        getView().hideLoading();
                        if (data.completed) {
                            getView().showMessage("确认绑定手机成功");
                            // A completed check moves the view to state "rebind". bindType itself
                            // is not changed here, so the caller must set it before the next
                            // submitCode.
                            getView().setViewState("rebind");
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
}

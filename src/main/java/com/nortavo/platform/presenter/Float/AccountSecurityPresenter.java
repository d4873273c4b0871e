/*
 * Backs the float-menu account security screens: it looks up the bound mobile, changes the
 * password using the old one, resets it with an SMS code, and requests that code. changePassword,
 * resetPassword and sendSmsCode check their input on the calling thread. The first failing check
 * is shown through the view and stops the action; otherwise a loading indicator is shown and an
 * asynchronous request is posted, whose callback hides the indicator and reports the outcome.
 * boundMobile is the only shared state: fetchBoundMobile's success callback writes it and
 * resetPassword reads it, so a reset needs a completed lookup first. Inside callbacks, any
 * exception from the view is printed and dropped.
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
import com.nortavo.platform.viewinterface.Float.FloatMenuHandler;

import java.util.HashMap;
import java.util.Map;

final public class AccountSecurityPresenter extends BasePresenter<FloatMenuHandler> {

    /**
     * Set to the server message when the lookup response is completed and cleared to null when it
     * is not. A transport failure leaves it unchanged, so it stays null until the first completed
     * lookup.
     */
    private String boundMobile;

    public final String getBoundMobile() {
        return boundMobile;
    }

    /**
     * Posts the login parameters to the bind-mobile URL with no input checks and no loading
     * indicator; the response only decides which password mode the view shows.
     */
    final public void fetchBoundMobile() {
        Map<String, String> params = PlatformUtils.getLoginParams();

        String url = ServerConfig.getBindMobileUrl;
        SimpleRequest request = new SimpleRequest();
        request.post(url, params, new WMHttpCallback() {

            @Override
            public void onFailed(WMError error) {
                try{
                    getView().onBindMobileFailed();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                // A completed response carries the number in its message and switches the view to
                // "set" mode; any other response clears the stored number and switches it to
                // "change" mode.
                if (httpEntity.completed) {
                    boundMobile = httpEntity.message;
                    try{
                        getView().showPasswordMode("set");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    WMLog.error("bind,"+boundMobile);
                } else {
                    boundMobile = null;
                    try {
                        getView().showPasswordMode("change");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * All three values are trimmed before checking, so " ab_1" and "ab_1 " both become "ab_1" and
     * pass the equality check. Checks run in order: blanks, then match, then format of old and
     * new. Only the first failure is shown, and no request is sent.
     */
    final public void changePassword(String oldPassword, String newPassword, String checkNewPassword) throws Exception {
        oldPassword = oldPassword.trim();
        newPassword = newPassword.trim();
        checkNewPassword = checkNewPassword.trim();

        if (PlatformUtils.isBlank(oldPassword)) {
            getView().showMessage("旧密码不能为空");
        } else if (PlatformUtils.isBlank(newPassword)) {
            getView().showMessage("新密码不能为空");
        } else if (PlatformUtils.isBlank(checkNewPassword)) {
            getView().showMessage("确认新密码不能为空");
        } else if (!newPassword.equals(checkNewPassword)) {
            getView().showMessage("两次输入的新密码不一致");
        } else if (!PlatformUtils.isValidPassword(oldPassword)) {
            getView().showMessage("旧密码格式错误");
        } else if (!PlatformUtils.isValidPassword(newPassword)) {
            getView().showMessage("新密码格式错误，只能由数字和下划线组成");
        } else {
            getView().showLoading("修改帐号密码中···");

            // The account is named by the current user in the SDK context, not by the login
            // parameters used in fetchBoundMobile.
            String account = SdkContext.getInstance().user.getUserName();
            Map<String, String> params = new HashMap<>();
            params.put("username", account);
            params.put("oldpassword", oldPassword);
            params.put("password", newPassword);
            String url = ServerConfig.changePassUrl;
            SimpleRequest request = new SimpleRequest();
            request.post(url, params, new WMHttpCallback() {

                @Override
                public void onFailed(WMError error) {
                    try{
                        getView().hideLoading();
                        getView().showMessage(error.message);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(WMHttpEntity httpEntity) {
                    try{
                        getView().hideLoading();
                        // A rejection from the server arrives here rather than in onFailed; with
                        // completed false, the server's own message text is shown.
                        if (httpEntity.completed) {
                            getView().showMessage("修改密码成功，返回登录");
                        } else {
                            getView().showMessage(httpEntity.message);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only the new password is trimmed; verificationCode is checked for blankness as given and
     * sent untrimmed. The boundMobile check runs last, so input errors are reported even before
     * any lookup has finished.
     */
    final public void resetPassword(String newPassword, String verificationCode) throws Exception {
        newPassword = newPassword.trim();

        if (PlatformUtils.isBlank(newPassword)) {
            getView().showMessage("新密码不能为空");
        } else if (!PlatformUtils.isValidPassword(newPassword)) {
            getView().showMessage("新密码格式错误，只能由数字和下划线组成");
        } else if (PlatformUtils.isBlank(verificationCode)) {
            getView().showMessage("手机验证码不能为空");
        } else if (boundMobile == null) {
            getView().showMessage("获取绑定手机失败");
        } else {
            getView().showLoading("设置帐号密码中···");

            SdkContext.getInstance().user.getUserId();
            Map<String, String> params = new HashMap<>();
            // The reset is keyed by the stored mobile and the SMS code rather than by the account
            // name.
            params.put("mobile", boundMobile);
            params.put("code", verificationCode);
            params.put("password", newPassword);

            String url = ServerConfig.findPassUrl;
            SimpleRequest request = new SimpleRequest();
            request.post(url, params, new WMHttpCallback() {

                @Override
                public void onFailed(WMError error) {
                    try{
                        getView().hideLoading();
                        getView().showMessage(error.message);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(WMHttpEntity httpEntity) {
                    try{
                        getView().hideLoading();
                        if (httpEntity.completed) {
                            getView().showMessage("修改密码成功，返回登录");
                        } else {
                            getView().showMessage(httpEntity.message);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The mobile is not trimmed, so a number with surrounding spaces is passed as-is to the format
     * check. The code request is sent with GET, unlike the other actions, which POST.
     */
    final public void sendSmsCode(String mobile) throws Exception {
        if (PlatformUtils.isBlank(mobile)) {
            getView().showMessage("手机号不能为空");
        } else if (!PlatformUtils.isMobileNO(mobile)) {
            getView().showMessage("手机号格式错误");
        } else {
            getView().showLoading("获取验证码中···");

            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);

            String url = ServerConfig.mobileCodeUrl;
            SimpleRequest request = new SimpleRequest();
            request.get(url,params, new WMHttpCallback() {

                @Override
                public void onFailed(WMError error) {
                    try{
                        getView().hideLoading();
                        getView().showMessage(error.message);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(WMHttpEntity httpEntity) {
                    try{
                        getView().hideLoading();
                        if (httpEntity.completed) {
                            // The countdown starts only when the server accepts the request, and
                            // it starts before the success message is shown.
                            getView().startCountdown();
                            getView().showMessage("获取验证码成功");
                        } else {
                            getView().showMessage(httpEntity.message);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

/*
 * Drives the account screen: it checks the forms for account login, registration, mobile code
 * requests, mobile registration and password reset. It sends each form to its ServerConfig URL and
 * reports the outcome through the AccountView from getView(). A successful login or registration
 * saves a WMAuthToken through UserDatabase, sets SdkContext.user, posts statistics and notifies
 * HeartbeatSocket. The login paths call the baseLoginListener directly, while register leaves that
 * to notifyLoginCompleted. The shared requesting flag allows one request at a time. loadLocalUser,
 * selectAccount and removeAccount set savedUser, which lets login send a stored token when the
 * form holds the save-plus-userId placeholder.
 */
package com.nortavo.platform.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.nortavo.platform.common.ClickSdkBridge;
import com.nortavo.platform.common.ErrorHandler;
import com.nortavo.platform.common.HeartbeatSocket;
import com.nortavo.platform.common.KuaiShouSdk;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.TengXunSdk;
import com.nortavo.platform.common.TouTiaoSdk;
import com.nortavo.platform.common.UcSdk;
import com.nortavo.platform.common.UserDatabase;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMAuthToken;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMSharedPrefs;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.request.LoginRequest;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.request.UserLoginRequest;
import com.nortavo.platform.statistics.StatisticsReporter;
import com.nortavo.platform.viewinterface.AccountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录界面的Presenter
 */
public final class AccountPresenter extends BasePresenter<AccountView> {

    // 截屏的范围
    private int width = 0;
    /**
     * width and height are the screenshot size given to PlatformUtils.saveScreenshot after a
     * successful register when sdkRegFlag is 0. Both stay 0 until setSize is called.
     */
    private int height = 0;

	// 读取本地用户数据库时，是否出错了
    private boolean userMissing = false;
    // 当前用户是不是新登录的？数据库里可能没有对应数据
    private boolean isNewLogin = false;
    // 请求是不是正在进行中
    private boolean requesting = false;
    // 数据库里读出来当前用户的信息
    private WMAuthToken localUser = null;
    // 当前用户的信息
    private WMAuthToken savedUser = null;
    // 注册完成的用户信息
    private WMUser registeredUser = null;

    // 构造账号列表需要的数据
    private static List<HashMap<String, Object>> buildAccountList(Context context) {
        // Builds one map per stored account, in the order queryAllUsers returns them. Each map
        // holds name, drawable (the wm_del_acount drawable id) and savePass, the placeholder
        // "save" plus userId; for example, userId 77 gives save77. A query exception goes to
        // ErrorHandler and, like an empty table, yields an empty list, never null.
        List<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>> ();
        List<WMAuthToken> list = null;
        try {
            list = UserDatabase.getInstance().queryAllUsers();
        } catch (Exception ex) {
            ErrorHandler.handle(ex);
        }
        if (list != null && list.size() != 0) {
            for (WMAuthToken user : list) {
                HashMap<String, Object> map = new HashMap<String, Object> ();
                map.put("name", user.userName);
                map.put("drawable", ResourceUtil.getDrawableId(context, "wm_del_acount"));
                map.put("savePass", "save" + user.userId);
                listMap.add(map);
            }
        }
        return listMap;
    }

    // 记录截屏尺寸
    public void setSize(int width, int height) {
        // The values are read only when register's success callback runs, so the last call made
        // before the response arrives is the one used.
        this.width = width;
        this.height = height;
    }

    // 读取本地数据库
    public void loadLocalUser() {
        // Starts from the not-found state: userMissing stays true and localUser stays null unless
        // a lookup below finds a record. With a current SdkContext.user the record is looked up by
        // its userId; with none, the first row of queryAllUsers is used.
        userMissing = true;
        localUser = null;
        WMUser tempUser = SdkContext.getInstance().user;
        if (tempUser != null) {
            WMLog.error("queryWithUserId");
            // A null result means the current user has no local row; the log records its userId
            // and userMissing stays true.
            localUser = UserDatabase.getInstance().findUserById(tempUser.userId);
            if (localUser != null) {
                userMissing = false;
            } else {
                WMLog.error("\u6570\u636e\u5e93\u67e5\u8be2\u5931\u8d25\uff0cuserId=" + tempUser.userId);
            }
        } else {
            //列出之前登陆成功的用户信息
            List<WMAuthToken> list = null;
            try {
                // An exception here goes to ErrorHandler and leaves list null, so userMissing
                // stays true.
                list = UserDatabase.getInstance().queryAllUsers();
            } catch (Exception ex) {
                ErrorHandler.handle(ex);
            }
            if (list != null && list.size() != 0) {
                userMissing = false;
                // Takes index 0 in whatever order queryAllUsers returns.
                localUser = list.get(0);
            }
        }
        // 读到了本地用户信息的情况
        if (localUser != null) {
            // savedUser is what login compares the typed name and password against. Setting it
            // here lets a prefilled account log in by token. When nothing is found, any earlier
            // savedUser is left as it was.
            savedUser = localUser;
        }
        // Both view calls share one try, so if showLocalUser throws, clearAutoLogin is skipped and
        // the exception goes to ErrorHandler. localUser may be null here, and userMissing tells
        // the view whether it can be shown.
        try{
            getView().showLocalUser(userMissing, localUser);
            getView().clearAutoLogin();
        }catch (Exception e){
            e.printStackTrace();
            ErrorHandler.handle(e);
        }
    }

    // 在输入界面右侧显示其他用户面板
    public void showAccountList(Context context) {
        // buildAccountList never returns null, so size() is safe. With no stored accounts the view
        // is not touched. This call passes true to setAccountList, while removeAccount passes
        // false.
        List<HashMap<String, Object>> data = buildAccountList(context);
        if(data.size() > 0){
            try {
                getView().setAccountList(data, true);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorHandler.handle(e);
            }
        }
    }

    // 选择用户名
    public void selectAccount(String userName){
        // The password field is filled with the "save" + userId placeholder, never with a real
        // password. savedUser is switched to this account, so the next login sends its token.
        WMAuthToken user = UserDatabase.getInstance().findUserByName(userName);
        // 取该用户名对应的密码
        String pwd = "";
        // An unknown name leaves savedUser unchanged and sends an empty password; the view still
        // receives the typed name.
        if(user != null){
            savedUser = user;
            pwd = "save" + user.userId;
        }
        try {
            getView().setAccount(userName, pwd, true);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.handle(e);
        }
    }

    // 删除用户
    public void removeAccount(String userName, Context context) throws Exception{
        // View calls here are not wrapped in try, so their exceptions, like database exceptions,
        // propagate to the caller. An unknown name does nothing and shows no toast.
        WMAuthToken user = UserDatabase.getInstance().findUserByName(userName);
        if(user != null){
            int iRet = UserDatabase.getInstance().deleteUser(user);
            // deleteUser returning -1 is the only failure checked; any other value is handled as
            // success.
            if(iRet == -1){
                getView().showToast("\u8d26\u53f7\u5220\u9664\u5931\u8d25");
            }else{
                // The list is rebuilt from the database after the delete, so it no longer holds
                // the removed account. setAccountList is skipped when the list is empty.
                List<HashMap<String, Object>> data = buildAccountList(context);
                if(data.size() > 0){
                    getView().setAccountList(data, false);
                }
                getView().showToast("\u8d26\u53f7\u5220\u9664\u6210\u529f");

                if (data.size() == 0) {
                    getView().setAccount("", "", false);
                } else {
                    // After a delete, the last entry in the remaining list becomes the selected
                    // account, filled with its placeholder password, and login sends its token.
                    HashMap<String, Object> map = data.get(data.size() - 1);
                    String name = (String) map.get("name");
                    String pwd = (String) map.get("savePass");
                    // savedUser is looked up again by name because the map holds only display
                    // strings, not the WMAuthToken.
                    savedUser = UserDatabase.getInstance().findUserByName(name);
                    getView().setAccount(name, pwd, false);
                }
            }
        }
    }

    /**
     * 普通登录
     * @param username
     * @param password
     * @param autologin
     * @throws Exception
     */
    public void login(final String username, final String password, final boolean autologin) throws Exception {
        // requesting is shared by every request method. While any request from this presenter is
        // in flight, this call returns without any feedback.
        if(requesting){
            return;
        }

        // Checks run in a fixed order and stop at the first failure with a toast: blank username,
        // username format, blank password, password format, then the minimum and maximum lengths.
        // On any failure nothing is sent and no loading indicator is shown.
        if (PlatformUtils.isBlank(username)) {
            getView().showToast("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (! PlatformUtils.isValidUsername(username)){
            getView().showToast("\u7528\u6237\u540d\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if (PlatformUtils.isBlank(password)) {
            getView().showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (! PlatformUtils.isValidPassword(password)){
            getView().showToast("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }

        // Both limits are inclusive: a length equal to pwdMinLength or pwdMaxLength passes.
        if(password.length() < ServerConfig.pwdMinLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8fc7\u77ed");
            return;
        }

        if(password.length() > ServerConfig.pwdMaxLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8d85\u9650\u5236");
            return;
        }

        // Loading is shown before requesting is set; both are undone in either callback.
        getView().showLoading("\u767b\u5f55\u4e2d\u00b7\u00b7\u00b7");

        Map<String,String> params = new HashMap<String,String>();
        String urlString = ServerConfig.loginUrl;
        // 如果输入的用户名密码与本地存储的一致，则不提交密码，用token取代
        if(savedUser != null
                && username.equals(savedUser.userName)
                && password.equals("save"+savedUser.userId)){
            // 使用缓存信息登录
            isNewLogin = false;
            // Token path: the exact username (equals is case-sensitive) plus the placeholder, such
            // as save77 for savedUser 77, sends uid, client, tokenTime, token and tokenlogin=1 to
            // authLoginUrl. The typed password is not sent.
            urlString = ServerConfig.authLoginUrl;
            params.put("uid", savedUser.userId);
            params.put("client", savedUser.client);
            params.put("tokenTime", savedUser.tokenTime);
            params.put("token", savedUser.token);
            params.put("tokenlogin", "1");
        }
        else{
            // Any other input, including a matching name with a real password, is a fresh login to
            // loginUrl with the typed credentials. isNewLogin records which path was taken so the
            // callback knows where the user data comes from.
            isNewLogin = true;
            params.put("username", username);
            params.put("password", password);
        }

        // Set only after every check passes, so a rejected form never blocks later calls.
        requesting = true;

        Map<String, String> statMap = new HashMap<String, String>();
        statMap.put("username", username);
        // trylogin is posted before sending, so it counts every attempt, whatever the outcome.
        StatisticsReporter.postStatisticsSecondary("trylogin", statMap);

        UserLoginRequest request = new UserLoginRequest();
        request.send(urlString, params, new WMHttpCallback() {
            @Override
            public void onFailed(WMError wmError) {
                // onFailed is the request-level failure; a reply the server rejects arrives in
                // onSuccess with completed false. requesting is cleared first, so the form can be
                // sent again even if the view calls below throw.
                requesting = false;
                TengXunSdk.onLogin(false);
                try {
                    getView().hideLoading();
                    getView().showToast(wmError.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity wmHttpEntity) {
                requesting = false;
                try {
                    getView().hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // completed separates an accepted login from a rejected reply. A rejected reply
                // only toasts through PlatformUtils and calls the login-failure hook.
                if(wmHttpEntity.completed){
                    WMUser user = null;
                    if (isNewLogin) {  // 用户名或密码与缓存的信息不同时，需要保存新记录
                        // Fresh login: the response data is cast to WMUser, and its five token
                        // fields are copied into a WMAuthToken for saveUser.
                        user = (WMUser)wmHttpEntity.data;
                        WMAuthToken authToken = new WMAuthToken();
                        authToken.userId = user.userId;
                        authToken.userName = user.userName;
                        authToken.client = user.client;
                        authToken.tokenTime = user.tokenTime;
                        authToken.token = user.token;
                        UserDatabase.getInstance().saveUser(authToken);
                    } else {
                        // Token login: the response data is not read. The WMUser is rebuilt from
                        // savedUser as it stands when the response arrives, and the same token is
                        // saved back.
                        user = new WMUser();
                        user.setUserId(savedUser.userId);
                        user.setUserName(savedUser.userName);
                        user.setClient(savedUser.client);
                        user.setTokenTime(savedUser.tokenTime);
                        user.setToken(savedUser.token);
                        WMAuthToken authToken = new WMAuthToken();
                        authToken.userId = user.userId;
                        authToken.userName = user.userName;
                        authToken.client = user.client;
                        authToken.tokenTime = user.tokenTime;
                        authToken.token = user.token;
                        UserDatabase.getInstance().saveUser(authToken);
                    }
                    // Replaces any earlier SdkContext.user; loadLocalUser reads this value on its
                    // next call to pick the account it shows.
                    SdkContext.getInstance().user = user;

                    // The autologin choice is stored as "1" or "0". The same flag also sets
                    // SdkContext.autoLogin.
                    if(autologin){
                        SdkContext.getInstance().autoLogin = true;
                        WMSharedPrefs.saveAutoLogin(SdkContext.getInstance().mContext, "1");
                    }
                    else{
                        SdkContext.getInstance().autoLogin = false;
                        WMSharedPrefs.saveAutoLogin(SdkContext.getInstance().mContext, "0");
                    }

                    WMLog.error("WMSocket.getInstance().login()");
                    HeartbeatSocket.getInstance().reportAway();
                    // The listener is optional. With none set, the login still completes locally
                    // and the view is still told.
                    if (SdkContext.getInstance().baseLoginListener != null) {
                        SdkContext.getInstance().baseLoginListener.onLoginCompleted(user);
                    }

                    Map<String, String> loginStatMap = new HashMap<String, String>();
                    loginStatMap.put("username", user.userName);
                    loginStatMap.put("uid", user.userId);
                    StatisticsReporter.postStatisticsSecondary("login", loginStatMap);
                    HeartbeatSocket.getInstance().reportAway();
                    try{
                        // The view is told only after storage, preferences, listener and
                        // statistics have all run.
                        getView().onLoginSuccess();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    PlatformUtils.showToast(wmHttpEntity.message);
                    TengXunSdk.onLogin(false);
                }
            }
        });
    }

    /**
     * 注册用户
     * @param username
     * @param password
     * @param agreementChecked
     * @throws Exception
     */
    public void register(final String username, final String password,final boolean  agreementChecked,final Activity activity) throws Exception {
        // register applies the same checks as login, then requires the agreement flag.
        if(requesting){
            return;
        }

        if (PlatformUtils.isBlank(username)) {
            getView().showToast("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (! PlatformUtils.isValidUsername(username)){
            getView().showToast("\u7528\u6237\u540d\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if (PlatformUtils.isBlank(password)) {
            getView().showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (! PlatformUtils.isValidPassword(password)){
            getView().showToast("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if(password.length() < ServerConfig.pwdMinLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8fc7\u77ed");
            return;
        }

        if(password.length() > ServerConfig.pwdMaxLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8d85\u9650\u5236");
            return;
        }

        // The agreement check comes after all field checks, so a bad field is reported before a
        // missing agreement.
        if(!agreementChecked){
            getView().showToast("\u8bf7\u5148\u540c\u610f\u7528\u6237\u534f\u8bae");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        params.put("username", username);
        // tryreg is posted before the permission step, so an attempt stopped by the permission
        // prompt is still counted.
        StatisticsReporter.postStatisticsSecondary("tryreg", params);

        // 检查SD卡写入权限
        if(ServerConfig.sdkRegFlag == 0){
            // Storage permission matters only when sdkRegFlag is 0, the same flag that gates the
            // screenshot below. The request is made on Marshmallow or later when the permission is
            // missing and no rationale should be shown. The method then returns without sending,
            // using request code 998. If a rationale should be shown, or the permission is held,
            // registration goes on.
            boolean shouldRequestPermission = PlatformUtils.isMarshmallowOrLater();
            if(shouldRequestPermission /* 判断版本 */ && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED/* 检查权限 */ &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) /* 缺少权限，申请权限 */){
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        998);
                return ;
            }
        }

        // requesting is set only after the permission step has passed, so a return for permission
        // leaves the form free to submit again.
        getView().showLoading("\u4e00\u952e\u6ce8\u518c\u767b\u5f55\u4e2d\u00b7\u00b7\u00b7");

        requesting = true;
        Map<String,String> regParams = new HashMap<String,String>();
        regParams.put("username", username);
        regParams.put("password", password);
        // autologin is always sent as 1, and regswitch carries sdkRegFlag as text; for example, 0
        // becomes "0".
        regParams.put("autologin", "1");
        regParams.put("regswitch", "" + ServerConfig.sdkRegFlag);

        String urlString = ServerConfig.regUrl;
        LoginRequest request = new LoginRequest();
        request.send(urlString, regParams, new WMHttpCallback() {
            @Override
            public void onFailed(WMError wmError) {
                // All three register hooks are told false on a failed request, just as on a
                // rejected reply below.
                requesting = false;
                TouTiaoSdk.onRegister(false);
                TengXunSdk.onRegister(false);
                UcSdk.onRegister(false);
                try{
                    getView().hideLoading();
                    getView().showToast(wmError.message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity wmHttpEntity) {
                requesting = false;
                try{
                    getView().hideLoading();
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(wmHttpEntity.completed){
                    // registeredUser keeps the new account after this callback. This path shows
                    // showRegisterResult instead of calling the listener, so notifyLoginCompleted
                    // later hands this user to the login listener.
                    registeredUser = (WMUser)wmHttpEntity.data;
                    TouTiaoSdk.onRegister(true);
                    TengXunSdk.onRegister(true);
                    UcSdk.onRegister(true);
                    //统计回调告知
                    ClickSdkBridge.reportRegister(registeredUser.getUserId());
                    // 快手回调
                    KuaiShouSdk.onRegister();
                    // 依然一键登录
                    SdkContext.getInstance().user = registeredUser;
                    // 数据库记录一份
                    WMAuthToken authToken = new WMAuthToken();
                    // The new account is saved locally, so buildAccountList and loadLocalUser can
                    // offer it afterwards.
                    authToken.userId = registeredUser.userId;
                    authToken.userName = registeredUser.userName;
                    authToken.client = registeredUser.client;
                    authToken.tokenTime = registeredUser.tokenTime;
                    authToken.token = registeredUser.token;
                    UserDatabase.getInstance().saveUser(authToken);

                    String finalResult = "";
                    // 截屏保存
                    boolean saveAlbumResult = false;
                    // The screenshot is taken only when sdkRegFlag is 0. It is named
                    // userId_userName.png (for example, 77_abc.png) and uses the width and height
                    // from setSize with offsets 0,0. In any other case saveAlbumResult stays
                    // false.
                    if(ServerConfig.sdkRegFlag == 0){
                        saveAlbumResult = PlatformUtils.saveScreenshot(activity,
                                authToken.userId + "_" + authToken.userName + ".png",
                                width, height, 0, 0);
                    }
                    // A saved screenshot gives a short fixed message. Any other case builds a
                    // message that embeds the typed username and password.
                    if (saveAlbumResult) {
                        finalResult = "\u60a8\u521a\u6ce8\u518c\u7684\u8d26\u53f7\u4fe1\u606f\u5feb\u7167\u5df2\u7ecf\u4fdd\u5b58\u5728\u76f8\u518c";
                    } else {
                        finalResult = "\u8bf7\u7262\u8bb0\u60a8\u7684\u8d26\u53f7\u548c\u5bc6\u7801\n\u8d26\u53f7\uff1a" + username + "\n\u5bc6\u7801\uff1a" + password + "\n";
                        finalResult += "\u4e3a\u4e86\u60a8\u7684\u8d26\u53f7\u5b89\u5168\uff0c\u5efa\u8bae\u5728\u4e0b\u6b21\u767b\u5f55\u65f6\u4fee\u6539\u5bc6\u7801\u3002";
                    }

                    Map<String, String> regStatMap = new HashMap<String, String>();
                    regStatMap.put("username", registeredUser.userName);
                    regStatMap.put("uid", registeredUser.userId);
                    StatisticsReporter.postStatisticsSecondary("reg", regStatMap);
                    // Unlike login, no autologin preference is written and onLoginSuccess is not
                    // called; the view receives finalResult.
                    HeartbeatSocket.getInstance().reportAway();

                    try{
                        getView().showRegisterResult(finalResult);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    TouTiaoSdk.onRegister(false);
                    TengXunSdk.onRegister(false);
                    UcSdk.onRegister(false);
                    try{
                        // Code "1205" (name taken) refills the form with a new generated account
                        // and toasts its message. Every other failure code is only a toast.
                        if(wmHttpEntity.code.equals("1205")){
                            // regenerateAccount receives a fixed message, so the server's own text
                            // for this code is not shown.
                            getView().regenerateAccount("\u8be5\u8d26\u6237\u5df2\u7ecf\u88ab\u6ce8\u518c\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u6ce8\u518c");
                        }
                        else{
                            getView().showToast(wmHttpEntity.message);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 把注册完成的用户通知给登录回调
     */
    public void notifyLoginCompleted(){
        // Does nothing until a register succeeds. registeredUser is not cleared in this class, so
        // every call after that repeats the notification with the same user.
        if(SdkContext.getInstance().baseLoginListener != null && registeredUser != null){
            SdkContext.getInstance().baseLoginListener.onLoginCompleted(registeredUser);
        }
    }

    /**
     * 获取手机验证码接口
     * @param mobile
     * @param type
     * @throws Exception
     */
    public void requestVerifyCode(final String mobile, final String type)throws Exception{
        // Only the blank and isMobileNO checks apply. type is never sent; it is only handed back
        // to onCodeSent, so the view knows which flow asked for the code.
        if(requesting){
            return;
        }

        if(PlatformUtils.isBlank(mobile)){
            getView().showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if(!PlatformUtils.isMobileNO(mobile)){
            getView().showToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return;
        }

        // Here requesting is set before loading is shown, the reverse of the order in login.
        requesting = true;

        getView().showLoading("\u83b7\u53d6\u9a8c\u8bc1\u7801\u4e2d\u00b7\u00b7\u00b7");

        Map<String,String> params = new HashMap<String,String>();
        params.put("mobile", mobile);

        String urlString = ServerConfig.mobileCodeUrl;

        SimpleRequest request = new SimpleRequest();
        request.send(urlString, params, new WMHttpCallback(){
            @Override
            public void onFailed(WMError wmError) {
                requesting = false;
                try{
                    getView().hideLoading();
                    getView().showToast(wmError.message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity wmHttpEntity) {
                requesting = false;
                try{
                    getView().hideLoading();
                    // All view calls share one try, so if onCodeSent throws, the success toast is
                    // skipped and the exception is only printed.
                    if(wmHttpEntity.completed){
                        getView().onCodeSent(type);
                        getView().showToast("\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f");
                    }
                    else{
                        getView().showToast(wmHttpEntity.message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 手机验证登录
     * @param mobile
     * @param password
     * @param code
     * @param agreementChecked
     * @throws Exception
     */
    public void registerByMobile(final String mobile, final String password, String code,final boolean  agreementChecked)throws Exception{
        if(requesting){
            return;
        }

        // Checks run in this order: blank and format of the mobile, the same password checks as
        // login, a non-blank code, then the agreement. The code's format is not checked here.
        if(PlatformUtils.isBlank(mobile)){
            getView().showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if(!PlatformUtils.isMobileNO(mobile)){
            getView().showToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return;
        }

        if (PlatformUtils.isBlank(password)) {
            getView().showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (! PlatformUtils.isValidPassword(password)){
            getView().showToast("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if(password.length() < ServerConfig.pwdMinLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8fc7\u77ed");
            return;
        }

        if(password.length() > ServerConfig.pwdMaxLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8d85\u9650\u5236");
            return;
        }

        if(PlatformUtils.isBlank(code)){
            getView().showToast("\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if(!agreementChecked){
            getView().showToast("\u8bf7\u5148\u540c\u610f\u7528\u6237\u534f\u8bae");
            return;
        }

        requesting = true;

        getView().showLoading("\u624b\u673a\u9a8c\u8bc1\u767b\u5f55\u4e2d\u00b7\u00b7\u00b7");

        Map<String,String> params = new HashMap<String,String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", code);

        String urlString = ServerConfig.mobileAuthUrl;

        Map<String, String> statMap = new HashMap<String, String>();
        statMap.put("username", mobile);
        // The mobile number stands in as the username for the tryreg statistic.
        StatisticsReporter.postStatisticsSecondary("tryreg", statMap);

        LoginRequest request = new LoginRequest();
        request.send(urlString, params, new WMHttpCallback(){
            @Override
            public void onFailed(WMError wmError) {
                // The mobile register hooks get false here and again on a rejected reply.
                TouTiaoSdk.onRegisterMobile(false);
                TengXunSdk.onRegisterMobile(false);
                UcSdk.onRegisterMobile(false);
                requesting = false;
                try{
                    getView().hideLoading();
                    getView().showToast(wmError.message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity wmHttpEntity) {
                requesting = false;
                try{
                    getView().hideLoading();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(wmHttpEntity.completed){
                    // Unlike register, the listener is called and onLoginSuccess is sent right
                    // away. registeredUser is not set, so notifyLoginCompleted does not cover this
                    // user.
                    WMUser user = (WMUser)wmHttpEntity.data;
                    TouTiaoSdk.onRegisterMobile(true);
                    TengXunSdk.onRegisterMobile(true);
                    UcSdk.onRegisterMobile(true);
                    //统计回调告知
                    ClickSdkBridge.reportRegister(user.getUserId());
                    // 快手回调
                    KuaiShouSdk.onRegister();
                    SdkContext.getInstance().user = user;
                    WMAuthToken authToken = new WMAuthToken();
                    authToken.userId = user.userId;
                    authToken.userName = user.userName;
                    authToken.client = user.client;
                    authToken.tokenTime = user.tokenTime;
                    authToken.token = user.token;
                    UserDatabase.getInstance().saveUser(authToken);
                    if (SdkContext.getInstance().baseLoginListener != null) {
                        SdkContext.getInstance().baseLoginListener.onLoginCompleted(user);
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", user.userName);
                    params.put("uid", user.userId);
                    // Posts reg, as register does, with the server's userName rather than the
                    // typed mobile.
                    StatisticsReporter.postStatisticsSecondary("reg", params);
                    HeartbeatSocket.getInstance().reportAway();
                    try{
                        getView().onLoginSuccess();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    TouTiaoSdk.onRegisterMobile(false);
                    TengXunSdk.onRegisterMobile(false);
                    UcSdk.onRegisterMobile(false);
                    try{
                        getView().showToast(wmHttpEntity.message);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 重置密码
     * @param mobile
     * @param code
     * @param newPassword
     * @throws Exception
     */
    public void resetPassword(final String mobile, String code, String newPassword)throws Exception{
        if(requesting){
            return;
        }

        // mobile and code are checked as given, while the new password is trimmed first; for
        // example, " abc123 " is checked and sent as "abc123".
        if(PlatformUtils.isBlank(mobile)){
            getView().showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if(!PlatformUtils.isMobileNO(mobile)){
            getView().showToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return;
        }

        if(PlatformUtils.isBlank(code)){
            getView().showToast("\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        String trimmedPassword = newPassword.trim();
        if(PlatformUtils.isBlank(trimmedPassword)){
            getView().showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (! PlatformUtils.isValidPassword(trimmedPassword)){
            getView().showToast("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if(trimmedPassword.length() < ServerConfig.pwdMinLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8fc7\u77ed");
            return;
        }

        if(trimmedPassword.length() > ServerConfig.pwdMaxLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8d85\u9650\u5236");
            return;
        }

        // Reassigning the parameter means params below carries the trimmed value.
        newPassword = trimmedPassword;

        requesting = true;

        getView().showLoading("\u91cd\u7f6e\u5e10\u53f7\u5bc6\u7801\u4e2d\u00b7\u00b7\u00b7");

        Map<String,String> params = new HashMap<String,String>();
        params.put("mobile", mobile);
        params.put("password", newPassword);
        params.put("code", code);

        String urlString = ServerConfig.findPassUrl;
        SimpleRequest request = new SimpleRequest();
        request.send(urlString, params, new WMHttpCallback() {
            @Override
            public void onFailed(WMError wmError) {
                requesting = false;
                try{
                    getView().hideLoading();
                    getView().showToast(wmError.message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity wmHttpEntity) {
                requesting = false;
                try{
                    getView().hideLoading();
                    if (wmHttpEntity.completed) {
                        getView().showToast("\u91cd\u7f6e\u5bc6\u7801\u6210\u529f");
                        // On success only the page changes to login; no local account record is
                        // written or changed.
                        getView().switchPage("login");
                    } else {
                        getView().showToast(wmHttpEntity.message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 账号密码登录
     * @param username
     * @param password
     * @throws Exception
     */
    public void loginAccount(final String username, final String password)throws Exception{
        if(requesting){
            return;
        }
        // Same checks as login, but there is no token path. The typed username and password always
        // go to foLoginUrl, and savedUser is not consulted.
        if (PlatformUtils.isBlank(username)) {
            getView().showToast("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (! PlatformUtils.isValidUsername(username)){
            getView().showToast("\u7528\u6237\u540d\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if (PlatformUtils.isBlank(password)) {
            getView().showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        if (! PlatformUtils.isValidPassword(password)){
            getView().showToast("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if(password.length() < ServerConfig.pwdMinLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8fc7\u77ed");
            return;
        }

        if(password.length() > ServerConfig.pwdMaxLength){
            getView().showToast("\u5bc6\u7801\u957f\u5ea6\u8d85\u9650\u5236");
            return;
        }

        getView().showLoading("\u767b\u5f55\u4e2d\u00b7\u00b7\u00b7");

        Map<String,String> params = new HashMap<String,String>();
        String urlString = ServerConfig.foLoginUrl;
         {
            isNewLogin = true;
            params.put("username", username);
            params.put("password", password);
        }

        requesting = true;

        Map<String, String> statMap = new HashMap<String, String>();
        statMap.put("username", username);
        // trylogin is posted before sending, as in login.
        StatisticsReporter.postStatisticsSecondary("trylogin", statMap);

        UserLoginRequest request = new UserLoginRequest();
        request.send(urlString, params, new WMHttpCallback() {
            @Override
            public void onFailed(WMError wmError) {
                // Unlike login, no failure hook is called here or on a rejected reply.
                requesting = false;
                try{
                    getView().hideLoading();
                    getView().showToast(wmError.message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(WMHttpEntity wmHttpEntity) {
                requesting = false;
                try{
                    getView().hideLoading();
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(wmHttpEntity.completed){
                    // The response user is always treated as new: its token fields are copied into
                    // a WMAuthToken and saved, as in login's fresh-login branch.
                    WMUser user = (WMUser)wmHttpEntity.data;
                    WMAuthToken authToken = new WMAuthToken();
                    authToken.userId = user.userId;
                    authToken.userName = user.userName;
                    authToken.client = user.client;
                    authToken.tokenTime = user.tokenTime;
                    authToken.token = user.token;
                    UserDatabase.getInstance().saveUser(authToken);
                    SdkContext.getInstance().user = user;
                    // Auto login is turned on for this session, while autologin is stored as "0".
                    SdkContext.getInstance().autoLogin = true;
                    WMSharedPrefs.saveAutoLogin(SdkContext.getInstance().mContext, "0");

                    WMLog.error("WMSocket.getInstance().login()");
                    HeartbeatSocket.getInstance().reportAway();
                    if (SdkContext.getInstance().baseLoginListener != null) {
                        SdkContext.getInstance().baseLoginListener.onLoginCompleted(user);
                    }

                    Map<String, String> loginStatMap = new HashMap<String, String>();
                    loginStatMap.put("username", user.userName);
                    loginStatMap.put("uid", user.userId);
                    StatisticsReporter.postStatisticsSecondary("login", loginStatMap);
                    // onLoginSuccess is reached only after storage, listener and statistics have
                    // run.
                    HeartbeatSocket.getInstance().reportAway();
                    try{
                        getView().onLoginSuccess();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    // A rejected reply is shown only through the PlatformUtils toast.
                    PlatformUtils.showToast(wmHttpEntity.message);
                }
            }
        });
    }
}

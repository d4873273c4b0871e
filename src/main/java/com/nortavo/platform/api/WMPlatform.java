/*
 * Runs a game SDK's startup, login, pay and reporting steps as one lazily created singleton whose
 * state lives in inherited flags, the SdkContext singleton and static ServerConfig fields. sdkInit
 * must come first. It reads channel, TengXun and UC settings from META-INF entry names in the APK,
 * stores app settings, installs a crash handler, uploads a saved error log and loads server config
 * from baseUrl1, falling back to baseUrl2. initMainActivity then connects the heartbeat, sends
 * activation and settles the READ_PHONE_STATE permission. doLogin stays queued until both the
 * permission and activation steps are done, and doPay needs a logged-in user. The host activity
 * must forward permission results and its pause, resume and destroy events here.
 */
package com.nortavo.platform.api;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.nortavo.platform.activity.WMAutoLoginActivity;
import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.activity.WMPayActivity;
import com.nortavo.platform.common.CrashHandler;
import com.nortavo.platform.common.KuaiShouSdk;
import com.nortavo.platform.common.LogUploader;
import com.nortavo.platform.common.HeartbeatSocket;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.TengXunSdk;
import com.nortavo.platform.common.TouTiaoSdk;
import com.nortavo.platform.common.UcSdk;
import com.nortavo.platform.common.ClickSdkBridge;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMBaseLoginListener;
import com.nortavo.platform.listener.WMDialogListener;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.listener.WMInitListener;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMNewsPopup;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.pay.center.PayCenter;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.statistics.StatisticsReporter;
import com.nortavo.platform.utils.ConfirmDialog;
import com.nortavo.platform.utils.PermissionHelper;
import com.nortavo.platform.views.floatball.FloatBallManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WMPlatform extends BasePlaform {

    /**
     * Request code that tags the READ_PHONE_STATE request; each permission callback compares
     * against it and ignores results that carry any other code.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 291;

    /**
     * Screen orientation chosen by the game; sdkInit stores it in SdkContext.direction without
     * reading it here.
     */
    public enum WMPlatformDirection {
        Landscape,
        Portrait,
    }

    /**
     * Created on the first getInstance call; the static createRole and updateInfo check it for
     * null to see whether any instance exists yet.
     */
    private static WMPlatform mInstance = null;
    private ServiceConnection serviceConnection = null;
    /**
     * Set by sdkInit; the final config-load failure and a second failed activation both report
     * through it.
     */
    private WMInitListener initListener = null;
    /**
     * Rebuilt on each fresh init cycle so it is bound to the current activity; only the rationale
     * path of the permission check shows it.
     */
    private ConfirmDialog mPermissionsConfirmDialog;

    /**
     * Creates the instance lazily on first use, and every later call returns that same object.
     */
    public static WMPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new WMPlatform();
        }
        return mInstance;
    }

    /**
     * 主线程中初始化SDK
     */
    public void initMainActivity(final Activity context) {
        // The context is replaced on every call, even after init, so later dialogs, the float ball
        // and started activities use the newest activity.
        mContext = context;
        SdkContext.getInstance().mContext = context;
        // This method can run twice. If the activity calls it before the config URL has arrived,
        // initMainActivityPending is set, and the config callbacks in sdkInit call it again once
        // loading ends.
        // The isInited guard keeps a later call from repeating the startup steps after activation
        // has succeeded.
        if (!isInited) {
            // An empty apiUrl means neither config load has finished with a URL yet, so the
            // startup steps cannot run.
            String url = ServerConfig.apiUrl;
            if (TextUtils.isEmpty(url)) {
                initMainActivityPending = true;
                // Set only after both config URLs have failed; the dialog's sole button finishes
                // the activity and exits the process.
                if (configLoadFailed) {
                    String message = SdkContext.getInstance().mContext.getResources().getString(ResourceUtil.getStringId(SdkContext.getInstance().mContext, "sdkInitFailed"));
                    PlatformUtils.showAlertDialog(SdkContext.getInstance().mContext, message, (dialog, which) -> {
                        dialog.dismiss();
                        ((Activity) SdkContext.getInstance().mContext).finish();
                        System.exit(0);
                    });
                }
            } else {
                // These flags are reset here because this branch starts a fresh permission and
                // login cycle. permissionsSettled stays false until the READ_PHONE_STATE outcome
                // is known, which makes doLogin queue the request instead of opening the login
                // screen.
                initMainActivityPending = false;
                configLoadFailed = false;
                permissionsSettled = false;
                // The dialog is created before checkPhoneStatePermission runs because the
                // rationale callback reads this field.
                mPermissionsConfirmDialog = new ConfirmDialog(context);
                //开启长连接
                startSocketService();
                //激活
                active(0);
                // 获取头条权限监听
                TouTiaoSdk.registerListener();
                // 获取点击权限监听
                ClickSdkBridge.registerPermissionListener();
                //快手SDK初始化
                KuaiShouSdk.init(mContext);
                // 获取是否开启手机权限
                checkPhoneStatePermission();
            }
        }
    }

    /**
     * 初始化SDK
     */
    public void sdkInit(final Application application, WMPlatformDirection direction, String appKey, String secretKey, String gameName, String packageName, final WMInitListener initListener) {
        //获取腾讯相关的key
        String[] tengxun_infos = attainTengXunFromMETAINF(application);
        // Reads the UC settings the same way as TengXun; each result is an array split from the
        // part of the entry name after the second dash.
        String[] uc_infos = attainUCFromMETAINF(application);

        // Setup runs only when the META-INF entry name carried at least three pieces after its
        // prefix. The three leading pieces are copied into ServerConfig before TengXunSdk.init so
        // that init can read them.
        if (tengxun_infos != null && tengxun_infos.length >= 3) {
            // Every piece is logged, including any beyond the three that are used.
            for (int i = 0; i < tengxun_infos.length; i++) {
                WMLog.debug(tengxun_infos[i]);
            }
            // The open flag and the three values are set only here, so without a matching entry
            // they keep whatever value ServerConfig gave them.
            ServerConfig.openTengxunSdk = 1;
            ServerConfig.tengxunActionId = tengxun_infos[0];
            ServerConfig.tengxunSecretKey = tengxun_infos[1];
            ServerConfig.tengxunChannelId = tengxun_infos[2];
            TengXunSdk.init(application);
        }

        // Same rule as the TengXun block: setup needs at least three pieces, and only the first
        // three are copied before UcSdk.init reads them.
        if (uc_infos != null && uc_infos.length >= 3) {
            for (int i = 0; i < uc_infos.length; i++) {
                WMLog.debug(uc_infos[i]);
            }
            ServerConfig.openUcSdk = 1;
            ServerConfig.ucAppId = uc_infos[0];
            ServerConfig.ucAppName = uc_infos[1];
            ServerConfig.ucChannelId = uc_infos[2];
            UcSdk.init(application);
        }

        // 初始化 MSA 设备标识库
        try {
            // JLibrary.InitEntry runs only on Android Q and later; any Throwable, including a link
            // error, is caught so that init goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                JLibrary.InitEntry(application);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The listener is stored before the config load below starts, because that load's failure
        // callback reports through it.
        this.initListener = initListener;
        // These values are copied into the shared SdkContext, where the login, pay and request
        // code reads them.
        SdkContext sdk = SdkContext.getInstance();
        sdk.applicationContext = application;
        sdk.direction = direction;
        sdk.appKey = appKey;
        sdk.secretKey = secretKey;
        sdk.gameName = gameName;
        sdk.packageName = packageName;

        // A missing or short channel entry yields "Normal" rather than null.
        sdk.channel = attainChannelFromMETAINF(application);

        // The same ServerConfig.autoLoginKey value serves as both the preferences file name and
        // the key inside it.
        String fileName = ServerConfig.autoLoginKey;
        String key = ServerConfig.autoLoginKey;
        String value;
        if (application == null) {
            WMLog.error("context is null, can not getSharedPreferences");
            value = null;
        } else if (fileName == null) {
            WMLog.error("fileName is null, can not getSharedPreferences");
            value = null;
        } else if (key == null) {
            WMLog.error("key is null, can not getString from sharedPreferences");
            value = null;
        } else {
            // The value is read from the app's private preferences, and a missing key returns
            // null.
            value = application.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
        }
        // Auto login is on only when the stored value is exactly "1". A missing file,
        // key or context leaves value null, and that reads as off.
        sdk.autoLogin = "1".equals(value);


        // PayCenter is set up before the config load, so it is ready before any later doPay.
        PayCenter.init();
        // 全局异常捕获
        CrashHandler crashHandler = CrashHandler.getInstance();// 按单例模式获取
        // The handler that was installed before this call is stored on crashHandler before the
        // replacement takes its place for all threads.
        crashHandler.mContext = application;
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);// 设置默认全局异常处理
        // 上传本地文件中以前的报错信息
        FileInputStream fis = null;// 读取文件流
        try {
            // The log is read from the app's internal files directory. If the file is absent, or
            // the path is a directory, the upload step is skipped.
            File file = new File(application.getFilesDir(), "wm_error.log");
            if (file.exists() && file.isFile()) {
                fis = new FileInputStream(file);
                // The buffer is sized from available(), which for a local file stream is the
                // number of bytes left, and one read call fills it.
                byte[] buff = new byte[fis.available()];// 文件大小
                fis.read(buff);// 读文件内容
                // The bytes are decoded with the platform default charset and trimmed before
                // upload.
                String cont = new String(buff).trim();
                LogUploader.uploadErrorLog(application, cont);
                // The file is deleted once uploadErrorLog returns, so the next launch does not
                // send the same log again.
                if (file.isFile() && file.exists()) file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether the read succeeded or threw, and a failure
            // to close is only printed.
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Cleared before loading, so a new sdkInit call starts with no record of an earlier
        // failure.
        configLoadFailed = false;
        // 加载基础配置
        ServerConfig.loadConfig(ServerConfig.baseUrl1, new WMDialogListener() {
            @Override
            public void onOpen() {
                // 配置加载成功
                if (initMainActivityPending) {
                    // This replays an initMainActivity call that arrived before the URL was known,
                    // now that apiUrl can be read.
                    initMainActivity((Activity) mContext);
                }
            }

            @Override
            public void onClose() {
                // Second and last config attempt; no further URL is tried after this one.
                ServerConfig.loadConfig(ServerConfig.baseUrl2, new WMDialogListener() {
                    @Override
                    public void onOpen() {
                        // 配置加载成功
                        if (initMainActivityPending) {
                            initMainActivity((Activity) mContext);
                        }
                    }

                    @Override
                    public void onClose() {
                        // Both loads failed, so init is marked failed before the pending activity
                        // and the listener are told.
                        isInited = false;
                        configLoadFailed = true;
                        // With configLoadFailed now true, the replayed initMainActivity takes its
                        // empty-URL branch and shows the exit dialog, provided apiUrl is still
                        // empty.
                        if (initMainActivityPending) {
                            initMainActivity((Activity) mContext);
                        }
                        // initListener is dereferenced directly here, so sdkInit must have been
                        // given a listener.
                        initListener.onInitFailed("init fail");
                    }
                });
            }
        });


    }


    /**
     * Every outcome here, whether granted, denied, rationale cancelled, or already held, notifies
     * each registered channel listener with true. Every outcome also sets permissionsSettled, so a
     * login that was queued before init finished can now go ahead. Only the granted path calls
     * amendActive.
     */
    private void checkPhoneStatePermission() {
        // When the permission is already held, the else branch settles everything at once and no
        // request or dialog appears.
        boolean hasPer = PermissionHelper.hasPermission((Activity) mContext, Manifest.permission.READ_PHONE_STATE);
        if (!hasPer) {
            // The listener is registered before the request is sent, because PermissionHelper
            // routes the result to whichever listener is current.
            PermissionHelper.setPermissionsListener(new PermissionHelper.PermissionsListener() {

                @Override
                public void onGranted(int requestCode) {
                    if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
                        if (mKuaiShouRequestPermissionsListener != null) {
                            mKuaiShouRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        if (mTengXunRequestPermissionsListener != null) {
                            mTengXunRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        if (mTouTiaoRequestPermissionsListener != null) {
                            mTouTiaoRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        if (mZhaoXiaRequestPermissionsListener != null) {
                            mZhaoXiaRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        if (mUcRequestPermissionsListener != null) {
                            mUcRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        // The order matters: permissionsSettled is set first so that the replayed
                        // doLogin can pass its check, and amendActive then runs on this path only.
                        permissionsSettled = true;
                        if (loginPending) {
                            doLogin(SdkContext.getInstance().loginListener);
                        }
                        amendActive(0);
                    }
                }

                @Override
                public void onDenied(int requestCode) {
                    if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
                        if (mKuaiShouRequestPermissionsListener != null) {
                            mKuaiShouRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        if (mTengXunRequestPermissionsListener != null) {
                            mTengXunRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        if (mTouTiaoRequestPermissionsListener != null) {
                            mTouTiaoRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        if (mZhaoXiaRequestPermissionsListener != null) {
                            mZhaoXiaRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        if (mUcRequestPermissionsListener != null) {
                            mUcRequestPermissionsListener.onPermissionsResult(mContext, true);
                        }
                        permissionsSettled = true;
                        if (loginPending) {
                            doLogin(SdkContext.getInstance().loginListener);
                        }
                        // After a denial the user only sees a toast; the request is not made
                        // again.
                        toastShow("手机状态权限被禁用，后续请在权限管理修改");
                    }
                }

                @Override
                public void onShowRationale(int requestCode) {
                    if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
                        // The rationale dialog asks first. Commit repeats the request, and cancel
                        // settles the permission flow without one.
                        mPermissionsConfirmDialog.setMessage("获取手机状态是为了您完整地体验游戏!不对您的隐私产生影响！");
                        mPermissionsConfirmDialog.setCommitListener(new ConfirmDialog.OnCommitListener() {

                            @Override
                            public void commit() {
                                // The same request code is reused, so the result returns to the
                                // listener registered above.
                                PermissionHelper.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                            }

                            @Override
                            public void cancel() {
                                if (mKuaiShouRequestPermissionsListener != null) {
                                    mKuaiShouRequestPermissionsListener.onPermissionsResult(mContext, true);
                                }
                                if (mTengXunRequestPermissionsListener != null) {
                                    mTengXunRequestPermissionsListener.onPermissionsResult(mContext, true);
                                }
                                if (mTouTiaoRequestPermissionsListener != null) {
                                    mTouTiaoRequestPermissionsListener.onPermissionsResult(mContext, true);
                                }
                                if (mZhaoXiaRequestPermissionsListener != null) {
                                    mZhaoXiaRequestPermissionsListener.onPermissionsResult(mContext, true);
                                }
                                if (mUcRequestPermissionsListener != null) {
                                    mUcRequestPermissionsListener.onPermissionsResult(mContext, true);
                                }
                                permissionsSettled = true;
                                if (loginPending) {
                                    doLogin(SdkContext.getInstance().loginListener);
                                }
                            }
                        });
                        // The dialog bound to the current activity in initMainActivity is the one
                        // shown.
                        mPermissionsConfirmDialog.show();
                    }
                }
            });
            // The request code must match MY_PERMISSIONS_REQUEST_READ_PHONE_STATE, or every
            // callback above ignores the result. Results come in through
            // onRequestPermissionsResult.
            PermissionHelper.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            // Same notifications and settle step as the callbacks above, but amendActive is not
            // called here.
            if (mKuaiShouRequestPermissionsListener != null) {
                mKuaiShouRequestPermissionsListener.onPermissionsResult(mContext, true);
            }
            if (mTengXunRequestPermissionsListener != null) {
                mTengXunRequestPermissionsListener.onPermissionsResult(mContext, true);
            }
            if (mTouTiaoRequestPermissionsListener != null) {
                mTouTiaoRequestPermissionsListener.onPermissionsResult(mContext, true);
            }
            if (mZhaoXiaRequestPermissionsListener != null) {
                mZhaoXiaRequestPermissionsListener.onPermissionsResult(mContext, true);
            }
            if (mUcRequestPermissionsListener != null) {
                mUcRequestPermissionsListener.onPermissionsResult(mContext, true);
            }
            permissionsSettled = true;
            if (loginPending) {
                doLogin(SdkContext.getInstance().loginListener);
            }
        }

    }

    /**
     * 显示浮动按钮
     */
    public void showFloatPanel() {
        // Does nothing until initMainActivity has set a context. mContext is cast to Activity, so
        // it must hold an activity.
        if (mContext != null) {
            PlatformUtils.runOnMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    // FloatBallManager.getInstance is called with the current activity every time
                    // it is shown.
                    FloatBallManager.getInstance((Activity) mContext).show();
                }
            });
        }
    }

    /**
     * 隐藏浮动按钮
     */
    public void hideFloatPanel() {
        // Same guard and main-thread hop as showFloatPanel.
        if (mContext != null) {
            PlatformUtils.runOnMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    FloatBallManager.getInstance((Activity) mContext).hide();
                }
            });
        }
    }

    // 应用暂停
    public void onPause(Activity activity) {
        // 点击sdk暂停
        ClickSdkBridge.pauseClickSdk();
        //快手sdk暂停
        KuaiShouSdk.onPause(activity);
        // heartbeat
        HeartbeatSocket.getInstance().disconnect();
        // The heartbeat is disconnected and then destroyed on pause; onResume asks getInstance
        // again and reconnects.
        HeartbeatSocket.getInstance().destroy();
    }

    // 应用重开
    public void onResume(Activity activity) {
        // 点击sdk重开
        ClickSdkBridge.resumeClickSdk();
        //快手sdk重启
        KuaiShouSdk.onResume(activity);
        // heartbeat socket
        if (HeartbeatSocket.getInstance() != null) {
            HeartbeatSocket.getInstance().connect();
        }
    }

    // 应用销毁
    public void destroy() {
        // Without a context the call does nothing, so the flags below keep their values.
        if (mContext != null) {
            // All four flags are reset, so a later initMainActivity runs the full startup again
            // and a later doLogin is queued until that startup completes.
            initMainActivityPending = false;
            loginPending = false;
            permissionsSettled = false;
            isInited = false;
            // 退出
            UcSdk.onExitApp();

            //浮动按钮销毁
            FloatBallManager.getInstance((Activity) mContext).destroy();
            //长连接销毁
            HeartbeatSocket.getInstance().disconnect();
            HeartbeatSocket.getInstance().destroy();
            // Anti-addiction is stopped here, the same as at logout.
            stopAntiAddiction();
            // Unbinding a connection that is not bound throws, and that is caught so the rest of
            // teardown is not stopped.
            if (serviceConnection != null) {
                try {
                    // Runs only when a connection object has been stored in serviceConnection.
                    mContext.unbindService(serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 启动Socket服务
     */
    public void startSocketService() {
        // Connects the shared heartbeat socket; initMainActivity calls this before activation.
        HeartbeatSocket.getInstance().connect();
    }

    /**
     * 登录
     */
    public void doLogin(final WMLoginListener listener) {
        // Login needs both a settled permission request and a successful activation. Until both
        // are true, the listener is stored and loginPending is set. The permission callbacks and
        // active() check that flag and call doLogin again.
        if (permissionsSettled && isInited) {
            // The flag is cleared before the login screen opens, so the permission callbacks and
            // active() will not replay this login.
            loginPending = false;
            // When sdkNewsPos is 1, the news popup comes first and login continues only after the
            // popup reports completion.
            if (1 == ServerConfig.sdkNewsPos) {
                // 登录之前弹窗新闻
                WMNewsPopup newsPopup = new WMNewsPopup();
                newsPopup.showNews((Activity) SdkContext.getInstance().mContext, new WMLoginListener() {
                    @Override
                    public void onLoginCompleted(WMUser entity) {
                        // The outer listener is captured here, so login proceeds with the listener
                        // the game originally passed in.
                        doLoginReal(listener);
                    }

                    // A failure from the popup is ignored, and the login screen is then not opened
                    // for this call.
                    @Override
                    public void onLoginFailed(WMError error) {
                    }
                });
            } else {
                doLoginReal(listener);
            }
        } else {
            // Only the last listener is kept, so several calls made before init finishes lead to
            // one login, reported to the latest caller.
            loginPending = true;
            SdkContext.getInstance().loginListener = listener;
        }

    }

    private void doLoginReal(final WMLoginListener listener) {
        // The login activity reads these listeners from SdkContext; a new base listener is created
        // for each login.
        SdkContext.getInstance().loginListener = listener;
        SdkContext.getInstance().baseLoginListener = new WMBaseLoginListener();

        // 展示登录界面
        PlatformUtils.runOnMainThread(mContext, new Runnable() {
            public void run() {
                // The activity is started from mContext on the main thread, so it opens on top of
                // the game's activity.
                Intent intent = new Intent(mContext, WMAutoLoginActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 登出
     */
    public void doLogout() {
        // Logout clears the user, pay info and user info only when an activity context exists.
        // Without one, the call does nothing.
        if (mContext != null) {
            // 停止防沉迷
            stopAntiAddiction();

            // The float ball is hidden rather than destroyed, so showFloatPanel can bring it back
            // after the next login.
            FloatBallManager.getInstance((Activity) mContext).hide();//迷你球隐藏

            // SDK内部执行登出
            SdkContext sdk = SdkContext.getInstance();
            // Clearing user makes any later doPay fail with the not-logged-in error until a new
            // login completes.
            sdk.user = null;
            sdk.payInfo = null;
            sdk.userInfo = null;

            // 重连 Socket
            HeartbeatSocket heartbeat = HeartbeatSocket.getInstance();
            // The inner socket is disconnected and reconnected, which starts a fresh heartbeat
            // session.
            heartbeat.getSocket().disconnect();
            heartbeat.getSocket().connect();
            HeartbeatSocket.status = 2;
        }
    }

    /**
     * 支付
     */
    public void doPay(final WMPayInfo info, final WMPayListener listener) {
        // The login check comes before the null-info check, so a logged-out caller always gets the
        // not-logged-in error.
        if (SdkContext.getInstance().user == null) {
            WMLog.error("未登录状态不能进行支付");
            if (listener != null) {
                listener.onPayFailed(WMError.getNotLoginError());
            }
            return;
        }
        if (info == null) {
            WMLog.error("支付信息为空");
            if (listener != null) {
                listener.onPayFailed(WMError.getPayInfoError());
            }
        } else {
            // The progress dialog is dismissed in both request callbacks below.
            PlatformUtils.showProgressDialog(mContext, "初始化支付中···");
            // Stored for the pay activity; a later doPay call replaces both values.
            SdkContext.getInstance().payInfo = info;
            SdkContext.getInstance().payListener = listener;
            // 请求后台获取支付参数
            PlatformUtils.runOnMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    final String pub_key = SdkContext.getInstance().appKey;
                    final String time = System.currentTimeMillis() + "";
                    // The token is the MD5 of the timestamp string followed by appKey: for time
                    // "123" and appKey "k", it hashes "123k".
                    String payToken = PlatformUtils.getMD5(time + SdkContext.getInstance().appKey);
                    // getLoginParams supplies the base fields, and the pay fields below are added
                    // to that same map.
                    Map<String, String> map = PlatformUtils.getLoginParams();
                    map.put("pub_key", pub_key);
                    map.put("time", time);
                    map.put("payToken", payToken); //签名
                    map.put("amount", info.amount);
                    // A fixed SDK version string is sent with every pay request.
                    map.put("sdkVersion", "37");
                    SimpleRequest sr = new SimpleRequest();
                    // The request goes to ServerConfig.payControlUrl; one of the two callbacks
                    // below ends the flow.
                    sr.request(ServerConfig.payControlUrl, map, false, new WMHttpCallback() {

                        @Override
                        public void onFailed(final WMError error) {
                            WMLog.info("index error," + error.toString());
                            // 关闭加载条
                            PlatformUtils.dismissDialog(mContext);
                            // 提示失败
                            String msg = "初始化支付失败";
                            // The server's message replaces the default text when an error object
                            // is present, and a second network toast is also posted from a new
                            // thread.
                            if (error != null) msg = error.message;
                            PlatformUtils.showToast(msg);
                            new Thread(new Runnable() {
                                public void run() {
                                    PlatformUtils.showToast("网络异常，请检查网络后重试");
                                }
                            }).start();
                        }

                        @Override
                        public void onSuccess(WMHttpEntity entity) {
                            Log.e("TAG", "onCompleted: " + entity);
                            WMLog.info("index complete");
                            // 关闭加载条
                            PlatformUtils.dismissDialog(mContext);
                            // On success, certEnabled is turned off and the server's data object
                            // is passed to the pay activity as a string extra.
                            if (entity.completed) {
                                SdkContext.getInstance().certEnabled = false;
                                // 弹出支付界面
                                Intent intent = new Intent(mContext, WMPayActivity.class);
                                intent.putExtra("data", entity.dataObject.toString());
                                mContext.startActivity(intent);
                            } else {
                                // Code "1208" opens the cert flow. Any other failure shows the
                                // server message, or a default text when the message is empty.
                                if (entity.code.equals("1208")) {
                                    //需要实名
                                    PlatformUtils.showAlertDialog(mContext, entity.message, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            //跳转到实名界面,实名成功后重新走支付
                                            Intent intent = new Intent(SdkContext.getInstance().mContext, WMCertActivity.class);
                                            intent.putExtra("src", 1);
                                            SdkContext.getInstance().mContext.startActivity(intent);
                                            // The static callback is set right after the cert
                                            // activity starts. On completion doPay reruns in full,
                                            // login check included, with the same info and
                                            // listener.
                                            WMCertActivity.callback = new WMCertActivity.CertCallback() {
                                                @Override
                                                public void onComplete() {
                                                    doPay(info, listener);
                                                }

                                                @Override
                                                public void cancel() {
                                                    // Cancel reports a pay failure only when a listener
                                                    // was given.
                                                    if (listener != null) {
                                                        //取消实名操作 返回支付失败错误
                                                        listener.onPayFailed(WMError.getPayAutonymError());
                                                    }
                                                }
                                            };
                                        }
                                    });
                                } else {
                                    //其他错误返回提示
                                    PlatformUtils.showToast(TextUtils.isEmpty(entity.message) ? "生成订单失败" : entity.message);
                                }
                            }
                        }
                    });


                }
            });
        }
    }

    /**
     * Switches WMLog output for the whole process.
     */
    public static void setLogEnable(boolean isEnable) {
        WMLog.enabled = isEnable;
    }

    /**
     * This sets ServerConfig.enableLog, which is separate from WMLog.enabled.
     */
    public static void setDebugEnable(boolean isEnable) {
        ServerConfig.enableLog = isEnable;
    }

    /**
     * The stat post runs only once an instance exists, but the heartbeat report and the SDK hooks
     * always run. A missing rolename is passed on as null.
     */
    public static void createRole(final Map<String, String> map) {
        if (mInstance != null) {
            PlatformUtils.runOnMainThread(mInstance.mContext, new Runnable() {
                public void run() {
                    StatisticsReporter.postStatistics("stat/role", map);
                }
            });
        }

        // 立即上传一次在线时长
        HeartbeatSocket.getInstance().reportOffline();

        //数据上报
        KuaiShouSdk.onCreateRole(map.get("rolename")); //快手新增角色
        TengXunSdk.onCreateRole(map.get("rolename"));
        UcSdk.onCreateRole();
    }

    /**
     * Same stat path as createRole. rolelevel is parsed with Integer.parseInt, so a missing or
     * non-numeric value throws NumberFormatException before any SDK hook runs.
     */
    public static void updateInfo(final Map<String, String> map) {
        if (mInstance != null) {
            PlatformUtils.runOnMainThread(mInstance.mContext, new Runnable() {
                public void run() {
                    StatisticsReporter.postStatistics("stat/role", map);
                }
            });
        }
        // 立即上传一次在线时长
        HeartbeatSocket.getInstance().reportOffline();
        //数据上报
        KuaiShouSdk.onUpgradeRole(Integer.parseInt(map.get("rolelevel"))); //快手上报角色
        TengXunSdk.onUpdateLevel(Integer.parseInt(map.get("rolelevel")));//腾讯上报角色
        UcSdk.onUpgradeLevel(Integer.parseInt(map.get("rolelevel")));
    }

    /**
     * attempt is 0 on the first call and 1 on the retry; the two callbacks decide what happens
     * next.
     */
    private void active(final int attempt) {
        PlatformUtils.runOnMainThread(mContext, new Runnable() {
            @Override
            public void run() {
                // "stat/active" is appended directly to ServerConfig.apiUrl.
                String url = ServerConfig.apiUrl + "stat/active";
                SimpleRequest sr = new SimpleRequest();
                // The device info from PlatformUtils is sent as the activation body.
                sr.send(url, PlatformUtils.getDeviceInfo(mContext), new WMHttpCallback() {
                    @Override
                    public void onFailed(WMError e) {
                        // Activation is tried twice. The first failure (attempt 0) retries with
                        // attempt 1. A second failure marks init as failed, reports it to the
                        // listener, and offers only a dialog that exits the app.
                        if (attempt <= 0) {
                            active(1);
                        } else {
                            isInited = false;
                            // initListener is called directly here, so the sdkInit listener must
                            // not be null.
                            initListener.onInitFailed("init fail " + e.message);
                            if (SdkContext.getInstance().mContext != null) {
                                String message = SdkContext.getInstance().mContext.getResources().getString(ResourceUtil.getStringId(SdkContext.getInstance().mContext, "sdkInitFailed"));
                                PlatformUtils.showAlertDialog(SdkContext.getInstance().mContext, message, (dialog, which) -> {
                                    dialog.dismiss();
                                    ((Activity) SdkContext.getInstance().mContext).finish();
                                    System.exit(0);
                                });
                            }
                        }
                    }

                    @Override
                    public void onSuccess(WMHttpEntity entity) {
                        // After activation succeeds, any login that was queued while init was
                        // pending is replayed. It still also needs permissionsSettled inside
                        // doLogin.
                        isInited = true;
                        // onInitCompleted is reported before the queued login replays.
                        initListener.onInitCompleted();
                        if (loginPending) {
                            doLogin(SdkContext.getInstance().loginListener);
                        }
                    }
                });
            }
        });
        // reportIdle runs as soon as the request is scheduled rather than when it completes, once
        // per call, so a retry runs it again.
        HeartbeatSocket.getInstance().reportIdle();
    }


    /**
     * 从APK中读取渠道相关信息
     */
    private static String attainChannelFromMETAINF(Context context) {
        // Starts empty, so a missing entry or a read error both end up as "Normal" below.
        String channel = "";
        ZipFile zipfile = null;
        try {
            // The installed APK is opened from sourceDir, and its entries are scanned in zip
            // order.
            zipfile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                // Only the first entry whose name starts with the prefix is used; later matches
                // are ignored.
                if (entry.getName().startsWith("META-INF/channel")) {
                    channel = entry.getName();
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure to open or read the APK is printed and leaves the name empty.
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The entry name is split on "-" only to measure its first two pieces; the substring then
        // keeps everything after the second dash, dashes included. "META-INF" holds the first
        // dash, so for "META-INF/channel-foo-bar" the offset is 4 + 11 + 2 = 17 and the result is
        // "foo-bar".
        // Fewer than three pieces, including when no entry matched and the name stayed "", gives
        // "Normal".
        String[] channels = channel.split("-");
        if (channels.length >= 3) {
            channel = channel.substring(channels[0].length() + channels[1].length() + 2);
        } else {
            channel = "Normal";
        }
        WMLog.debug("channelFromMETAINF:" + channel);
        return channel;
    }


    /**
     * 从APK中读取腾讯相关信息
     */
    private static String[] attainTengXunFromMETAINF(Context context) {
        // Starts empty; a missing entry or a read error gives a one-element result that the caller
        // skips.
        String tengxunInfo = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                // The first matching entry in zip order is the only one used.
                if (entry.getName().startsWith("META-INF/tengxun")) {
                    tengxunInfo = entry.getName();
                    break;
                }
            }
        } catch (Exception e) {
            // Errors are printed only, so sdkInit goes on without TengXun setup.
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The text after the second dash is kept and then split again on "-" by the return
        // statement. For "META-INF/tengxun-A-B-C" this returns {"A", "B", "C"}. With no matching
        // entry the text is "", and splitting "" returns a one-element array, so the caller's
        // length >= 3 check skips setup.
        String[] tengxunInfos = tengxunInfo.split("-");
        if (tengxunInfos.length >= 3) {
            // The offset skips "META" and the text up to the second dash; for "META-INF/tengxun-A"
            // it keeps "A", and the caller then gets {"A"} and skips setup.
            tengxunInfo = tengxunInfo.substring(tengxunInfos[0].length() + tengxunInfos[1].length() + 2);
        } else {
            tengxunInfo = "";
        }
        WMLog.debug("tengxunFromMETAINF:" + tengxunInfo);
        return tengxunInfo.split("-");
    }

    /**
     * 从APK中读取uc相关信息
     */
    private static String[] attainUCFromMETAINF(Context context) {
        // Starts empty, so a missing entry yields a one-element array that fails the caller's
        // length check.
        String uc = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                // The prefix also matches any name that merely starts with "uc", and the first
                // such entry in zip order is used.
                if (entry.getName().startsWith("META-INF/uc")) {
                    uc = entry.getName();
                    break;
                }
            }
        } catch (Exception e) {
            // Errors are printed only; sdkInit then skips UC setup.
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // For "META-INF/uc-1-2-3", the offset is 4 + 6 + 2 = 12, which keeps "1-2-3", and the
        // return gives {"1", "2", "3"}.
        String[] ucInfos = uc.split("-");
        if (ucInfos.length >= 3) {
            uc = uc.substring(ucInfos[0].length() + ucInfos[1].length() + 2);
        } else {
            uc = "";
        }
        WMLog.debug("ucFromMETAINF:" + uc);
        return uc.split("-");
    }

    /**
     * 申请权限回调
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The host activity must forward its own permission result here; PermissionHelper passes
        // it on to the listener set in checkPhoneStatePermission.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults, (Activity) mContext);
    }

}

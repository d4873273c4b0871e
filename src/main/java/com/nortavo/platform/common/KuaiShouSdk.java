/*
 * Starts the TurboAgent reporting library once two things have happened: the permission request
 * has finished and the OAID lookup has settled. init resets agentStarted and registers the
 * permission listener with WMPlatform. On Android Q and later it asks MdidSdkHelper for the OAID,
 * and either the callback or certain immediate return codes set oaidReady; on older versions it is
 * ready at once with an empty OAID. Whichever path sees both flags set calls initTurboAgent, and
 * agentStarted lets only the first call through. The other methods forward page and game events to
 * TurboAgent when ServerConfig.openKuaishouSdk is 1.
 */
package com.nortavo.platform.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.nortavo.platform.api.WMPlatform;

public final class KuaiShouSdk {
    /**
     * Empty until the supplier answers; the return-code path and the pre-Q path start the agent
     * with whatever value this holds.
     */
    static String oaid = "";
    static boolean oaidReady = false;
    /**
     * Set by the permission listener and never cleared, so after a later init the agent starts as
     * soon as the OAID is ready.
     */
    static boolean permissionGranted = false;
    static boolean agentStarted = false;

    public static RequestPermissionsListener mKuaiShouRequestPermissionsListener = new RequestPermissionsListener(){
        @Override
        public final void onPermissionsResult(Context context, boolean requestSuccess){
            // requestSuccess is not read, so a denied request also counts as finished.
            permissionGranted = true;
            //必须获取完oaid！！！
            if(oaidReady){
                initTurboAgent(context, oaid);
            }
        }
    };

    public static void init(final Context context) {
        if(1 == ServerConfig.openKuaishouSdk){
            // Cleared so that each init can start the agent once more.
            agentStarted = false;
            WMPlatform.getInstance().setKuaiShouRequestPermissionsListener(mKuaiShouRequestPermissionsListener);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                int ret = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                    @Override
                    public final void OnSupport(boolean isSupport, final IdSupplier supplier) {
                        // The OAID result is applied on the main thread through
                        // PlatformUtils.runOnMainThread before the shared static flags are read.
                        PlatformUtils.runOnMainThread(context, new Runnable(){
                            @Override
                            public void run(){
                                oaidReady = true;
                                if(supplier == null){
                                    oaid = "";
                                } else {
                                    oaid = supplier.getOAID();
                                }
                                // An empty OAID starts the agent with "", as the other paths do.
                                if(TextUtils.isEmpty(oaid)){
                                    oaid = "";
                                }
                                if(permissionGranted){
                                    initTurboAgent(context, oaid);
                                }
                            }
                        });
                    }
                });
                WMLog.debug("errorCode="+ret);
                // For these return codes the OAID is not awaited and is marked ready with its
                // current value; any other code leaves readiness to the OnSupport callback.
                switch(ret){
                    // 以下返回码直接继续初始化
                    case 1008611:
                    case 1008612:
                    case 1008613:
                    case 1008614:
                    case 1008615:
                        oaidReady = true;
                        if(permissionGranted){
                            initTurboAgent(context, oaid);
                        }
                        break;
                }
            } else {
                // Below Android Q no OAID is requested, so oaid keeps its initial empty value.
                oaidReady = true;
                if(permissionGranted){
                    initTurboAgent(context, oaid);
                }
            }

        }
    }

    /**
     * 初始化
     * */
    private static void initTurboAgent(Context context,final String oaid) {
        WMLog.debug("初始化快手=="+oaid);
        // Reached from more than one path; only the first starts the agent for each init.
        if (agentStarted) {
            return;
        }
        agentStarted = true;
        // The OAIDProxy returns the parameter captured at this call, so later changes to the
        // static oaid field are not seen.
        TurboAgent.init(
                TurboConfig.TurboConfigBuilder.create(context)
                        .setAppId(ServerConfig.kuaishouAppId)   // 游戏appid
                        .setAppName(ServerConfig.kuaishouGameName)  // 游戏名称
                        .setAppChannel(ServerConfig.kuaishouChannelId)
                        .setOAIDProxy(new OAIDProxy() {
                            @Override
                            public String getOAID()
                            {
                                return oaid;
                            }

                        })
                        .setEnableDebug(true)  // True为打印调试日志，True方式接入，false为值关闭输出日志，release版本，务必设置为false
                        .build()
        );
        // Activation, next-day and 7-day retention events are all sent when the agent starts.
        TurboAgent.onAppActive();
        // 激活次日留存
        TurboAgent.onNextDayStay();
        // 激活7日留存
        TurboAgent.onWeekStay();
    }

    /**
     * These event methods are gated only by the config switch, not by agentStarted.
     */
    public static void onPause(Activity context) {
        if(1 == ServerConfig.openKuaishouSdk){
            TurboAgent.onPagePause(context);
        }
    }

    public static void onResume(Activity context) {
        if(1 == ServerConfig.openKuaishouSdk){
            TurboAgent.onPageResume(context);
        }
    }

    public static void onCreateRole(String role_name){
        if(1 == ServerConfig.openKuaishouSdk){
            TurboAgent.onGameCreateRole(role_name);
        }
    }

    public static void onUpgradeRole(int level) {
        if(1 == ServerConfig.openKuaishouSdk){
            TurboAgent.onGameUpgradeRole(level);
        }
    }

    public static void onRegister() {
        if(1 == ServerConfig.openKuaishouSdk){
            TurboAgent.onRegister();
            //事件上报+1(注册数量)
        }
    }

    /**
     * value is passed to TurboAgent.onPay unchanged; the caller sets its unit.
     */
    public static void onPay(int value) {
        if(1 == ServerConfig.openKuaishouSdk){
            TurboAgent.onPay(value);
        }

    }
}

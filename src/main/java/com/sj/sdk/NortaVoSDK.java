/*
 * Bridges the SJ game framework to the WMPlatform SDK. It reads keys from SJSDKParams, initializes
 * the platform, forwards activity lifecycle and permission events, and relays login, logout, role
 * data and payment requests. Results arrive asynchronously through WMPlatform listeners and are
 * reported to SJSDK as numeric codes with a message. Calls need an order: initSDKFromApplication
 * fills the key fields before initSDK uses them, initCallbackForUser binds the activity, and a
 * successful login sets the uid that submitGameData sends.
 */
package com.sj.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.ktgame.sj.bean.SJPayParams;
import com.ktgame.sj.bean.SJSDKParams;
import com.ktgame.sj.bean.SJUserExtraData;
import com.ktgame.sj.callinterfaceimpl.ActivityCallbackAdapter;
import com.ktgame.sj.platform.SJSDK;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.listener.WMInitListener;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;

import java.util.HashMap;

import org.json.JSONObject;

public class NortaVoSDK {
	private static final String TAG = "NortaVoSDK";

	// 实例对象
	private static NortaVoSDK instance = null;

	/**
	 * Set by initCallbackForUser; the lifecycle callbacks there use the captured final parameter,
	 * which shadows this field.
	 */
	private Activity activity;

	private NortaVoSDK() {
	}

	/**
	 * Creates the one shared instance on first call, so every caller sees the same keys and uid.
	 */
	public static NortaVoSDK getInstance() {
		if (instance == null) {
			instance = new NortaVoSDK();
			Log.e(TAG, "getInstance");
		}
		return instance;
	}


	/*
	 * SDK初始化参数
	 *
	 */
	private String gameId;
	private String gameName;

	private String packgeName;
	private String appId;
	private String appKey;
	private String secretKey;
	/*
		登录返回的userId
	 */
	private String uid;



	/**
	 * Parsing must run first, because initSDK reads appKey, secretKey, gameName and packgeName
	 * from the fields it fills.
	 */
	public void initSDKFromApplication(final Application application, SJSDKParams params) {
		parseSDKParams(params);
		initSDK(application);
	}

	/**
	 * Reads only gameName, appKey, secretKey and packgeName, and masks secretKey in the log line.
	 */
	private void parseSDKParams(final SJSDKParams params) {
		// sdk参数获取
		gameName = params.getString("gameName");
		appKey = params.getString("appKey");
		secretKey = params.getString("secretKey");
		packgeName = params.getString("packgeName");
		Log.e(TAG, "-gameName-" + gameName + "-appKey-" + appKey + "-secretKey-***" + "packgeName=" + packgeName);
	}



	/**
	 * Starts platform init in portrait mode; if parseSDKParams has not run, the key fields are
	 * still null. The listener later reports code 1 to SJSDK on completion and code 2 on failure.
	 */
	public void initSDK(final Application application) {
		Log.e(TAG, "application--" + application + "-gameName-" + gameName + "-appKey-" + appKey + "-secretKey-***" + "packgeName=" + packgeName);

		Log.e(TAG, "sdk start init=---");
		WMPlatform.getInstance().sdkInit(application, WMPlatform.WMPlatformDirection.Portrait, appKey, secretKey, gameName, packgeName, new WMInitListener() {
			@Override
			public void onInitFailed(String message) {
				Log.e(TAG, "onInitFail_arg0" + message);

				SJSDK.getInstance().onInitResult(2, "onInitFail");
			}

			@Override
			public void onInitCompleted() {
				Log.e(TAG, "onInitSuccess_arg0");
				SJSDK.getInstance().onInitResult(1, "onInitSuccess");
			}
		});

	}

	/**
	 * Binds the game activity to WMPlatform and registers hooks that SJSDK calls as the activity
	 * changes state. Pause, resume, destroy and permission results are passed to the platform;
	 * create, start, stop and restart only log.
	 */
	public void initCallbackForUser(final Activity activity) {
		this.activity = activity;
		Log.e(TAG, "setActivityCallback=---activity" + activity);
		WMPlatform.getInstance().initMainActivity(activity);
		SJSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				Log.e(TAG, "setActivityCallback=---");
				Log.e(TAG, "gameId-" + gameId + "-gameName-" + gameName + "-appId-" + appId + "-appKey-" + appKey);
				Log.e(TAG, "sdk start init=---");
			};

			@Override
			public void onPause() {
				super.onPause();
				Log.e(TAG, "setActivityCallback=--onPause-");
				WMPlatform.getInstance().onPause(activity);
			}

			@Override
			public void onResume() {
				super.onResume();
				Log.e(TAG, "setActivityCallback=--onResume-");
				WMPlatform.getInstance().onResume(activity);
			}

			;

			@Override
			public void onDestroy() {
				super.onDestroy();
				Log.e(TAG, "setActivityCallback=--onDestroy-");
				WMPlatform.getInstance().destroy();
			}

			;
			@Override
			public void onRestart() {
				super.onRestart();
				Log.e(TAG, "setActivityCallback=--onRestart-");
			}

			;

			@Override
			public void onStop() {
				super.onStop();
				Log.e(TAG, "setActivityCallback=--onStop-");
			}

			;
			@Override
			public void onStart() {
				super.onStart();
				Log.e(TAG, "setActivityCallback=--onStart-");
			}

			;
			@Override
			public void onRequestPermissionResult(int requestCode,
												  String[] permissions, int[] grantResults) {
				super.onRequestPermissionResult(requestCode, permissions,
						grantResults);
				// Hands the permission outcome to the platform after the adapter's own handling.
				WMPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
			};

		});

	}

	/**
	 * Packs the login fields into JSON under the keys uid, tokenTime, client and token, e.g.
	 * {"uid":"42","token":"abc",...}. Android's JSONObject leaves out a key whose value is null,
	 * and after an exception the keys added so far are still returned.
	 */
	private String encodeLoginResult(String userId, String tokenTime, String client, String token) {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", userId);
			json.put("tokenTime", tokenTime);
			json.put("client", client);
			json.put("token", token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The result comes back later. A non-null user stores its id in uid for submitGameData and
	 * reports code 3 with the JSON; a null user or a failure reports code 4.
	 */
	public void login(final Activity activity) {
		Log.e(TAG, "login");
		WMPlatform.getInstance().doLogin(new WMLoginListener() {
			@Override
			public void onLoginCompleted(WMUser user) {
				Log.e(TAG, "onLogoutSuccess");
				if (user != null) {
					uid = user.userId;
					String tokenTime = user.tokenTime;
					String client = user.client;
					String token = user.token;
					String loginResult = encodeLoginResult(uid, tokenTime, client, token);
					Log.e(TAG, "leqi suc login =---userId" + uid);
					SJSDK.getInstance().onLoginResult(3, loginResult);
				} else {
					Log.e(TAG, "leqi fail login =---");
							SJSDK.getInstance().onLoginResult(4, "login failed reason is result null");
				}
			}



			@Override
			public void onLoginFailed(WMError error) {
				Log.e(TAG, "leqi fail login =---"+error);
				SJSDK.getInstance().onLoginResult(4, "onLoginFail--arg0" + error);
			}




		});
	}

	/**
	 * Asks the platform to log out; no result is reported to SJSDK here.
	 */
	public void logout(Activity activity) {

		Log.e(TAG, "logout");


		WMPlatform.getInstance().doLogout();
	}

	public void switchLogin() {
		Log.e(TAG, "switchLogin");

	}

	/**
	 * Only data types 2 and 4 are forwarded, to createRole and updateInfo. Every other type is
	 * logged and dropped.
	 */
	public void submitGameData(SJUserExtraData data, Activity activity) {

		Log.e(TAG, "submitGameData"+data.toString());
		// uid is whatever the last successful login stored, or null before any login; both
		// branches send the same six keys.
		int datatype = data.getDataType();

		Log.e(TAG, "datatype" + datatype);
		if (datatype == 2) {

				HashMap<String,String> info = new HashMap<>();
				info.put("uid", uid);
				info.put("sid", "" + data.getServerID());
				info.put("sname", "" + data.getServerName());
				info.put("roleid", "" + data.getRoleID());
				info.put("rolename", "" + data.getRoleName());
				info.put("rolelevel",  "" + data.getRoleLevel());


			Log.e(TAG, "datatype---" + datatype+"createRole");
				// createRole and updateInfo are called statically on WMPlatform, unlike the
				// instance calls elsewhere.
				WMPlatform.createRole(info);

		}
		else if (datatype == 4) {
			HashMap<String,String> info = new HashMap<>();
			info.put("uid", uid);
			info.put("sid", "" + data.getServerID());
			info.put("sname", "" + data.getServerName());
			info.put("roleid", "" + data.getRoleID());
			info.put("rolename", "" + data.getRoleName());
			info.put("rolelevel",  "" + data.getRoleLevel());



			Log.e(TAG, "datatype---" + datatype+"updateInfo");
			WMPlatform.updateInfo(info);

		}

		
	}

	/**
	 * Null data makes this a no-op with no result reported. The price is cast to int, which
	 * truncates, so 6.99 becomes the amount "6". The order ID fills both the order and extend info
	 * fields. Completion reports code 12 to SJSDK and failure reports code 13.
	 */
	public void pay(SJPayParams data, Activity activity) {
		if (data != null) {
			Log.e(TAG, "pay" + data.getPrice()
					+ "---" + data.getCurrencyType() + "---" + data.getServerId()+"------"+data.getProductDesc());

		    WMPayInfo payInfo = new WMPayInfo();
		    payInfo.setAmount(new StringBuilder().append((int)data.getPrice()).toString());
		    payInfo.setName(data.getCurrencyType());
		    payInfo.setServerId(data.getServerId());
			payInfo.setOrderId(data.getOrderID());
			payInfo.setDescription(data.getProductDesc());
			payInfo.setExtendInfo(data.getOrderID());


			Log.e(TAG, "pay"+(int)data.getPrice());
			WMPlatform.getInstance().doPay(payInfo, new WMPayListener() {
				@Override
				public void onPayCompleted() {
					Log.e(TAG, "onPaySuccess");
					SJSDK.getInstance().onPayResult(12, "onPaySuccess");
				}

				@Override
				public void onPayFailed(WMError error) {
					Log.e(TAG, "onPayFail"+error);
					SJSDK.getInstance().onPayResult(13, "onPayFail");
				}

			});
		}
	}


}

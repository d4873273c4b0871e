/*
 * Drives a verification panel: requesting an SMS code, binding a phone number with that code, and
 * verifying a real name with an ID card number. Each action checks its input locally, shows a
 * toast and stops on the first bad field, then sends one HTTP request whose callback hides the
 * loading state and reports through the view. The shared requestPending flag keeps the three
 * actions from overlapping while a request is in flight. Both successful verifications open
 * anti-addiction for the current SdkContext user and save the visitor day.
 */
package com.nortavo.platform.presenter;

import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.SimpleRequest;
import com.nortavo.platform.utils.AntiAddictionHelper;
import com.nortavo.platform.viewinterface.MainPanelView;

import java.util.HashMap;
import java.util.Map;

public final class AccountVerifyPresenter extends BasePresenter<MainPanelView> {
	private int src = 0;
	
	private int type = 0;
	
	/**
	 * Set only after input passes validation and cleared first in every callback, so a rejected
	 * input never locks the panel and a later view exception cannot leave it stuck.
	 */
	private boolean requestPending = false;

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Shows the close button when src is 0 and certLoginClosable is 1, or src is 1 and
	 * certPayClosable is 1; init(1) with certPayClosable 0 hides it, as does any src other than 0
	 * or 1.
	 */
	public final void init(int src) {
		this.src = src;
		if ((src == 0 && ServerConfig.certLoginClosable == 1) || (src == 1 && ServerConfig.certPayClosable == 1)) {
			try {
				getView().showCloseButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				getView().hideCloseButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the number with bindtype "bind" as a plain request, without the login parameters and
	 * session used by the two verification calls; on success the view starts its countdown,
	 * otherwise the server message is shown.
	 */
	public final void sendSmsCode(String phone) throws Exception {
		// 获取验证码
		if (requestPending) return;
		
		if (PlatformUtils.isBlank(phone)) {
			getView().showToast("手机号不能为空");
			return;
		}
		if (!PlatformUtils.isMobileNO(phone)) {
			getView().showToast("手机号格式错误");
			return;
		}
		
		requestPending = true;
		
		getView().showLoading("获取验证码中···");
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("bindtype", "bind");
		String url = ServerConfig.mobileCodeUrl;
		SimpleRequest accountRequest = new SimpleRequest();
		accountRequest.sendRequest(url, map, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity httpEntity) {
				requestPending = false;
				try {
					getView().hideLoading();
					if (httpEntity.completed) {
						getView().startCountdown();
						getView().showToast("获取验证码成功");
					} else {
						getView().showToast(httpEntity.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(WMError error) {
				requestPending = false;
				try {
					getView().hideLoading();
					getView().showToast(error.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Binds the phone using PlatformUtils login parameters plus mobile and code, sent as a session
	 * request; unlike verifyIdCard, success does not fire WMCertActivity.callback.
	 */
	public final void verifyPhoneCode(String phone, String code) throws Exception {
		// 手机验证
		if (requestPending) return;
		
		if (PlatformUtils.isBlank(phone)) {
			getView().showToast("手机号不能为空");
			return;
		}
		if (PlatformUtils.isBlank(code)) {
			getView().showToast("手机验证码不能为空");
			return;
		}
		
		requestPending = true;
		getView().showLoading("手机验证中···");
		Map<String, String> map = PlatformUtils.getLoginParams();
		map.put("mobile", phone);
		map.put("code", code);
		
		String url = ServerConfig.bindMobileUrl;
		SimpleRequest accountRequest = new SimpleRequest();
		accountRequest.sendSessionRequest(url, map, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity httpEntity) {
				requestPending = false;
				try {
					getView().hideLoading();
					if (httpEntity.completed) {
						getView().showToast("验证手机号成功");
						getView().onVerifySuccess();
						// An exception from any step here, such as a released view, is printed and
						// skips the steps after it.
						WMPlatform.getInstance().openAntiAddiction(SdkContext.getInstance().user.getUserId());
						AntiAddictionHelper.getInstance(getView().getContext()).saveVisitorDay();
					} else {
						getView().showToast(httpEntity.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(WMError error) {
				requestPending = false;
				try {
					getView().hideLoading();
					getView().showToast(error.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public final void verifyIdCard(String realName, String idcardNo) throws Exception {
		// 验证身份证号
		if (requestPending) return;
		
		if (PlatformUtils.isBlank(realName)) {
			getView().showToast("姓名不能为空");
			return;
		}
		if (!PlatformUtils.isChineseName(realName)) {
			getView().showToast("请输入有效姓名");
			return;
		}
		if (PlatformUtils.isBlank(idcardNo)) {
			getView().showToast("身份证号不能为空");
			return;
		}
		if (!PlatformUtils.isIdCard(idcardNo)) {
			getView().showToast("请输入有效的身份证号");
			return;
		}
		requestPending = true;
		getView().showLoading("身份证验证中···");
		Map<String, String> map = PlatformUtils.getLoginParams();
		map.put("name", realName);
		map.put("idcard", idcardNo);
		
		String url = ServerConfig.bindIdcardUrl;
		SimpleRequest accountRequest = new SimpleRequest();
		accountRequest.sendSessionRequest(url, map, new WMHttpCallback() {
			@Override
			public void onSuccess(WMHttpEntity httpEntity) {
				requestPending = false;
				try {
					getView().hideLoading();
					if (httpEntity.completed) {
						getView().showToast("身份证验证成功");
						getView().onVerifySuccess();
						// The static completion callback is fired once and then cleared, so a
						// second successful verification does not call it again; it runs before
						// anti-addiction is opened.
						if (WMCertActivity.callback != null) {
							WMCertActivity.callback.onComplete();
							WMCertActivity.callback = null;
						}
						WMPlatform.getInstance().openAntiAddiction(SdkContext.getInstance().user.getUserId());
						AntiAddictionHelper.getInstance(getView().getContext()).saveVisitorDay();
					} else {
						getView().showToast(httpEntity.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailed(WMError error) {
				requestPending = false;
				try {
					getView().hideLoading();
					getView().showToast(error.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

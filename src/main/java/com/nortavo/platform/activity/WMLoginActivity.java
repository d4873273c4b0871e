/*
 * Runs an account screen built from six stacked layouts, keyed reg_type, mobile_reg, account_reg,
 * login, findpass and fologin; showLayout makes exactly one of them visible and records it on a
 * back stack. onCreate binds the layouts, the navigation and checkbox listeners, and then asks
 * AccountPresenter to load the saved user. The presenter replies through the AccountView callbacks
 * below, and showLocalUser wires the submit buttons and pre-fills the registration fields. Every
 * submit handler reads the fields, passes them to the presenter and routes any exception to
 * ErrorHandler. Results come back as callbacks that switch pages, run verification-code
 * countdowns, fill the account dropdown, show dialogs or toasts, or finish the activity.
 */
package com.nortavo.platform.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortavo.platform.common.ErrorHandler;
import com.nortavo.platform.common.HeartbeatSocket;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.StatisticsReporter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMAuthToken;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.AccountPresenter;
import com.nortavo.platform.viewinterface.AccountView;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

@SuppressLint("UseSparseArrays")
public class WMLoginActivity extends WMBaseActivity implements AccountView {
    
	// 注册选择
	CheckBox mobileAgreementCheckBox, accountAgreementCheckBox, autoLoginCheckBox;
	/**
	 * Login form fields; setAccount and showLocalUser write into them, and the login button and
	 * the account dropdown read them, so they must be bound in onCreate before any presenter
	 * callback arrives.
	 */
	EditText loginAccountEt, loginPwdEt;
	// 手机注册
	EditText mobileRegPhoneEt, mobileRegPwdEt, mobileRegCodeEt;
	/**
	 * Assigned in showLocalUser rather than in onCreate, so updateCountdown and onCodeSent depend
	 * on showLocalUser having run first; before that, these fields are still null.
	 */
	private Button mobileGetCodeBtn, findPwdGetCodeBtn;
	private TextView mobileCodeTimeText, findPwdTimeText, autoLoginText;
	// 账号注册
	EditText accountRegNameEt, accountRegPwdEt;
	// 找回密码
	EditText findPwdPhoneEt, findPwdCodeEt, findPwdNewPwdEt;
	// 快速登陆
	EditText foLoginAccountEt, foLoginPwdEt;
	/**
	 * Layout key to its root view, filled once in onCreate; showLayout hides every value in this
	 * map and shows the one for the requested key, so a key that is missing here cannot be shown.
	 */
	private HashMap<String, LinearLayout> layoutMap = new HashMap<String, LinearLayout>();
	/**
	 * Layout key to one input field of that layout, filled in onCreate for five of the six keys
	 * (reg_type has no entry).
	 */
	private HashMap<String, View> inputMap = new HashMap<String, View>();
	/**
	 * History of shown layout keys with the current one on top; showLayout pushes every key it
	 * shows, and goBackListener pops two entries to return to the previous screen.
	 */
	Stack<String> layoutStack = new Stack<String>();

	// 倒计时间
	private int regCountdown = 120, findPassCountdown = 120;
	/**
	 * Replaced on each setAccountList call; setAccount with hidePopup and the row delete button
	 * dismiss whichever popup was built last, so both need setAccountList to have run at least
	 * once.
	 */
	private PopupWindow dropdownPopup;

	/**
	 * Drives the two verification-code countdowns on the main thread. Each message schedules one
	 * tick a second later; the tick calls updateCountdown and sends the same message again while
	 * that returns true, so the loop ends by itself when the count reaches zero.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 291 runs the mobile-registration countdown and 292 the password-recovery one,
			// with onCodeSent picking which to start.
			case 291:
				countdownHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (updateCountdown("reg")) {
							countdownHandler.sendEmptyMessage(291);
						}
					}
				}, 1000);
				break;
			case 292:
				countdownHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (updateCountdown("findpass")) {
							countdownHandler.sendEmptyMessage(292);
						}
					}
				}, 1000);
				break;
			}
		}
	};

	/**
	 * Removing every pending message and runnable stops a running countdown loop, so no tick
	 * updates views after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected BasePresenter createPresenter() {
		return new AccountPresenter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Binds all six layouts into layoutMap and looks up the views of each form, then wires
	 * navigation, checkbox toggles and back buttons. Submit buttons and the countdown views are
	 * wired later, in showLocalUser. No layout is shown here; the first showLayout call comes from
	 * showLocalUser, and the tracker created near the end must exist before then, because
	 * showLayout logs through it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "wm_activity_login"));
		LinearLayout regTypeLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "reg_type_choose_layout"));
		layoutMap.put("reg_type", regTypeLayout);
		LinearLayout mobileRegLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "mobile_reg_layout"));
		layoutMap.put("mobile_reg", mobileRegLayout);
		LinearLayout accountRegLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "account_reg_layout"));
		layoutMap.put("account_reg", accountRegLayout);
		LinearLayout loginLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "login_layout"));
		layoutMap.put("login", loginLayout);
		LinearLayout findPwdLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "findpwd_layout"));
		layoutMap.put("findpass", findPwdLayout);
		LinearLayout foLoginLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "fologin_layout"));
		layoutMap.put("fologin", foLoginLayout);
		
		// 显示SDK版本号
		final String versionText = String.format(getResources().getString(ResourceUtil.getStringId(this, "wmSDKVersion")), "1.5.4");
		// Fills the six labels version_tx_1 to version_tx_6 with the same formatted version
		// string; a missing id would make findViewById return null and throw here.
		for (int i = 1; i < 7; i++) {
			TextView versionTextView = (TextView)findViewById(ResourceUtil.getId(this, "version_tx_"+String.valueOf(i)));
			versionTextView.setText(versionText);
		}
		final String accountRegNotice = getResources().getString(ResourceUtil.getStringId(this, "wmAccountRegNotice"));

		loginAccountEt = (EditText) findViewById(ResourceUtil.getId(this, "login_account_et"));
		loginPwdEt = (EditText) findViewById(ResourceUtil.getId(this, "login_pwd_et"));
		autoLoginText = (TextView) findViewById(ResourceUtil.getId(this, "auto_login_text"));
		autoLoginCheckBox = (CheckBox) findViewById(ResourceUtil.getId(this, "auto_login_checkbox"));
		TextView forgetPwdText = (TextView) findViewById(ResourceUtil.getId(this, "login_forgetpwd"));
		TextView accountRegBtn = (TextView) findViewById(ResourceUtil.getId(this, "login_accountreg_btn"));
		TextView mobileRegBtn = (TextView) findViewById(ResourceUtil.getId(this, "login_mobilereg_btn"));
		TextView foLoginBtn = (TextView) findViewById(ResourceUtil.getId(this, "login_fouserlogin_btn"));
		inputMap.put("login", loginPwdEt);

		LinearLayout chooseAccountLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "reg_type_choose_account"));
		TextView chooseMobileText = (TextView) findViewById(ResourceUtil.getId(this, "reg_type_choose_mobile"));
		TextView chooseLoginText = (TextView) findViewById(ResourceUtil.getId(this, "reg_type_choose_login"));

		mobileRegPhoneEt = (EditText) findViewById(ResourceUtil.getId(this, "reg_mobile_et"));
		mobileRegPwdEt = (EditText) findViewById(ResourceUtil.getId(this, "reg_mobile_pwd_et"));
		mobileRegCodeEt = (EditText) findViewById(ResourceUtil.getId(this, "reg_mobile_code_et"));
		mobileAgreementCheckBox = (CheckBox) findViewById(ResourceUtil.getId(this, "reg_mobile_agreement_checkbox"));
		TextView mobileAgreementText = (TextView) findViewById(ResourceUtil.getId(this, "reg_mobile_agreement_txt"));
		TextView mobileAgreementDetailText = (TextView) findViewById(ResourceUtil.getId(this, "reg_mobile_agreement_detail"));
		ImageView mobileRegBackView = (ImageView) findViewById(ResourceUtil.getId(this, "mobile_reg_back"));
		inputMap.put("mobile_reg", mobileRegCodeEt);

		accountRegNameEt = (EditText) findViewById(ResourceUtil.getId(this, "reg_account_et"));
		accountRegPwdEt = (EditText) findViewById(ResourceUtil.getId(this, "reg_account_pwd_et"));
		accountAgreementCheckBox = (CheckBox) findViewById(ResourceUtil.getId(this, "reg_account_agreement_checkbox"));
		TextView accountAgreementText = (TextView) findViewById(ResourceUtil.getId(this, "reg_account_agreement_txt"));
		TextView accountAgreementDetailText = (TextView) findViewById(ResourceUtil.getId(this, "reg_account_agreement_detail"));
		ImageView accountRegBackView = (ImageView) findViewById(ResourceUtil.getId(this, "account_reg_back"));
		TextView accountRegNoticeText = (TextView) findViewById(ResourceUtil.getId(this, "account_reg_notice"));
		accountRegNoticeText.setText(Html.fromHtml(accountRegNotice));
		inputMap.put("account_reg", accountRegPwdEt);

		findPwdPhoneEt = (EditText) findViewById(ResourceUtil.getId(this, "findpwd_mobile_et"));
		findPwdNewPwdEt = (EditText) findViewById(ResourceUtil.getId(this, "findpwd_pwd_et"));
		findPwdCodeEt = (EditText) findViewById(ResourceUtil.getId(this, "findpwd_code_et"));
		ImageView findPwdBackView = (ImageView) findViewById(ResourceUtil.getId(this, "findpwd_back"));
		inputMap.put("findpass", findPwdCodeEt);

		foLoginAccountEt = (EditText) findViewById(ResourceUtil.getId(this, "fologin_account_et"));
		foLoginPwdEt = (EditText) findViewById(ResourceUtil.getId(this, "fologin_pwd_et"));
		TextView foLoginBackBtn = (TextView) findViewById(ResourceUtil.getId(this, "fologin_back_btn"));
		inputMap.put("fologin", foLoginPwdEt);

		// 初始化监听器
		// 显示登陆页面
		OnClickListener showLoginListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayout("login");
			}
		};
		// 显示手机注册页面
		OnClickListener showMobileRegListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayout("mobile_reg");
			}
		};
		// 显示账号注册页面
		OnClickListener showAccountRegListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayout("account_reg");
			}
		};
		// 显示找回密码页面
		OnClickListener showFindPassListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayout("findpass");
			}
		};
		// 快速登陆
		OnClickListener showFoLoginListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayout("fologin");
			}
		};

		// 返回监听
		OnClickListener goBackListener = new OnClickListener() {
			// Example: login is shown, then findpass, so the stack holds [login, findpass]. Back
			// pops findpass, then login, and showLayout(login) pushes it again, which leaves
			// [login].
			@Override
			public void onClick(View v) {
				// Stays empty if the stack runs out. The second pop then throws, and no layout is
				// shown, so the current screen stays visible.
				String layout = "";
				// The top entry is the current layout; popping it exposes the previous one, which
				// is popped too, because showLayout pushes it again.
				try {
					layoutStack.pop();
					layout = layoutStack.pop();
				} catch (EmptyStackException e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}

				if(!"".equals(layout)){
					showLayout(layout);
				}
			}
		};

		// 注册用户协议选择
		float agreementCheckboxWidth = Float.parseFloat(getResources().getString(ResourceUtil.getDimenId(this,"wmLoginRegAgreementCheckboaxWidth")).split("dip")[0]);
		// The dimension resource is read back as text such as "20.0dip"; splitting on "dip" keeps
		// the leading number, which is then parsed. A value written in another unit would not be
		// stripped and would make parseFloat throw.
		float autoLoginCheckboxWidth = Float.parseFloat(getResources().getString(ResourceUtil.getDimenId(this,"wmLoginAutoLoginCheckboaxWidth")).split("dip")[0]);
		Drawable mobileAgreementDrawable = getResources().getDrawable(ResourceUtil.getDrawableId(this, "wm_checkbox_select"));
		// The same drawable is sized as a square of the converted width and placed as the
		// checkbox's top compound drawable; setCompoundDrawables needs these explicit bounds to
		// draw it.
		mobileAgreementDrawable.setBounds(1, 1, dipToPx(agreementCheckboxWidth), dipToPx(agreementCheckboxWidth));
		mobileAgreementCheckBox.setCompoundDrawables(null, mobileAgreementDrawable, null, null);
		Drawable accountAgreementDrawable = getResources().getDrawable(ResourceUtil.getDrawableId(this, "wm_checkbox_select"));
		accountAgreementDrawable.setBounds(1, 1, dipToPx(agreementCheckboxWidth), dipToPx(agreementCheckboxWidth));
		accountAgreementCheckBox.setCompoundDrawables(null, accountAgreementDrawable, null, null);

		// Lets a tap on the agreement text flip the checkbox beside it, so the label acts as part
		// of the control.
		OnClickListener toggleMobileAgreementListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mobileAgreementCheckBox.isChecked()) {
					mobileAgreementCheckBox.setChecked(false);
				} else {
					mobileAgreementCheckBox.setChecked(true);
				}
			}
		};
		OnClickListener toggleAccountAgreementListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (accountAgreementCheckBox.isChecked()) {
					accountAgreementCheckBox.setChecked(false);
				} else {
					accountAgreementCheckBox.setChecked(true);
				}
			}
		};
		mobileAgreementText.setOnClickListener(toggleMobileAgreementListener);
		accountAgreementText.setOnClickListener(toggleAccountAgreementListener);
		mobileAgreementDetailText.setOnClickListener(openAgreementListener);
		accountAgreementDetailText.setOnClickListener(openAgreementListener);

		// 自动登录选择
		Drawable autoLoginDrawable = getResources().getDrawable(ResourceUtil.getDrawableId(this, "wm_checkbox_select"));
		autoLoginDrawable.setBounds(1, 1, dipToPx(autoLoginCheckboxWidth), dipToPx(autoLoginCheckboxWidth));
		autoLoginCheckBox.setCompoundDrawables(null, autoLoginDrawable, null, null);
		autoLoginText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoLoginCheckBox.isChecked()) {
					autoLoginCheckBox.setChecked(false);
				} else {
					autoLoginCheckBox.setChecked(true);
				}
			}
		});
		// 绑定响应
		forgetPwdText.setOnClickListener(showFindPassListener);
		accountRegBtn.setOnClickListener(showAccountRegListener);
		mobileRegBtn.setOnClickListener(showMobileRegListener);
		chooseMobileText.setOnClickListener(showMobileRegListener);
		// When the server flag is 1, tapping the account choice registers at once through
		// accountRegListener with the pre-filled generated name and password; otherwise it only
		// opens the account registration form.
		if (ServerConfig.sdkRegFlag == 1) {
			chooseAccountLayout.setOnClickListener(accountRegListener);
		} else {
			chooseAccountLayout.setOnClickListener(showAccountRegListener);
		}
		chooseLoginText.setOnClickListener(showLoginListener);
		mobileRegBackView.setOnClickListener(goBackListener);
		accountRegBackView.setOnClickListener(goBackListener);
		findPwdBackView.setOnClickListener(goBackListener);

		foLoginBtn.setOnClickListener(showFoLoginListener);
		foLoginBackBtn.setOnClickListener(goBackListener);

		// Reported on each creation of this activity, before the saved user is loaded.
		HeartbeatSocket.getInstance().reportOnline();
		// Must be set before loadLocalUser, because showLayout calls trackEvent on it on every
		// page switch.
		tracker = new StatisticsReporter("WMLoginActivity");
		// 加载保存的用户数据
		((AccountPresenter) presenter).loadLocalUser();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every gain of window focus, not only the first, so the presenter receives the
		// decor view size again after each dialog or popup closes.
		if (hasFocus == true) {
			View v = getWindow().getDecorView();
			int width = v.getWidth();
			int height = v.getHeight();
			((AccountPresenter) presenter).setSize(width, height);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onResume() {
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the first back key press, the method returns false without calling the superclass,
		// so the back handling the superclass would begin is skipped; any other key, or a repeated
		// back event, goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the agreement page in WMWebViewActivity by passing its address as the url extra; both
	 * agreement detail links share this listener.
	 */
	OnClickListener openAgreementListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WMLoginActivity.this,WMWebViewActivity.class);
			String url = "http://login.sdk.example/reg/agreement/";
			intent.putExtra("url", url);
			startActivity(intent);
		}
	};

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 15 dip at density 1.5 gives
	 * 22.5 + 0.5 = 23.0, so 23 px.
	 */
	private int dipToPx(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	// 跳转至指定显示页面
	final void showLayout(String layout_key) {
		// Every call pushes, including calls made from the back listener, which first pops the
		// layout it returns to.
		layoutStack.push(layout_key);
		// Hides every layout first, so exactly one is visible afterwards whatever was shown
		// before.
		Iterator<Map.Entry<String, LinearLayout>> iter = layoutMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, LinearLayout> entry = iter.next();
			entry.getValue().setVisibility(View.GONE);
		}
		// A key not present in layoutMap returns null here and throws, after the key has already
		// been pushed on layoutStack.
		layoutMap.get(layout_key).setVisibility(View.VISIBLE);

		// Logged once per switch under the name activity_view_ plus the key, for example
		// activity_view_findpass.
		tracker.trackEvent("activity_view_" + layout_key);
	}

	/**
	 * Registers with the account and password fields as they stand and passes true in the
	 * agreement slot, so this path does not read the agreement checkbox.
	 */
	private OnClickListener accountRegListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String userName = accountRegNameEt.getText().toString();
			String password = accountRegPwdEt.getText().toString();
			try {
				((AccountPresenter) presenter).register(userName, password, true, WMLoginActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorHandler.handle(e);
			}
		}
	};

	@Override
	public final void regenerateAccount(String msg) {
		// Replaces both registration fields with a freshly generated name and password and then
		// shows the message the presenter sent.
		String userName = PlatformUtils.generateUserName();
		String userPwd = PlatformUtils.generateRandomNumber();
		accountRegNameEt.setText(userName);
		accountRegPwdEt.setText(userPwd);
		PlatformUtils.showToast(msg);
	}

	/**
	 * Advances one countdown by one step and returns whether another tick is needed. Each of its
	 * two counters starts at 120, and unknown types change nothing and return false. Trace:
	 * onCodeSent calls it at 120, which shows 120s, hides the get-code button and drops the count
	 * to 119. Each later tick shows the current count and then decrements it, so 119s to 1s follow
	 * at one-second steps. At 0 the count resets to 120, the button comes back and false ends the
	 * loop.
	 */
	private boolean updateCountdown(String type) {
		boolean flag = false;
		if ("reg".equals(type)) {
			// 120 marks an idle countdown, so this branch is the start step that swaps the button
			// for the timer text.
			if (regCountdown == 120) {
				regCountdown--;
				mobileGetCodeBtn.setVisibility(View.GONE);
				mobileCodeTimeText.setText("倒计时" + 120 + "s");
				mobileCodeTimeText.setVisibility(View.VISIBLE);
				flag = true;
			} else if (regCountdown == 0) {
				regCountdown = 120;
				mobileGetCodeBtn.setVisibility(View.VISIBLE);
				mobileCodeTimeText.setVisibility(View.GONE);
				flag = false;
			} else {
				mobileCodeTimeText.setText("倒计时" + regCountdown + "s");
				regCountdown--;
				flag = true;
			}
		} else if ("findpass".equals(type)) {
			if (findPassCountdown == 120) {
				findPassCountdown--;
				findPwdGetCodeBtn.setVisibility(View.GONE);
				findPwdTimeText.setText("倒计时" + 120 + "s");
				findPwdTimeText.setVisibility(View.VISIBLE);
				flag = true;
			} else if (findPassCountdown == 0) {
				findPassCountdown = 120;
				findPwdGetCodeBtn.setVisibility(View.VISIBLE);
				findPwdTimeText.setVisibility(View.GONE);
				flag = false;
			} else {
				findPwdTimeText.setText("倒计时" + findPassCountdown + "s");
				findPassCountdown--;
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public final void showLocalUser(boolean isFirst, WMAuthToken oldDBUser) {
		
		WMLog.error("_initParam isFirst:" + isFirst);
		// 判断首次登陆，跳转至注册页
		if (isFirst) {
			showLayout("reg_type");
		} else {
			showLayout("login");
		}

		// Without a stored user, both login fields keep whatever they already hold.
		if (oldDBUser != null) {
			loginAccountEt.setText(oldDBUser.userName);
			// The password field is filled with "save" followed by the stored user id, not a
			// password; a user id of 42 gives "save42".
			loginPwdEt.setText("save" + oldDBUser.userId);
		}
		ImageView loginArrowBtn = (ImageView) findViewById(ResourceUtil.getId(this, "login_arrow_btn"));
		Button loginCommit = (Button) findViewById(ResourceUtil.getId(this, "login_commit"));
		loginArrowBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account field is disabled and both keyboards hidden while the presenter
				// builds the account list, and the field is enabled again once that call returns.
				loginAccountEt.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginAccountEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(loginPwdEt.getWindowToken(), 0);

				((AccountPresenter) presenter).showAccountList(WMLoginActivity.this);
				loginAccountEt.setEnabled(true);
			}
		});

		// Login sends the typed name and password with the auto-login checkbox state; any
		// exception from the presenter is reported rather than thrown.
		loginCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginPwdEt.getWindowToken(), 0);
				String userName = loginAccountEt.getText().toString();
				String password = loginPwdEt.getText().toString();
				boolean isChecked = autoLoginCheckBox.isChecked();
				try {
					((AccountPresenter) presenter).login(userName, password, isChecked);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}
			}
		});

		// 账号注册
		String userName = PlatformUtils.generateUserName();
		// Each showLocalUser call pre-fills the account registration form with a new generated
		// name and password, so it is ready to submit without typing.
		String userPwd = PlatformUtils.generateRandomNumber();
		accountRegNameEt.setText(userName);
		accountRegPwdEt.setText(userPwd);
		// Returning false lets the normal touch handling continue, so focus and cursor placement
		// still happen after the cursor is turned on; the other touch listeners below follow the
		// same pattern.
		accountRegPwdEt.setOnTouchListener(new OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				accountRegPwdEt.setCursorVisible(true);
                return false;
            }
		});
		Button accountRegCommitBtn = (Button) findViewById(ResourceUtil.getId(this, "reg_account_commit"));
		accountRegCommitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(accountRegNameEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(accountRegPwdEt.getWindowToken(), 0);
				String userName = accountRegNameEt.getText().toString();
				String password = accountRegPwdEt.getText().toString();
				boolean accountAgreementChecked = accountAgreementCheckBox.isChecked();
				try {
					((AccountPresenter) presenter).register(userName, password, accountAgreementChecked, WMLoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}
			}
		});

		// 手机注册
		mobileRegPhoneEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mobileRegPhoneEt.setCursorVisible(true);
				return false;
			}
		});
		mobileRegPwdEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mobileRegPwdEt.setCursorVisible(true);
				return false;
			}
		});
		mobileRegCodeEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mobileRegCodeEt.setCursorVisible(true);
				return false;
			}
		});

		// Bound here, so the countdown in updateCountdown can only work after this runs; the
		// button starts visible and the timer text hidden, which matches the idle count of 120.
		mobileGetCodeBtn = (Button) findViewById(ResourceUtil.getId(this, "reg_mobile_get_code"));
		mobileCodeTimeText = (TextView) findViewById(ResourceUtil.getId(this, "reg_mobile_get_code_time"));
		Button mobileCommitBtn = (Button) findViewById(ResourceUtil.getId(this, "reg_mobile_commit"));
		// 获取验证码按钮默认可见,验证码时间默认隐藏
		mobileGetCodeBtn.setVisibility(View.VISIBLE);
		mobileCodeTimeText.setVisibility(View.GONE);
		// Only asks for a code; the countdown starts when the presenter calls onCodeSent with reg,
		// not on this tap.
		mobileGetCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mobileRegPhoneEt.getWindowToken(), 0);
				String mobile = mobileRegPhoneEt.getText().toString();
				try {
					((AccountPresenter) presenter).requestVerifyCode(mobile, "reg");
				} catch (Exception e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}
			}
		});

		// Sends phone, password, code and the agreement state together; checking the agreement is
		// left to the presenter.
		mobileCommitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mobileRegCodeEt.getWindowToken(), 0);

				String mobile = mobileRegPhoneEt.getText().toString();
				String password = mobileRegPwdEt.getText().toString();
				String mobile_code = mobileRegCodeEt.getText().toString();
				boolean mobileAgreementChecked = mobileAgreementCheckBox.isChecked();
				try {
					((AccountPresenter) presenter).registerByMobile(mobile, password, mobile_code, mobileAgreementChecked);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}
			}
		});

		// 找回密码
		findPwdPhoneEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				findPwdPhoneEt.setCursorVisible(true);
				return false;
			}
		});
		findPwdCodeEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				findPwdCodeEt.setCursorVisible(true);
				return false;
			}
		});
		findPwdNewPwdEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				findPwdNewPwdEt.setCursorVisible(true);
				return false;
			}
		});
		// Same setup as the mobile registration pair: the get-code button shown and the timer
		// hidden until onCodeSent starts the findpass countdown.
		findPwdGetCodeBtn = (Button) findViewById(ResourceUtil.getId(this, "findpwd_get_code"));
		findPwdTimeText = (TextView) findViewById(ResourceUtil.getId(this, "findpwd_get_code_time"));
		// 获取验证码按钮默认可见,验证码时间默认隐藏
		findPwdGetCodeBtn.setVisibility(View.VISIBLE);
		findPwdTimeText.setVisibility(View.GONE);
		Button findPwdCommitBtn = (Button) findViewById(ResourceUtil.getId(this, "findpwd_commit"));
		findPwdGetCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(findPwdPhoneEt.getWindowToken(), 0);
				String mobile = findPwdPhoneEt.getText().toString();
				try {
					((AccountPresenter) presenter).requestVerifyCode(mobile, "findpass");
				} catch (Exception e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}

			}
		});

		// Resets the password from the phone number, the received code and the new password, read
		// from their fields at the moment of the tap.
		findPwdCommitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(findPwdNewPwdEt.getWindowToken(), 0);
				String mobile = findPwdPhoneEt.getText().toString();
				String mobile_code = findPwdCodeEt.getText().toString();
				String password = findPwdNewPwdEt.getText().toString();
				try {
					((AccountPresenter) presenter).resetPassword(mobile, mobile_code, password);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}
			}
		});

		// 快速登陆
		Button foLoginCommitBtn = (Button) findViewById(ResourceUtil.getId(this, "fologin_commit"));

		// Submits the fologin form through loginAccount, which is a separate call from the login
		// used by the main login form.
		foLoginCommitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(foLoginAccountEt.getWindowToken(), 0);
				String userName = foLoginAccountEt.getText().toString();
				String password = foLoginPwdEt.getText().toString();
				try {
					((AccountPresenter) presenter).loginAccount(userName, password);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorHandler.handle(e);
				}
			}
		});
	}

	/**
	 * Row adapter for the account dropdown. It keeps its own reference to the list it was built
	 * with, so getCount and the row handlers read that list, and a presenter change to the list
	 * shows only after setAccountList builds a new adapter.
	 */
	final class AccountAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> accountList;

		public AccountAdapter(Context context,
				List<HashMap<String, Object>> data,
				int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			accountList = data;
		}

		@Override
		public final int getCount() {
			// The row count comes straight from the stored list; each entry must hold a name key,
			// which getView reads.
			return accountList.size();
		}

		@Override
		public final Object getItem(int position) {
			// Returns the position itself rather than the row's map; nothing shown here reads
			// items through getItem.
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the dropdown item layout and store their views in a ViewHolder tag;
			// recycled rows reuse that holder, so each row does only one lookup of its child
			// views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WMLoginActivity.this).inflate(ResourceUtil.getLayoutId(WMLoginActivity.this, "wm_dropdown_item"), null);
				holder.deleteButton = (ImageButton) convertView.findViewById(ResourceUtil.getId(WMLoginActivity.this, "delete"));
				holder.nameText = (TextView) convertView.findViewById(ResourceUtil.getId(WMLoginActivity.this, "textview"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listeners below are attached again on every bind, so a recycled row always acts
			// on its current position and not on the one it was first built for.
			holder.nameText.setText(accountList.get(position).get("name").toString());

			// Tapping a name passes the displayed text to selectAccount, which the presenter can
			// answer through setAccount.
			holder.nameText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String userName = (String) ((TextView) v).getText();
					((AccountPresenter) presenter).selectAccount(userName);
				}
			});
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is closed before the account is removed, so the presenter gets the
					// removal with the dropdown already gone.
					dropdownPopup.dismiss();
					String userName = accountList.get(position).get("name").toString();
					try {
						((AccountPresenter) presenter).removeAccount(userName, WMLoginActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						ErrorHandler.handle(e);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the two child views of a dropdown row between getView calls.
	 */
	final class ViewHolder {
		private TextView nameText;
		private ImageButton deleteButton;
	}

	/**
	 * Builds a new list and popup on every call, as wide as the account field and anchored below
	 * it. The popup is only shown when showPopup is true, so a call with false just replaces the
	 * popup that setAccount and the delete button will later dismiss.
	 */
	@Override
	public final void setAccountList(List<HashMap<String, Object>> listMap, boolean showPopup) {
		AccountAdapter adapter = new AccountAdapter(this, listMap, ResourceUtil.getLayoutId(this, "wm_dropdown_item"), new String[] { "name", "drawable" }, new int[] { ResourceUtil.getId(this, "textview"), ResourceUtil.getId(this, "delete") });
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(ResourceUtil.getColorId(this, "PopViewDividerColor")));
		listView.setDividerHeight(1);
		// A transparent cache color hint lets the popup background show through while the list
		// scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
		dropdownPopup = new PopupWindow(listView, loginAccountEt.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		dropdownPopup.setFocusable(true);
		dropdownPopup.setOutsideTouchable(true);
		dropdownPopup.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "wm_popview_bg")));
		if (showPopup) {
			if (!dropdownPopup.isShowing()) {
				dropdownPopup.showAsDropDown(loginAccountEt);
			} else {
				dropdownPopup.dismiss();
			}
		}
	}

	@Override
	public final void setAccount(String userName, String password, boolean hidePopup) {
		// Fills both login fields; when hidePopup is true, this dismisses the popup built by the
		// most recent setAccountList call.
		loginAccountEt.setText(userName);
		loginPwdEt.setText(password);
		if (hidePopup) {
			dropdownPopup.dismiss();
		}
	}

	@Override
	public final void showRegisterResult(String msg) {
		// Acknowledging the registration result tells the presenter the login flow is over and then
		// closes this activity, so the new account reaches the login listener only from here.
		DialogInterface.OnClickListener doClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((AccountPresenter) presenter).notifyLoginCompleted();
				finish();
			}
		};
		PlatformUtils.showAlertDialog(this, msg,doClickListener);
	}

	@Override
	public final void onCodeSent(String type) {
		// Runs the first countdown step at once, so the timer text replaces the button without
		// waiting a second, then starts the repeating handler loop for that type.
		updateCountdown(type);
		// A value equal to reg starts loop 291; anything else, including findpass, starts loop
		// 292.
		if ("reg" == type) {
			countdownHandler.sendEmptyMessage(291);
		} else {
			countdownHandler.sendEmptyMessage(292);
		}
	}

	@Override
	public final void switchPage(String type) {
		// Only the login page can be switched to through this callback; any other type is ignored.
		if ("login" == type) {
			showLayout(type);
		}
	}

	@Override
	public final void clearAutoLogin() {
		// Unchecks auto-login in the view only; the login button reads this state the next time it
		// is pressed.
		autoLoginCheckBox.setChecked(false);
	}

	@Override
	public final void showLoading(String msg) {
		PlatformUtils.showProgressDialog(this,msg);
	}

	@Override
	public final void hideLoading() {
		PlatformUtils.dismissDialog(this);
	}

	@Override
	public final void showToast(String msg) {
		PlatformUtils.showToast(msg);
	}

	
	@Override
	public final void onLoginSuccess() {
		// Closing the activity on success returns control to whichever screen started this one.
		finish();
	}

}

package com.nortavo.platform.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.definedview.WMPayButton;
import com.nortavo.platform.pay.center.PayCenter;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.PayPresenter;
import com.nortavo.platform.viewinterface.FloatBallView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WMPayActivity extends WMBaseActivity implements FloatBallView {

    /**
     * Filled in onCreate in payButtonMap's insertion order, so a button's position equals the
     * channel index passed to isPayTypeSupported and getLimitMoney. highlightChannel walks only
     * this list, so it selects nothing until onCreate has filled it.
     */
    private List<WMPayButton> payButtons;
    /**
     * These views are looked up in onCreate from whichever of the portrait or landscape layout was
     * inflated, and stay null until then.
     */
    private CheckBox redpacketCheckBox;
    private TextView redpacketText;
    private TextView redLineText;
    private TextView realAmountText;
    private Button payNextButton;
    private LinearLayout redpacketLayout;

    /**
     * At most one popup is held here at a time. showCardInput and showWumingbConfirm dismiss any
     * popup still showing before creating a new one, and onDestroy dismisses whatever is left.
     */
    private PopupWindow popupWindow;
    /**
     * Face value sent to payByCard. It starts at "10" and changes only when a value is picked from
     * the card list. Because it lives on the activity, a reopened card popup shows the last pick,
     * but a recreated activity starts again at "10".
     */
    private String selectedCardAmount = "10";

    public WMPayActivity() {
        this.payButtons = new ArrayList<WMPayButton>();
    }

    /**
     * Every use of presenter in this class casts it to PayPresenter, which holds only because this
     * factory returns one.
     */
    @Override
    protected final BasePresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config from the "data" extra is loaded right after super.onCreate, before any line
        // below reads pay info, red-packet state, limits or supported channels. The intent must
        // carry extras, because the result of getExtras() is dereferenced directly.
        super.onCreate(savedInstanceState);

        ((PayPresenter) this.presenter).loadPayConfig(getIntent().getExtras()
                .getString("data"));

        // Insertion order fixes each channel's index: alipay 0, wechat 1, union 2, mobile 3, mb 4,
        // sftweixin 5, weixinwap 6. The loop below passes that index to the presenter and the
        // preselection array relies on it, so both branches must add the keys in this same order.
        // Each key also names the button's drawable and looks up its label in mapChannelName.
        LinkedHashMap<String, WMPayButton> payButtonMap = new LinkedHashMap<String, WMPayButton>();
        SdkContext.getInstance();
        ImageView backImage;
        TextView nameView;
        TextView amountView;

        Configuration configuration = getResources().getConfiguration();
        // Both layouts use the same view names, with the portrait ones ending in "_portrait". The
        // click handlers, highlightChannel and onRestoreInstanceState accept either id, so one
        // code path serves both orientations.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            this.setContentView(ResourceUtil.getLayoutId(this,
                    "wm_activity_pay_portrait"));

            backImage = (ImageView) findViewById(ResourceUtil.getId(this,
                    "pay_back_portrait"));
            redpacketLayout = (LinearLayout) findViewById(ResourceUtil.getId(
                    this, "show_use_redpacket_layout_portrait"));
            redpacketCheckBox = (CheckBox) findViewById(ResourceUtil.getId(
                    this, "use_redpacket_checkbox_portrait"));
            redpacketText = (TextView) findViewById(ResourceUtil.getId(this,
                    "use_redpacket_text_portrait"));
            nameView = (TextView) findViewById(ResourceUtil.getId(this,
                    "txt_product_name_portrait"));
            amountView = (TextView) findViewById(ResourceUtil.getId(this,
                    "txt_product_amount_portrait"));
            redLineText = (TextView) findViewById(ResourceUtil.getId(this,
                    "money_show_red_line_portrait"));
            realAmountText = (TextView) findViewById(ResourceUtil.getId(this,
                    "txt_product_real_amount_portrait"));

            payButtonMap.put("wm_pay_channel_alipay",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_alipay_portrait")));
            payButtonMap.put("wm_pay_channel_wechat",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_weixinpay_portrait")));
            payButtonMap.put("wm_pay_channel_union",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_unionpay_portrait")));
            payButtonMap.put("wm_pay_channel_mobile",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_sftcard_portrait")));
            payButtonMap.put("wm_pay_channel_mb",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_nortavo_portrait")));
            payButtonMap.put("wm_pay_channel_sftweixin",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_sftweixinpay_portrait")));
            payButtonMap.put("wm_pay_channel_weixinwap",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_weixinwappay_portrait")));

            payNextButton = (Button) findViewById(ResourceUtil.getId(this,
                    "btn_pay_next_portrait"));

        } else {

            this.setContentView(ResourceUtil.getLayoutId(this,
                    "wm_activity_pay"));

            backImage = (ImageView) findViewById(ResourceUtil.getId(this,
                    "pay_back"));
            redpacketLayout = (LinearLayout) findViewById(ResourceUtil.getId(
                    this, "show_use_redpacket_layout"));
            redpacketCheckBox = (CheckBox) findViewById(ResourceUtil.getId(
                    this, "use_redpacket_checkbox"));
            redpacketText = (TextView) findViewById(ResourceUtil.getId(this,
                    "use_redpacket_text"));
            nameView = (TextView) findViewById(ResourceUtil.getId(this,
                    "txt_product_name"));
            amountView = (TextView) findViewById(ResourceUtil.getId(this,
                    "txt_product_amount"));
            redLineText = (TextView) findViewById(ResourceUtil.getId(this,
                    "money_show_red_line"));
            realAmountText = (TextView) findViewById(ResourceUtil.getId(this,
                    "txt_product_real_amount"));

            payButtonMap.put("wm_pay_channel_alipay",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_alipay")));
            payButtonMap.put("wm_pay_channel_wechat",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_weixinpay")));
            payButtonMap.put("wm_pay_channel_union",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_unionpay")));
            payButtonMap
                    .put("wm_pay_channel_mobile",
                            (WMPayButton) findViewById(ResourceUtil.getId(this,
                                    "wmpbtn_sftcard")));
            payButtonMap.put("wm_pay_channel_mb", (WMPayButton) findViewById(ResourceUtil
                    .getId(this, "wmpbtn_nortavo")));
            payButtonMap.put("wm_pay_channel_sftweixin",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_sftweixinpay")));
            payButtonMap.put("wm_pay_channel_weixinwap",
                    (WMPayButton) findViewById(ResourceUtil.getId(this,
                            "wmpbtn_weixinwappay")));

            payNextButton = (Button) findViewById(ResourceUtil.getId(this,
                    "btn_pay_next"));
        }

        // Button labels keyed like payButtonMap. The wechat, sftweixin and weixinwap keys all map
        // to the same label.
        HashMap<String, String> mapChannelName = new HashMap<String, String>();
        mapChannelName.put("wm_pay_channel_alipay", "支付宝");
        mapChannelName.put("wm_pay_channel_wechat", "微信支付");
        mapChannelName.put("wm_pay_channel_union", "银联支付");
        mapChannelName.put("wm_pay_channel_mobile", "手机卡支付");
        mapChannelName.put("wm_pay_channel_mb", "无名币支付");
        mapChannelName.put("wm_pay_channel_sftweixin", "微信支付");
        mapChannelName.put("wm_pay_channel_weixinwap", "微信支付");

        // The back arrow shares payClickListener, which matches either back id and opens the
        // abandon dialog rather than closing at once.
        backImage.setOnClickListener(this.payClickListener);

        // The red-packet texts are filled only when the presenter allows red packets; otherwise
        // they keep their layout text. Whether the row and the amounts are shown is decided
        // separately, by showRedPacketOption and the red-packet click listener.
        if (((PayPresenter) this.presenter).isCanUseRedPacket()) {

            String str = String
                    .format(getResources().getString(
                            ResourceUtil.getStringId(this, "wmPayUseRedpacket")),
                            ((PayPresenter) this.presenter).getRedPacketCount());

            this.redpacketText.setText(str);

            str = String.format(getResources().getString(
                    ResourceUtil.getStringId(this, "wmPayCNY")),
                    ((PayPresenter) this.presenter).getRealMoney());
            this.realAmountText.setText(str);
        }

        // The dimension resource reads back as text such as "20.0dip"
        String strWidth = getResources().getString(
                ResourceUtil.getDimenId(this, "wmPayUseRedpacketCheckboxWidth"));
        // Example: "20.0dip" splits into "20.0", which parses to 20.0. A value written with any
        // other unit is not split, so parseFloat gets the whole string and throws.
        float width = Float.parseFloat(strWidth.split("dip")[0]);
        Drawable drawable = getResources().getDrawable(
                ResourceUtil.getDrawableId(this, "wm_checkbox_red_select"));

        // setCompoundDrawables draws only with bounds already set, so the icon is given a square
        // from (1,1) to the converted pixel size before it is placed above the checkbox text.
        drawable.setBounds(1, 1, dipToPx(width), dipToPx(width));

        this.redpacketCheckBox.setCompoundDrawables(null, drawable, null, null);

        this.redpacketCheckBox.setOnClickListener(this.redpacketClickListener);
        this.redpacketText.setOnClickListener(this.redpacketClickListener);

        // The name format receives the product description and an empty string as its second
        // argument.
        nameView.setText(String.format(getResources().getString(
                ResourceUtil.getStringId(this, "wmPayGameb")),
                ((PayPresenter) this.presenter).getPayInfo().description, ""));

        amountView
                .setText(String.format(
                        getResources().getString(
                                ResourceUtil.getStringId(this, "wmPayCNY")),
                        ((PayPresenter) this.presenter).getPayInfo().amount));

        // i counts map entries in insertion order, so it is the channel index described at
        // payButtonMap.
        int i = 0;
        for (String buttonTag : payButtonMap.keySet()) {
            WMPayButton payButton = payButtonMap.get(buttonTag);
            payButton.setImageResource(ResourceUtil.getDrawableId(this,
                    buttonTag));
            payButton.setText(mapChannelName.get(buttonTag));

            payButton.setOnClickListener(this.payClickListener);

            // Unsupported channels are hidden with GONE but are still added to payButtons, which
            // keeps list positions aligned with channel indices.
            payButton
                    .setVisibility(((PayPresenter) this.presenter)
                            .isPayTypeSupported(i) ? View.VISIBLE : View.GONE);
            this.payButtons.add(payButton);

            // A limit of 0 or less means no per-payment limit. Example: with a limit of 500 and an
            // order amount of "648", 648 > 500, so the hint reads 单笔限500元; the button stays
            // clickable. When a limit is set, the amount must parse as a whole number or parseInt
            // throws.
            int limitMoney = ((PayPresenter) this.presenter).getLimitMoney(i);
            if (limitMoney > 0) {
                int currentMoney = Integer.parseInt(((PayPresenter) this.presenter).getPayInfo().amount);
                if (currentMoney > limitMoney) {
                    payButton.mTextViewHint.setVisibility(View.VISIBLE);
                    payButton.mTextViewHint.setText(String.format("单笔限%s元", limitMoney));
                }
            }
            i++;
        }

        i = 0;

        // Preselect a supported default channel; a later supported entry overrides an earlier one
        int[] payType = new int[]{0, 1, 5, 6};

        // Only channels 0, 1, 5 and 6 can be preselected. With 0 and 5 supported, alipay is
        // highlighted and set first, then replaced by sftweixin, which the screen opens on. If
        // none of the four is supported, no button is selected and no channel is set here.
        while (i < payType.length) {
            if (((PayPresenter) this.presenter).isPayTypeSupported(payType[i])) {
                if (payType[i] == 0) {
                    highlightChannel(ResourceUtil.getId(this, "wmpbtn_alipay"), ResourceUtil.getId(this, "wmpbtn_alipay_portrait"));
                    ((PayPresenter) this.presenter).updatePayChannel(PayCenter.PayChannel.alipay);
                } else if (payType[i] == 1) {
                    highlightChannel(ResourceUtil.getId(this, "wmpbtn_weixinpay"), ResourceUtil.getId(this, "wmpbtn_weixinpay_portrait"));
                    ((PayPresenter) this.presenter).updatePayChannel(PayCenter.PayChannel.weixin);
                } else if (payType[i] == 5) {
                    highlightChannel(ResourceUtil.getId(this, "wmpbtn_sftweixinpay"), ResourceUtil.getId(this, "wmpbtn_sftweixinpay_portrait"));
                    ((PayPresenter) this.presenter).updatePayChannel(PayCenter.PayChannel.sftweixin);
                } else if (payType[i] == 6) {
                    highlightChannel(ResourceUtil.getId(this, "wmpbtn_weixinwappay"), ResourceUtil.getId(this, "wmpbtn_weixinwappay_portrait"));
                    ((PayPresenter) this.presenter).updatePayChannel(PayCenter.PayChannel.weixinwap);
                }
            }
            ++i;
        }

        this.payNextButton.setOnClickListener(this.payClickListener);
    }

    /**
     * One listener serves the back arrow, every channel button and the next button. It compares
     * the clicked id with the landscape and portrait id of each target, resolving the ids by name
     * on every click. A channel tap both highlights the button and tells the presenter, so the two
     * stay in step.
     */
    private View.OnClickListener  payClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "pay_back") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "pay_back_portrait")) {
                WMPayActivity.this.showAbandonDialog();

            } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay_portrait")) {
                WMLog.debug("支付宝");

                WMPayActivity.this.highlightChannel(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_alipay_portrait"));
                ((PayPresenter) WMPayActivity.this.presenter).updatePayChannel(PayCenter.PayChannel.alipay);

            } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay_portrait")) {
                WMLog.debug("微信支付");

                WMPayActivity.this.highlightChannel(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinpay_portrait"));
                ((PayPresenter) WMPayActivity.this.presenter).updatePayChannel(PayCenter.PayChannel.weixin);

            } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay_portrait")) {
                WMLog.debug("银联支付");
                WMPayActivity.this.highlightChannel(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_unionpay_portrait"));
                ((PayPresenter) WMPayActivity.this.presenter).updatePayChannel(PayCenter.PayChannel.unionpay);

            } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard_portrait")) {
                WMLog.debug("易宝支付");
                WMPayActivity.this.highlightChannel(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftcard_portrait"));
                ((PayPresenter) WMPayActivity.this.presenter).updatePayChannel(PayCenter.PayChannel.sftcard);

            } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo_portrait")) {
                WMLog.debug("wumingb支付");
                WMPayActivity.this.highlightChannel(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_nortavo_portrait"));
                ((PayPresenter) WMPayActivity.this.presenter).updatePayChannel(PayCenter.PayChannel.wumingb);

            } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay_portrait")) {
                WMLog.debug("盛付通微信支付");
                WMPayActivity.this.highlightChannel(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_sftweixinpay_portrait"));
                ((PayPresenter) WMPayActivity.this.presenter).updatePayChannel(PayCenter.PayChannel.sftweixin);

            } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay_portrait")) {
                WMLog.debug("微信支付");
                WMPayActivity.this.highlightChannel(ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay"), ResourceUtil.getId(WMPayActivity.this, "wmpbtn_weixinwappay_portrait"));
                ((PayPresenter) WMPayActivity.this.presenter).updatePayChannel(PayCenter.PayChannel.weixinwap);

            } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_pay_next") || v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_pay_next_portrait")) {
                WMLog.debug("下一步");

                // Next passes true to pay, while the balance popup's confirm passes false. Any
                // exception from pay is only printed, leaving the screen and the chosen channel
                // unchanged.
                try {
                    ((PayPresenter) WMPayActivity.this.presenter).pay(WMPayActivity.this, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Shared by the checkbox and its label, so a tap on either flips the red-packet choice exactly
     * once. Each flip keeps the checkbox, the red-line and real-amount texts and the presenter's
     * flag in step.
     */
    private View.OnClickListener redpacketClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // a tapped box has already toggled itself: undo that so the state flips once below
            if (v == WMPayActivity.this.redpacketCheckBox) WMPayActivity.this.redpacketCheckBox.toggle();
            // Example: the box is unchecked and the user taps the label. isChecked is false, so
            // the box becomes checked, both amount texts show and the presenter is told to use red
            // packets. A tap on the box itself reaches this line in the same state, because the
            // self-toggle was undone above.
            if (WMPayActivity.this.redpacketCheckBox.isChecked()) {
                WMPayActivity.this.redpacketCheckBox.setChecked(false);
                WMPayActivity.this.redLineText.setVisibility(View.GONE);
                WMPayActivity.this.realAmountText.setVisibility(View.GONE);
                ((PayPresenter) WMPayActivity.this.presenter).setUseRedPacket(false);
            } else {
                WMPayActivity.this.redpacketCheckBox.setChecked(true);
                WMPayActivity.this.redLineText.setVisibility(View.VISIBLE);
                WMPayActivity.this.realAmountText.setVisibility(View.VISIBLE);
                ((PayPresenter) WMPayActivity.this.presenter).setUseRedPacket(true);
            }
        }
    };

    @Override
    public final void showMessage(String msg, boolean isfinished) {
        // An empty message skips the toast. When isfinished is set, the payment is reported as
        // cancelled to the presenter before the activity finishes.
        if (!"".equals(msg))
            PlatformUtils.showToast(msg);

        if (isfinished) {
            ((PayPresenter) this.presenter).onPayCancel();
            this.finish();
        }
    }

    /**
     * Only the positive button cancels the payment and closes. Any other button just dismisses the
     * dialog.
     */
    public final void showAbandonDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                WMLog.debug("which=" + which);
                dialog.dismiss();

                if (DialogInterface.BUTTON_POSITIVE == which) {
                    ((PayPresenter) WMPayActivity.this.presenter).onPayCancel();
                    WMPayActivity.this.finish();
                }
            }
        };

        PlatformUtils.showCustomDialog(this, "提示", "确定要放弃支付吗？", "确定", listener);
    }

    @Override
    public final void showFloatBall() {
        // Delegates to the platform singleton's float panel.
        WMPlatform.getInstance().showFloatPanel();
    }

    /**
     * Takes both the landscape and the portrait id of one channel because only one layout is
     * inflated. Buttons matching either id are selected and every other button in payButtons is
     * deselected, so the row acts as a single-choice group.
     */
    public final void highlightChannel(int id, int portraitId) {
        for (WMPayButton payButton : this.payButtons) {
            if (payButton.getId() != id &&
                    payButton.getId() != portraitId) {
                payButton.setSelected(false);
            } else {
                payButton.setSelected(true);
            }
        }
    }

    @Override
    public final void showCardInput() {

        // A popup still on screen is closed first, so popupWindow refers only to the one built
        // below.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

        // The same params object is captured by the dismiss listener. Dimming to 0.5 takes effect
        // at the setAttributes call below, and the listener resets alpha to 1.0 and reapplies it,
        // so the dim lasts only while the popup is open.
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5F;
        LayoutInflater inflater = LayoutInflater.from(this);

        final View popupWindowLayout = inflater.inflate(ResourceUtil.getLayoutId(this, "wm_pay_view_sftcard"), null);

        // The popup covers the whole window.
        this.popupWindow = new PopupWindow(popupWindowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // Focusable so the card number and password fields can receive typing; touches outside the
        // popup are not used to close it.
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setFocusable(true);
        this.popupWindow.showAtLocation(popupWindowLayout, Gravity.CENTER, 0, 0);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                layoutParams.alpha = 1.0F;
                WMPayActivity.this.getWindow().setAttributes(layoutParams);
            }
        });
        this.getWindow().setAttributes(layoutParams);
        // The animation style is set after showAtLocation, so update() is called to apply the
        // change to the popup already showing.
        this.popupWindow.setAnimationStyle(ResourceUtil.getStyleId(this, "PopupAnimation"));
        this.popupWindow.update();

        final EditText cardNoEditText = (EditText) popupWindowLayout.findViewById(ResourceUtil.getId(this, "txt_card_no"));
        final EditText cardPWDEditText = (EditText) popupWindowLayout.findViewById(ResourceUtil.getId(this, "txt_card_pwd"));
        final TextView cardMoneyButton = (TextView) popupWindowLayout.findViewById(ResourceUtil.getId(this, "btn_card_money"));
        // The value button starts from selectedCardAmount, so a reopened popup shows the last
        // value picked.
        String cardVal = this.getResources().getString(ResourceUtil.getStringId(this, "wmPaySFTCardVal"));
        cardVal = String.format(cardVal, "" + this.selectedCardAmount);
        cardMoneyButton.setText(cardVal);
        cardMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Seven face values. Each list row maps "cardval" to the text shown, for example
                // "50元", and "data" to the bare number that becomes selectedCardAmount.
                String[] cardValues = new String[]{"10", "20", "30", "50", "100", "300", "500"};
                LayoutInflater inflater = LayoutInflater.from(WMPayActivity.this);
                View dialogView = inflater.inflate(ResourceUtil.getLayoutId(WMPayActivity.this, "wm_dialog_list"), null);
                ListView list = (ListView) dialogView.findViewById(ResourceUtil.getId(WMPayActivity.this, "list_view"));
                List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();

                // A fresh map is created after each add. Reusing one map would leave all seven
                // rows pointing at the same object, showing the last value "500".
                for (int i = 0; i < 7; i++) {
                    map.put("cardval", cardValues[i] + "元");
                    map.put("data", cardValues[i]);
                    listdata.add(map);
                    map = new HashMap<String, String>();
                }

                final SimpleAdapter cardValueAdapter = new SimpleAdapter(WMPayActivity.this,
                        listdata,
                        ResourceUtil.getLayoutId(WMPayActivity.this, "wm_dialog_list_item"),
                        new String[]{"cardval"},
                        new int[]{ResourceUtil.getId(WMPayActivity.this, "textview")});

                list.setAdapter(cardValueAdapter);
                // The dialog is not cancelable, so it closes only when a value is tapped.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WMPayActivity.this, ResourceUtil.getStyleId(WMPayActivity.this, "WMListDialogStyle")));
                builder.setView(dialogView);
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> mMap = (Map<String, String>) cardValueAdapter.getItem(position);
                        // After a pick, the button shows the formatted card value text, as at the
                        // start.
                        cardMoneyButton.setText(String.format(getResources().getString(ResourceUtil.getStringId(WMPayActivity.this, "wmPaySFTCardVal")), mMap.get("data")));
                        // Stored as the bare number, for example "50", which payByCard later
                        // receives as the amount.
                        WMPayActivity.this.selectedCardAmount = mMap.get("data");
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });


        ((PayPresenter)WMPayActivity.this.presenter).updatePayChannel(PayCenter.PayChannel.sftcard);


        // Confirm checks the trimmed card number first, then the password; the first blank one
        // gets a toast and nothing is sent. Only when both are filled does payByCard run, with the
        // picked face value. Cancel dismisses the popup, which also restores the window alpha
        // through the dismiss listener.
        View.OnClickListener okAndCancelOnClickListener = new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_ok")) {


                    String cardNo = cardNoEditText.getText().toString().trim();
                    String cardPWD = cardPWDEditText.getText().toString().trim();

                    if (PlatformUtils.isBlank(cardNo)) {
                        PlatformUtils.showToast("充值卡号不能为空");

                    } else if (PlatformUtils.isBlank(cardPWD)) {
                        PlatformUtils.showToast("充值卡密码不能为空");

                    } else {
                        ((PayPresenter) WMPayActivity.this.presenter).payByCard(WMPayActivity.this, cardNo, cardPWD, WMPayActivity.this.selectedCardAmount);
                    }

                } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_cancel")) {
                    popupWindow.dismiss();
                }

            }
        };

        Button okButton = (Button) popupWindowLayout.findViewById(ResourceUtil.getId(this, "btn_ok"));
        okButton.setOnClickListener(okAndCancelOnClickListener);
        ImageView cancelButton = (ImageView) popupWindowLayout.findViewById(ResourceUtil.getId(this, "btn_cancel"));
        cancelButton.setOnClickListener(okAndCancelOnClickListener);
    }

    /**
     * Uses the same full-window, dimmed popup setup as showCardInput, but shows the user's balance
     * and the order amount. Confirm calls pay with false instead of using the card flow.
     */
    @Override
    public final void showWumingbConfirm() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5F;
        LayoutInflater inflater = LayoutInflater.from(this);
        final View popupWindowLayout = inflater.inflate(ResourceUtil.getLayoutId(this, "wm_pay_view_wumingb"), null);
        this.popupWindow = new PopupWindow(popupWindowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setFocusable(true);
        this.popupWindow.showAtLocation(popupWindowLayout, Gravity.CENTER, 0, 0);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                layoutParams.alpha = 1.0F;
                WMPayActivity.this.getWindow().setAttributes(layoutParams);
            }
        });
        this.getWindow().setAttributes(layoutParams);
        this.popupWindow.setAnimationStyle(ResourceUtil.getStyleId(this, "PopupAnimation"));
        this.popupWindow.update();
        final TextView txtview_money = (TextView) popupWindowLayout.findViewById(ResourceUtil.getId(this, "txtview_money"));
        final TextView txtview_amount = (TextView) popupWindowLayout.findViewById(ResourceUtil.getId(this, "txtview_amount"));
        String userMoney = this.getResources().getString(ResourceUtil.getStringId(this, "wmPayWMUserMoney"));
        // The balance shows a placeholder until requestPayParams reports back through
        // onPayParamsLoaded or onPayParamsFailed, with this same TextView as the target.
        userMoney = String.format(userMoney, new Object[]{"loading..."});
        txtview_money.setText(userMoney);
        userMoney = this.getResources().getString(ResourceUtil.getStringId(this, "wmPayWMConsume"));
        // The consume line shows the order amount taken from getPayInfo, independent of the
        // balance request.
        userMoney = String.format(userMoney, new Object[]{"" + ((PayPresenter) this.presenter).getPayInfo().getAmount()});
        txtview_amount.setText(userMoney);
        WMLog.error("moneystart");
        ((PayPresenter) this.presenter).requestPayParams(txtview_money);

        // Exceptions from pay are only printed and the popup stays open. Cancel dismisses it, and
        // the dismiss listener restores the window alpha.
        View.OnClickListener okAndCancelOnClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_ok")) {
                    try {
                        ((PayPresenter) WMPayActivity.this.presenter).pay(WMPayActivity.this, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == ResourceUtil.getId(WMPayActivity.this, "btn_cancel")) {
                    WMPayActivity.this.popupWindow.dismiss();
                }

            }
        };
        Button okButton = (Button) popupWindowLayout.findViewById(ResourceUtil.getId(this, "btn_ok"));
        okButton.setOnClickListener(okAndCancelOnClickListener);
        ImageView cancelButton = (ImageView) popupWindowLayout.findViewById(ResourceUtil.getId(this, "btn_cancel"));
        cancelButton.setOnClickListener(okAndCancelOnClickListener);
    }

    /**
     * Both balance callbacks cast the given view to TextView, so they rely on receiving the
     * TextView that showWumingbConfirm passed to requestPayParams.
     */
    @Override
    public final void onPayParamsFailed(View v) {
        TextView money_show_text = (TextView) v;
        money_show_text.setText("加载失败，请稍后重试");
    }

    @Override
    public final void onPayParamsLoaded(View v, String money) {
        // Example: money "120" is formatted into wmPayWMUserMoney, replacing the "loading..."
        // placeholder in the same view.
        TextView money_show_text = (TextView) v;
        String userMoney = this.getResources().getString(ResourceUtil.getStringId(this, "wmPayWMUserMoney"));
        userMoney = String.format(userMoney, money);
        money_show_text.setText(userMoney);
    }

    @Override
    public final void showCertifyDialog() {
        // Opens the certification screen with extra src=1. This activity is not finished, so it is
        // shown again when that screen closes.
        Intent certIntent = new Intent(this, WMCertActivity.class);
        certIntent.putExtra("src", 1);
        this.startActivity(certIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the chosen channel is saved across recreation, such as a rotation. PayChannel is
        // stored as a Serializable under "mPayChannel".
        outState.putSerializable("mPayChannel", ((PayPresenter)this.presenter).getPayChannel());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getInt("orientation");
        // Runs after onCreate has rebuilt the screen and preselected a default, so the saved
        // channel overrides that default in the presenter and on the buttons. A channel value with
        // no branch below is still passed to the presenter but leaves the highlight from onCreate.
        PayCenter.PayChannel mPayChannel = (PayCenter.PayChannel) savedInstanceState.getSerializable("mPayChannel");
        ((PayPresenter)this.presenter).updatePayChannel(mPayChannel);
        if (PayCenter.PayChannel.alipay == mPayChannel) {
            highlightChannel(ResourceUtil.getId(this, "wmpbtn_alipay"), ResourceUtil.getId(this, "wmpbtn_alipay_portrait"));
        } else if (PayCenter.PayChannel.weixin == mPayChannel) {
            highlightChannel(ResourceUtil.getId(this, "wmpbtn_weixinpay"), ResourceUtil.getId(this, "wmpbtn_weixinpay_portrait"));
        } else if (PayCenter.PayChannel.unionpay == mPayChannel) {
            highlightChannel(ResourceUtil.getId(this, "wmpbtn_unionpay"), ResourceUtil.getId(this, "wmpbtn_unionpay_portrait"));
        } else if (PayCenter.PayChannel.sftcard == mPayChannel) {
            highlightChannel(ResourceUtil.getId(this, "wmpbtn_sftcard"), ResourceUtil.getId(this, "wmpbtn_sftcard_portrait"));
        } else if (PayCenter.PayChannel.wumingb == mPayChannel) {
            highlightChannel(ResourceUtil.getId(this, "wmpbtn_nortavo"), ResourceUtil.getId(this, "wmpbtn_nortavo_portrait"));
        } else if (PayCenter.PayChannel.sftweixin == mPayChannel) {
            highlightChannel(ResourceUtil.getId(this, "wmpbtn_sftweixinpay"), ResourceUtil.getId(this, "wmpbtn_sftweixinpay_portrait"));
        } else if (PayCenter.PayChannel.weixinwap == mPayChannel) {
            highlightChannel(ResourceUtil.getId(this, "wmpbtn_weixinwappay"), ResourceUtil.getId(this, "wmpbtn_weixinwappay_portrait"));
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back (repeat count 0) opens the abandon dialog, so holding the
        // key does not open it again. Both paths return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.showAbandonDialog();

            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the presenter after the base class has seen it.
        super.onActivityResult(requestCode, resultCode, data);
        ((PayPresenter)this.presenter).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing is dismissed so its window is not left attached to a destroyed
        // activity.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

    }

    @Override
    public final void showRedPacketOption(boolean canUse, boolean isUse) {

        // canUse shows the red-packet row, and with isUse also both amount texts; if isUse is
        // false those texts keep their current visibility. canUse false hides the row and both
        // texts.
        if (canUse) {
            WMPayActivity.this.redpacketLayout.setVisibility(View.VISIBLE);

            if (isUse) {
                WMPayActivity.this.redLineText.setVisibility(View.VISIBLE);
                WMPayActivity.this.realAmountText.setVisibility(View.VISIBLE);
            }

        } else {
            WMPayActivity.this.redpacketLayout.setVisibility(View.GONE);
            WMPayActivity.this.redLineText.setVisibility(View.GONE);
            WMPayActivity.this.realAmountText.setVisibility(View.GONE);

        }
    }

    private int dipToPx(float dip) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 15 dip at density 1.5 is 22.5,
        // plus 0.5 gives 23.0, so the result is 23 rather than 22.
        return (int) (dip * density + 0.5f);
    }

}

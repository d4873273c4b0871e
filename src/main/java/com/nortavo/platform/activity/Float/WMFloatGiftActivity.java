/*
 * Gift center page listing the gifts held by GiftPresenter. onCreate sets the layout and title and
 * asks the presenter to load; refresh posts to a main-thread handler that builds a new adapter
 * over the presenter's gift list. Each row's button logs a click and asks the presenter to claim
 * that gift by id. The FloatPanelListener callbacks report the outcome: showSuccess shows the gift
 * code in a dialog whose button copies it to the clipboard, showError shows a toast, and
 * hideLoading dismisses the dialog.
 */
package com.nortavo.platform.activity.Float;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.GiftModel;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.GiftPresenter;
import com.nortavo.platform.viewinterface.Float.FloatPanelListener;

import java.util.List;

/**
 * 礼包中心界面
 */
public class WMFloatGiftActivity extends WMFloatBaseActivity implements FloatPanelListener {
    private ListView listView;

    private GiftListAdapter adapter;

    @Override
    protected final BasePresenter createPresenter() {
        return new GiftPresenter();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, which inflates it; this layout is used in both orientations,
        // and the rows pick an orientation-specific item layout.
        layoutName = "wm_activity_float_gift";
        super.onCreate(savedInstanceState);
        setTitle("礼包中心");

        listView = (ListView) findViewById(ResourceUtil.getId(this, "wm_gift_list"));
        ((GiftPresenter) presenter).loadGifts();
    }

    /**
     * Safe to call off the main thread, because the rebuild happens in the handler.
     */
    @Override
    public final void refresh() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public final void hideLoading() {
        PlatformUtils.dismissDialog(this);
    }

    @Override
    public final void showError(String msg) {
        PlatformUtils.showToast(msg);
    }

    /**
     * code is captured by the listener, so the value copied is the one shown in the dialog.
     */
    @Override
    public final void showSuccess(final String code) {
        DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The pressed button is only logged; every button copies the code and closes the
                // dialog.
                WMLog.debug("which=" + which);
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setText(code);
                PlatformUtils.showToast("复制成功");
                dialog.dismiss();
            }
        };

        PlatformUtils.showAlertDialogWithTitle(this, "礼包卡号", code,
                listen);
    }

    /**
     * Same pattern as the message center: each refresh swaps in a new adapter instead of notifying
     * the old one.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // Only what == 1 rebuilds the list.
            switch (message.what) {
                case 1:
                    adapter = new GiftListAdapter(WMFloatGiftActivity.this, ((GiftPresenter) presenter).getGifts());
                    listView.setAdapter(adapter);
                    break;
            }
            return false;
        }
    });

    public final class GiftListAdapter extends BaseAdapter {
        private List<GiftModel> gifts;
        private Context context;

        public GiftListAdapter(Context context, List<GiftModel> gifts) {
            this.gifts = gifts;
            this.context = context;
        }

        @Override
        public final int getCount() {
            return gifts.size();
        }

        @Override
        public final Object getItem(int position) {
            return getGiftAt(position);
        }

        private GiftModel getGiftAt(int position) {
            return gifts.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }


        /**
         * A new row view is inflated on every call. Its height is a quarter of the list's height
         * minus 2 in both orientations, so an 800-pixel-high list gives rows of 198.
         */
        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            if (SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Landscape) {
                view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "wm_gift_item"), null);
            } else {
                view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "wm_gift_item_portrait"), null);
            }
            view.setLayoutParams(new AbsListView.LayoutParams(listView.getWidth(), listView.getHeight() / 4 - 2));

            TextView titleTextView = (TextView) view.findViewById(ResourceUtil.getId(context, "wm_gift_title"));
            TextView contentTextView = (TextView) view.findViewById(ResourceUtil.getId(context, "wm_gift_content"));
            Button btn = (Button) view.findViewById(ResourceUtil.getId(context, "wm_gift_get"));

            final GiftModel giftModel = getGiftAt(position);

            // 设置标题,和内容
            String title = giftModel.getTitle();
            String content = giftModel.getContent();
            titleTextView.setText(title);
            // The listener captures this row's giftModel, so each button claims its own gift.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pageTracker was created by the base class under this page's layout name, so
                    // the click is counted against the gift page.
                    pageTracker.trackEvent("gift_get_click");

                    int giftId = giftModel.getId();

                    ((GiftPresenter) presenter).claimGift(giftId);
                }
            });
            contentTextView.setText(content);
            return view;
        }
    }
}

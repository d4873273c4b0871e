/*
 * A modal two-button dialog built from a layout found by name through ResourceUtil; the caller
 * sets the message and an OnCommitListener, then shows it. Either button dismisses the dialog
 * first and then calls cancel or commit on the listener, if one is set.
 */
package com.nortavo.platform.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nortavo.platform.common.ResourceUtil;

/**
 *
 * 封装的通用的弹出框
 *
 *
 */
public final class  ConfirmDialog extends Dialog implements View.OnClickListener  {
    // 取消按钮
    private TextView cancelButton;
    // 提交按钮
    private TextView okButton;
    private TextView messageView;
    private OnCommitListener commitListener;


    public  ConfirmDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "wm_style_LoadingprogressDialog"));

        // 设置主视图
        setContentView(View.inflate(context, ResourceUtil.getLayoutId(context, "wm_permissions_confirm_layout"), null));


        // 弹出框以外禁止自动消失
        setCanceledOnTouchOutside(false);

        // The views are looked up in the inflated layout, so each named id must exist there or the
        // setOnClickListener calls below fail during construction.
        cancelButton = (TextView) findViewById(ResourceUtil.getId(context, "tv_cancel_trl"));
        okButton = (TextView) findViewById(ResourceUtil.getId(context, "tv_ok_trl"));
        messageView = (TextView) findViewById(ResourceUtil.getId(context, "tv_message"));
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * 设置弹出框内容
     */
    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    // "取消,确认" 的监听
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are told apart by their view ids; a click from any other view does nothing.
        if (id == cancelButton.getId()) {
            dismiss();

            if (commitListener != null) {
                commitListener.cancel();
            }

        } else if (id == okButton.getId()) {
            dismiss();
            if (commitListener != null) {
                commitListener.commit();
            }

        }
    }

    /**
     * 设置取消与确认按钮回调
     *
     * @param listener
     *            回调接口
     */
    public void setCommitListener(OnCommitListener listener) {
        // A null listener is allowed; the buttons then only dismiss.
        this.commitListener = listener;
    }

    // 按钮回调接口
    public interface OnCommitListener {
        void commit();

        void cancel();

    }
}

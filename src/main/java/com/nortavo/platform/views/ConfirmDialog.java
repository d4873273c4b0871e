package com.nortavo.platform.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nortavo.platform.common.ResourceUtil;

/**
 * 确认对话框
 */
public final class ConfirmDialog extends Dialog implements
		View.OnClickListener {
	TextView titleView;
	TextView infoView;
	TextView okButton,cancelButton;
	Context mContext;
	ConfirmListener listener;
	
	public ConfirmDialog(Context context) {
		// Uses the same style as LoadingDialog.
		this(context, ResourceUtil.getStyleId(context,"wm_style_LoadingprogressDialog"));
	}
	
	private ConfirmDialog(Context context, int theme) {
		super(context, theme);
		View view = View.inflate(context, ResourceUtil.getLayoutId(context,"wm_dialog_comfirm"), null);
		setContentView(view);
		this.mContext = context;
		this.titleView = (TextView) findViewById(ResourceUtil.getId(context,"tv_message_popupwindow_title"));
		this.infoView = (TextView) findViewById(ResourceUtil.getId(context,"tv_message_popupwindow_info"));
		this.okButton = (TextView) findViewById(ResourceUtil.getId(context,"tv_message_popupwindow_ok"));
		this.cancelButton= (TextView) findViewById(ResourceUtil.getId(context,"tv_message_popupwindow_cancel"));
		
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		
		// Back and outside taps are disabled, so one of the two buttons is the only way out.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	public final void setInfo(String str) {
		if (str != null)
			this.infoView.setText(str);
	}
	
	public final void setTitle(String str) {
		if (str != null)
			this.titleView.setText(str);
	}
	
	public final void setConfirmText(String str) {
		// A null value keeps the layout's default button text.
		if (str != null)
			this.okButton.setText(str);
	}
	
	@Override
	public final void onClick(View v) {
		//v是按钮。两个按钮的id一个是取消一个是确定。
		//传给listener
		
		if (v.getId() == this.cancelButton.getId()) {
			// With a listener set, neither button dismisses the dialog; the listener has to do it.
			if (this.listener != null){
				this.listener.cancel();
			}else{
				dismiss();
			}
			
		}else {
			if (this.listener != null){
				this.listener.confirm();
			}else{
				dismiss();
			}
			
		}
	}
	
	public final void setListener(ConfirmListener listener){
		
		this.listener = listener;
	}
	
	public interface ConfirmListener{
		void confirm();
		
		void cancel();
	}
}

package com.nortavo.platform.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.listener.WMActionListener;

/**
 * 消息弹窗、警示界面
 */
public final class LoadingDialog extends Dialog implements
		View.OnClickListener {
	TextView titleView;
	TextView infoView;
	TextView okButton;
	Context mContext;
	WMActionListener listener;
	
	public LoadingDialog(Context context) {
		// All views are found by resource name at runtime, so renaming a layout or id in the
		// resources breaks this lookup.
		this(context, ResourceUtil.getStyleId(context,"wm_style_LoadingprogressDialog"));
	}
	
	private LoadingDialog(Context context, int theme) {
		super(context, theme);
		View view = View.inflate(context, ResourceUtil.getLayoutId(context,"wm_dialog_alert"), null);
		setContentView(view);
		this.mContext = context;
		this.titleView = (TextView) findViewById(ResourceUtil.getId(context,"tv_message_popupwindow_title"));
		this.infoView = (TextView) findViewById(ResourceUtil.getId(context,"tv_message_popupwindow_info"));
		this.okButton = (TextView) findViewById(ResourceUtil.getId(context,"tv_message_popupwindow_ok"));
		
		// The view ids come from the inflated layout; if an id is missing, findViewById returns
		// null and this line throws.
		this.okButton.setOnClickListener(this);
		
		// The dialog can only be closed through the button, neither by back nor by an outside tap.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	public final void setInfo(String str) {
		// A null value keeps the text already shown instead of clearing it.
		if (str != null)
			this.infoView.setText(str);
	}
	
	public final void setTitle(String str) {
		if (str != null)
			this.titleView.setText(str);
	}
	
	@Override
	public final void onClick(View v) {
		//传给listener，没有listener时直接关闭
		if (this.listener != null){
			this.listener.onAction();
		}else{
			dismiss();
		}
		
	}
	
	public final void setListener(WMActionListener listener){
		
		this.listener = listener;
	}
}

package com.nortavo.platform.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.nortavo.platform.common.ResourceUtil;

/**
 * Progress dialog that can be closed with back but not by an outside tap.
 */
public final class ProgressDialog extends Dialog {
	private TextView messageView;
	
	public ProgressDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context,"wm_style_LoadingprogressDialog"));
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,"wm_dialog_progress"));
		setCanceledOnTouchOutside(false);
		this.messageView =  (TextView) findViewById(ResourceUtil.getId(context,"dialog_msg"));
	}

	public final void setMessage(String msg) {
		if (msg != null){
			this.messageView.setText(msg);
		}
	}
}

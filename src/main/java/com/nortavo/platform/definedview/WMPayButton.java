/*
 * Shows one payment channel as a selectable row. The two-argument constructor inflates a layout,
 * looked up by name through ResourceUtil, into this LinearLayout and caches the icon, title, hint
 * and selection-mark views. Callers fill the row with setImageResource and setText and toggle it
 * with setSelected, which keeps a boolean flag in step with the visibility of the mark;
 * getSelected reads that flag back.
 */
package com.nortavo.platform.definedview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.common.ResourceUtil;

/**
 * 支付方式的布局控件
 */
public class WMPayButton extends LinearLayout {

    private ImageView selectImageView = null;       //选中状态的Image

    private ImageView mImageView = null;
    private TextView mTextView = null;
    /**
     * Public so callers can set the hint text directly; no method here touches it.
     */
    public TextView mTextViewHint = null;

    private boolean mIsSelected = false;

    /**
     * Inflates nothing, so every view field stays null and each setter below would throw
     * NullPointerException; only the attribute-set constructor builds a usable row.
     */
    public WMPayButton(Context context) {
        super(context);
    }

    public WMPayButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this view, which is what lets
        // the findViewById calls below find them.
        inflater.inflate(ResourceUtil.getLayoutId(context,"wm_channel_item"), this);

        this.selectImageView = (ImageView) this.findViewById(ResourceUtil
                .getId(context,"mb_selected"));

        this.mImageView = (ImageView) this.findViewById(ResourceUtil.getId(
                context, "wm_money_payway_image"));
        this.mTextView = (TextView) this.findViewById(ResourceUtil.getId(
                context, "wm_money_payway_text"));

        this.mTextViewHint = (TextView) this.findViewById(ResourceUtil.getId(
                context, "wm_money_payway_hint"));
    }

    /**
     * 支付通道的图片Title
     * @param id
     */
    public void setImageResource( int id ){
        this.mImageView.setImageResource(id);
    }

    /**
     * 支付通道的Title
     * @param text
     */
    public void setText( String text ){
        this.mTextView.setText(text);
    }

    /**
     * Does not call super, so the View's own selected state and drawable state stay as they were;
     * only mIsSelected and the mark's visibility change.
     */
    @Override
    public void setSelected( boolean selected ) {
        this.mIsSelected = selected;
        if( this.mIsSelected ){
            this.selectImageView.setVisibility(VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so the mark gives up its space in the layout while
            // deselected.
            this.selectImageView.setVisibility(GONE);
        }
    }

    /**
     * 是否被选中
     * @return
     */
    public boolean getSelected() {
        // Returns the flag kept by setSelected, not View.isSelected, which this class never
        // updates.
        return mIsSelected;
    }

}

/*
 * Shows the floating panel's home screen: a user summary (name, coin balance, VIP level, avatar,
 * and in landscape a red-packet balance) above a grid of menu entries, plus shortcuts to paying,
 * signing in, the red-packet page and an auto-login switch. onCreate picks a portrait or landscape
 * layout from SdkContext.direction, binds the views for that orientation and wires the click
 * handlers, and onResume asks the NewsPresenter to reload the menu and user info. The
 * FloatStateListener callbacks refresh and refreshUserInfo post messages 1 and 2 to a Handler.
 * That Handler either rebuilds the grid adapter from presenter.menuItems or copies
 * SdkContext.userInfo into the views. The floating ball is hidden when this window attaches and
 * shown again when the page is left by the back key or goBack.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.BitmapUtils;
import com.nortavo.platform.common.ImageLoaderHelper;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.ServerConfig;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.ActivityItem;
import com.nortavo.platform.model.WMSharedPrefs;
import com.nortavo.platform.model.WMUserInfo;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.NewsPresenter;
import com.nortavo.platform.viewinterface.Float.FloatStateListener;

import java.util.List;

public class WMFloatMainActivity extends WMFloatBaseActivity implements FloatStateListener {
    private ProgressBar vipProgress;
    private TextView vipNextLevelView;
    private TextView vipLevelView;
    private TextView moneyView;
    private TextView redPacketMoneyView;
    private TextView vipView;
    private TextView usernameView;
    private Button payButton;
    private TextView signButton;
    private ImageView hasNewImage;
    private TextView autoLoginTextView;
    ImageView faceImage;
    Switch autoLoginSwitch;

    //首页model试图
    private GridView gridView;
    /**
     * Replaced by a new instance each time message 1 reaches the handler, so no adapter state
     * survives a menu reload.
     */
    private FloatModelAdapter modelAdapter;

    private int gridItemWidth;
    
    /**
     * Shared guard for the red-packet entries (grid item 999 and redPacketClickListener) and the
     * VIP icon. Once a red-packet page is opened the flag stays set until onResume clears it, so
     * repeated taps do not stack extra pages.
     */
    Boolean clickLocked = false;
    

    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The landscape layout is the default and is replaced by the portrait layout when
        // SdkContext reports portrait. The name is chosen before super.onCreate, and every
        // findViewById below runs after that call.
        layoutName = "wm_activity_floatpanel_new";

        if(SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait)
            layoutName = "wm_activity_floatpanel_portrait";

        super.onCreate(savedInstanceState);

        gridView = (GridView) findViewById(ResourceUtil.getId(this, "wm_info_blocklist"));
        usernameView = (TextView) findViewById(ResourceUtil.getId(this, "wm_info_username"));
        moneyView = (TextView) findViewById(ResourceUtil.getId(this, "wm_info_money"));
        payButton = (Button) findViewById(ResourceUtil.getId(this, "wm_info_pay_button"));
        signButton = (TextView) findViewById(ResourceUtil.getId(this, "wm_info_sign_button"));
        hasNewImage = (ImageView) findViewById(ResourceUtil.getId(this, "wm_info_block_image_hasnew"));
        faceImage = (ImageView) findViewById(ResourceUtil.getId(this, "wm_info_face"));
        autoLoginSwitch = (Switch) findViewById(ResourceUtil.getId(this, "wm_autologin_ckbox"));
        autoLoginTextView = (TextView) findViewById(ResourceUtil.getId(this, "wm_autologin_txt"));
        ImageView redpacketImageView = (ImageView) findViewById(ResourceUtil.getId(this, "wm_info_redpacket"));
        vipView = (TextView) findViewById(ResourceUtil.getId(this, "wm_info_vip"));

        // Shows the presenter's stored name at once; message 2 later overwrites it with
        // userInfo.getUsername().
        usernameView.setText(NewsPresenter.getUserName());

        // Only the portrait layout's VIP progress views, or only the landscape layout's red-packet
        // balance and sign background, are looked up. Each of these fields stays null in the other
        // orientation, and message 2 checks the same direction before touching them.
        if(SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait){
            
            vipProgress = (ProgressBar) findViewById(ResourceUtil.getId(this, "wm_info_vip_progress"));
            vipLevelView = (TextView) findViewById(ResourceUtil.getId(this, "wm_info_vip_level"));
            vipNextLevelView = (TextView) findViewById(ResourceUtil.getId(this, "wm_info_vip_next_level"));
        }else{
            redPacketMoneyView = (TextView) findViewById(ResourceUtil.getId(this, "wm_info_redpacket_money"));
            ImageView signView = (ImageView) findViewById(ResourceUtil.getId(this, "wm_info_sign_button_bg"));
            
            signView.setOnClickListener(signClickListener);
            redPacketMoneyView.setOnClickListener(redPacketClickListener);
            redpacketImageView.setOnClickListener(redPacketClickListener);
        }

        gridItemWidth = gridView.getWidth();
        // A transparent selector removes the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The position indexes presenter.menuItems directly, which lines up with the grid because
        // message 1 builds the adapter over that same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击事件

                ActivityItem model = ((NewsPresenter) presenter).menuItems.get(position);
                
                //红包内嵌H5
                if(model.getId()==999){
                	// Item id 999 opens the red-packet web page with the same extras and the same
                	// lock as redPacketClickListener, instead of loading a class.
                	if(!clickLocked){
                        clickLocked = true;
                        pageTracker.trackEvent("main_redpacket_click");
                        Intent intent = new Intent(WMFloatMainActivity.this, WMFloatWebViewNewActivity.class);
                        intent.putExtra("url", ServerConfig.userRedpacketUrl);
                        intent.putExtra("ext_url", ServerConfig.userRedpacketInfoUrl);
                        intent.putExtra("title", "红包使用规则");
                        startActivity(intent);
                    }
                }else{
	                // Any other item names an Activity class to start; an empty name makes the tap
	                // do nothing.
	                WMLog.error(model.getActivityName());
	                
	                //空字符串不响应
	                if(!"".equals(model.getActivityName())){
	                    Intent intent = new Intent();
	                    
	                    // If the class cannot be loaded, nothing is started.
	                    try{
	                        // The target is loaded by reflection from the menu data. A class that
	                        // fails to load is printed and the method returns, so neither the
	                        // tracking event nor the launch happens.
	                        Class<?> cls = Class.forName(model.getActivityName());
	                        intent.setClass(WMFloatMainActivity.this, cls);
	                    }catch (Exception e) {
	                        e.printStackTrace();
	                        return;
	                    }

	                    // The url and title extras are added only when the item has a path; items
	                    // without one start with no extras.
	                    if(model.getPath()!=null){
	                    	intent.putExtra("url", model.getPath());
	                        intent.putExtra("title", model.getName());
	                    }


	                    
	                    // The event name embeds the item id, e.g. id 5 gives "model_5_click". Item
	                    // id 1 also has its news marked read before the launch.
	                    pageTracker.trackEvent("model_"+model.getId()+"_click");
	                    if(model.getId()==1)
	                        ((NewsPresenter) presenter).markNewsRead();


	                    startActivity(intent);
	                }
	            }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageTracker.trackEvent("main_pay_click");

                Intent intent = new Intent(WMFloatMainActivity.this, WMFloatMoneyActivity.class);
                startActivity(intent);
            }
        });

        // In landscape the sign background image routes to this same listener.
        signButton.setOnClickListener(signClickListener);
        
        //自动登录
        autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The switch writes the saved auto-login flag and SdkContext.autoLogin together
                // so they stay in agreement.
                if(isChecked){
                    WMSharedPrefs.saveAutoLogin(WMFloatMainActivity.this,"1");
                    SdkContext.getInstance().autoLogin = true;
                }else{
                    WMSharedPrefs.saveAutoLogin(WMFloatMainActivity.this,"0");
                    SdkContext.getInstance().autoLogin = false;
                }
            }
        });

        // This runs after the listener is attached. If the stored flag differs from the switch's
        // current state, the listener fires and writes that value back to the saved preference.
        autoLoginSwitch.setChecked(SdkContext.getInstance().autoLogin);

        //点击VIP小图标
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The VIP icon sets and clears clickLocked within the same call, so after
            	// startActivity returns it leaves the lock free. It only does nothing while a
            	// red-packet page holds the lock.
            	if(!clickLocked){
	            	 clickLocked = true;
	            	 pageTracker.trackEvent("main_vipicon_click");
			         Intent intent = new Intent(WMFloatMainActivity.this,WMFloatWebViewNewActivity.class);
			         intent.putExtra("url", ServerConfig.userVipUrl);
			         intent.putExtra("title", "星辰VIP特权");
			         
			         startActivity(intent);
			         
			         clickLocked = false;
            	}
            }
        });


        // Tapping the label toggles the switch through performClick, which goes through the same
        // checked-change listener that saves the flag.
        autoLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLoginSwitch.performClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Releases the red-packet lock when this page returns to the front, so those entries can
        // be opened again.
        this.clickLocked = false;

        //每次激活Activity的时候刷新判断用户是否有未读消息
        ((NewsPresenter) presenter).loadMenu();
        ((NewsPresenter) presenter).loadUserInfo();
        // Re-reads the presenter's name at once; reloaded data reaches the other views only when
        // message 2 arrives.
        usernameView.setText(NewsPresenter.getUserName());
    }

    @Override
    protected BasePresenter createPresenter() {
        return new NewsPresenter();
    }
    
    /**
     * Shared by the landscape red-packet balance text and icon. It takes the lock and leaves it
     * set until onResume.
     */
    View.OnClickListener redPacketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!clickLocked){
                clickLocked = true;
                pageTracker.trackEvent("main_redpacket_click");
                Intent intent = new Intent(WMFloatMainActivity.this, WMFloatWebViewNewActivity.class);
                intent.putExtra("url", ServerConfig.userRedpacketUrl);
                intent.putExtra("ext_url", ServerConfig.userRedpacketInfoUrl);
                intent.putExtra("title", "红包使用规则");
                startActivity(intent);
            }
        }
    };

    /**
     * Opens the sign-in web page with an empty ext_url. It is used by the sign button and, in
     * landscape, the sign background image. It takes no lock, so each tap starts a page.
     */
    View.OnClickListener signClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pageTracker.trackEvent("main_sign_click");

            Intent intent = new Intent(WMFloatMainActivity.this, WMFloatWebViewNewActivity.class);
            intent.putExtra("url", ServerConfig.userSignUrl);
            intent.putExtra("ext_url", "");
            intent.putExtra("title", "签到");

            startActivity(intent);
        }
    };

    //View刷新
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The Handler is built with the Looper of the thread that creates the activity.
            // refresh and refreshUserInfo therefore only post a message, and the view work runs on
            // that thread.
            switch (message.what){
                //刷新首页model
                case 1:
                	// The new adapter wraps the presenter's menuItems list itself, so each message
                	// 1 redraws the grid from whatever that list holds at that moment.
                	modelAdapter = new FloatModelAdapter(WMFloatMainActivity.this, ((NewsPresenter) presenter).menuItems);
                    gridView.setAdapter(modelAdapter);
                    break;

                case 2:
                    WMUserInfo userInfo = SdkContext.getInstance().userInfo;
                    usernameView.setText(userInfo.getUsername());
                    moneyView.setText("M币余额：" + userInfo.getMoney());
                    
                    if(SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait){
                        vipNextLevelView.setText("V" + userInfo.getVipNextLevel());
                        // getVipProgress must be an integer string, because Integer.parseInt
                        // throws on anything else.
                        vipProgress.setProgress( Integer.parseInt(userInfo.getVipProgress()));
                        vipLevelView.setText("V" + userInfo.getVipLevel());

                        vipView.setText("VIP"+userInfo.getVipLevel());
                    }else{
                        vipView.setText("V"+userInfo.getVipLevel());
                        redPacketMoneyView.setText("红包余额：" + userInfo.getRedpacketValue()); 
                    }

                    // Both outcomes end in a 100x100 bitmap with 10-pixel rounded corners. On
                    // failure, the bundled wm_info_face drawable is drawn in place of the remote
                    // avatar.
                    ImageLoaderHelper.display(userInfo.getFace(), faceImage, WMFloatMainActivity.this, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            Drawable myFaceImg = getResources().getDrawable(ResourceUtil.getDrawableId(WMFloatMainActivity.this,"wm_info_face"));
                            int w = myFaceImg.getIntrinsicWidth();
                            int h = myFaceImg.getIntrinsicHeight();
                            // The drawable keeps an alpha channel only when it is not opaque;
                            // opaque images use the smaller RGB_565 format.
                            Bitmap.Config config = myFaceImg.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
                            Canvas canvas = new Canvas(bitmap);
                            myFaceImg.setBounds(0,0,w,h);
                            myFaceImg.draw(canvas);

                            Bitmap scaledBitmap = BitmapUtils.zoomImage(bitmap,100,100);
                            Bitmap roundBitmap = BitmapUtils.toRoundCorner(scaledBitmap, 10f);

                            faceImage.setImageBitmap(roundBitmap);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            Bitmap scaledBitmap = BitmapUtils.zoomImage(bitmap,100,100);
                            Bitmap roundBitmap = BitmapUtils.toRoundCorner(scaledBitmap, 10f);

                            faceImage.setImageBitmap(roundBitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                    // The pay button is shown only when getShowPay is true, and the NEW mark only
                    // while getSign() is 0.
                    if(userInfo.getShowPay())
                        payButton.setVisibility(View.VISIBLE);
                    else
                        payButton.setVisibility(View.GONE);

                    if(userInfo.getSign() == 0)
                        hasNewImage.setVisibility(View.VISIBLE);
                    else
                        hasNewImage.setVisibility(View.GONE);

                    break;
            }
            return false;
        }
    });

    /**
     * Grid adapter over the menu list. Every cell is inflated anew and sized from the current
     * display, and position doubles as the item id.
     */
    public final class FloatModelAdapter extends BaseAdapter {

        private Context mContext;
        private List<ActivityItem> models;

        public FloatModelAdapter(Context context, List<ActivityItem> wmFloatModelList) {
            this.mContext = context;
            this.models = wmFloatModelList;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int i) {
            return models.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
        	
            // The recycled view is ignored, and each call inflates a fresh cell for the current
            // orientation.
            Display display = getWindowManager().getDefaultDisplay();

            if(SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait){
                view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "wm_info_grid_item_portrait"), null);
                // A portrait cell is 20% of 90% of the display width by 18% of 85% of its height.
                // For example, a 1080x1920 display gives gvw 972 and gvh 1632, so the cell is
                // 194x293.
                int gvh = (int) (display.getHeight() * 0.85);
                int gvw = (int) (display.getWidth() * 0.9);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) (gvw*0.2),(int)(gvh*0.18));
                view.setLayoutParams(lp);
                
            }else{
                view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "wm_info_grid_item"), null);
            	    
                // A landscape cell is a sixth of 80% of the width by a quarter of 80% of the
                // height. For example, 1920x1080 gives gvw 1536 and gvh 864, so the cell is
                // 256x216.
                int gvh = (int) (display.getHeight() * 0.8);
            	int gvw = (int) (display.getWidth() * 0.8);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(gvw / 6, gvh / 4);
                view.setLayoutParams(lp);
            }
            
            ImageView blockImage = (ImageView) view.findViewById(ResourceUtil.getId(mContext, "wm_info_block_image"));
            ImageView blockImageHasNew = (ImageView) view.findViewById(ResourceUtil.getId(mContext, "wm_info_block_image_hasnew"));
            TextView blockText = (TextView) view.findViewById(ResourceUtil.getId(mContext, "wm_info_block_text"));

            ActivityItem model = models.get(index);

            String title = model.getName();
            String imgUrl = model.getImageUrl();
            int cnt = model.getNewCount(); //未读消息数量
            // The icon loads with no listener, so no scaling or fallback is applied to it.
            ImageLoaderHelper.display(imgUrl, blockImage, mContext, null);

            blockText.setText(title);

            //cnt如果超过0则显示NEW图标
            if(cnt > 0)
                blockImageHasNew.setVisibility(View.VISIBLE);
            else
                blockImageHasNew.setVisibility(View.GONE);

            return view;
        }

    }

    //刷新消息model
    @Override
    public void refresh() {
        // Posts message 1 rather than touching the grid here, so the caller's thread does not
        // matter.
        handler.sendEmptyMessage(1);
    }

    //更新用户信息
    @Override
    public void refreshUserInfo() {
        handler.sendEmptyMessage(2);
    }


    /**
     * 进入该页面自动隐藏浮球
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The floating ball stays hidden while this page is on screen.
        WMPlatform.getInstance().hideFloatPanel();
    }


    /**
     * 退出该页面自动显示浮球
     */
    @Override
    protected void goBack() {
        // The floating ball is restored before the base class leaves the page.
        WMPlatform.getInstance().showFloatPanel();

        super.goBack();
    }

    /**
     * 退出该页面自动显示浮球
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Repeats from a held key are ignored, and every other key returns false without passing
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A back press restores the floating ball and finishes directly, without going through
            // goBack.
            WMPlatform.getInstance().showFloatPanel();
        
            finish();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

}

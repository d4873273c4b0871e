/*
 * Runs the recharge screen: one grid offers amounts from the presenter's amountOptions, and its
 * last cell is an editable custom amount. A second grid offers pay channels built by
 * PayChannelPresenter.buildPayChannels. Both grids post their first selection so it runs after the
 * cells are laid out. The selections are held in selectedAmountIndex and selectedPayChannel, and
 * the text watcher writes a typed amount into the last slot of amountOptions. The pay button
 * checks those selections and fills a WMPayInfo. It then hands the payment to PayCenter with
 * payListener, and onActivityResult passes results back to PayCenter with that same listener.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.PlatformUtils;
import com.nortavo.platform.common.ResourceUtil;
import com.nortavo.platform.common.SdkContext;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.pay.center.PayCenter;
import com.nortavo.platform.presenter.BasePresenter;
import com.nortavo.platform.presenter.Float.PayChannelPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WMFloatMoneyActivity extends WMFloatBaseActivity{

	private TextView payButton;
	TextView realMoneyText;
	TextView totalMoneyText;

	private AmountAdapter amountAdapter;
	GridView amountGrid;
	GridView payWayGrid;
	PayCenter.PayChannel selectedPayChannel = PayCenter.PayChannel.none;
	private WMPayInfo payInfo = new WMPayInfo();

	/**
	 * Lower bound, in whole units, checked by the pay button; the custom placeholder counts as 0
	 * and therefore always fails it.
	 */
	private int minAmount = 10;
	int selectedAmountIndex = -1;
	int selectedWayIndex = 0;
	EditText customAmountInput = null;
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch ( msg.what )
			{
				// Does the same as the runnable onCreate posts: styles the first amount cell, then
				// records index 0.
				case 0x1:
				{
					selectAmount( 0 );
					selectedAmountIndex = 0;
				}
				break;
			}
			return false;
		}
	});

	private AdapterView.OnItemClickListener amountClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// selectAmount compares against the old selectedAmountIndex, so the index is only
			// recorded after it returns.
			selectAmount( position );
			selectedAmountIndex = position;
		}
	};

	private TextWatcher customAmountWatcher = new TextWatcher() {

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public final void afterTextChanged(Editable s) {
			// Clearing the field puts the placeholder back, so no typed value stays in amountOptions.
			// LengthFilter(5) plus number input keeps Integer.valueOf within int range.
			if ( "".equals( s.toString() ) )
			{
				((PayChannelPresenter)presenter).amountOptions[((PayChannelPresenter)presenter).amountOptions.length - 1] = "其他金额";
				return;
			}
			((PayChannelPresenter)presenter).amountOptions[((PayChannelPresenter)presenter).amountOptions.length - 1] = Integer.valueOf( s.toString() )
					.toString();
			selectAmount( ((PayChannelPresenter)presenter).amountOptions.length - 1 );
			if ( selectedAmountIndex != ((PayChannelPresenter)presenter).amountOptions.length - 1 )
			{
				selectedAmountIndex = ((PayChannelPresenter)presenter).amountOptions.length - 1;
			}
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			WMLog.error( "actionId=" + actionId );
			if ( actionId == EditorInfo.IME_ACTION_NEXT )
			{
				// The IME "next" action acts as a pay tap; payButton is passed so the id check
				// inside the listener matches.
				payClickListener.onClick( payButton );
				return true;
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener payWayClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectPayWay( position );
		}
	};

	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( v.getId() == ResourceUtil.getId( WMFloatMoneyActivity.this, "wm_money_paybtn" ) )
			{
				pageTracker.trackEvent("pay_click");

				if ( customAmountInput != null )
				{
					try
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow( customAmountInput.getWindowToken(), 0 );
					}
					catch ( Exception ex )
					{
						ex.printStackTrace();
					}
				}

				// Reads the typed or fixed amount from the shared options array; the placeholder
				// is mapped to "0" so the minimum check rejects it.
				String sNum = ((PayChannelPresenter)presenter).amountOptions[selectedAmountIndex];
				if ( sNum.equals( "其他金额" ) )
				{
					sNum = "0";
				}
				WMLog.error( "sNum=" + sNum );
				// Example: a custom 5 gives 5 < 10, so only the toast is shown and no payment
				// starts.
				if ( Integer.valueOf( sNum ) < minAmount )
				{
					PlatformUtils.showToast( "金额必须不小于" + minAmount + "元" );
					return;
				}
				else if ( selectedPayChannel == PayCenter.PayChannel.none )
				{
					PlatformUtils.showAlertDialog( WMFloatMoneyActivity.this, "请选择支付方式", null );
					return;
				}
				// The amount is sent in normalized integer form, and the same value appears in the
				// extend text.
				payInfo.setAmount( Integer.valueOf( sNum ).toString() );
				payInfo.setServerId( "0" );

				payInfo.setExtendInfo( "充值" + sNum + "个M币" );

				// The order id is the current millisecond time followed directly by the user id,
				// with no separator.
				String orderId = System.currentTimeMillis() + "" + SdkContext.getInstance().user.getUserId();
				WMLog.error( "fucking," + orderId );
				payInfo.setOrderId( orderId );
				// PayCenter reports the outcome to payListener, either directly or through
				// onActivityResult.
				PayCenter.getInstance().pay( WMFloatMoneyActivity.this, selectedPayChannel, payInfo, payListener, 0, false );
			}
		}
	};

	private WMPayListener payListener = new WMPayListener() {

		@Override
		public final void onPayFailed(WMError error) {
			PlatformUtils.showToast( error.message );
			pageTracker.trackEvent("pay_failed");
		}

		@Override
		public final void onPayCompleted() {
			PlatformUtils.showToast( "充值成功" );
			pageTracker.trackEvent("pay_success");

		}
	};

	// Highlights the amount cell at the given index and shows its value
	private void selectAmount(int index) {
		// Restyling all cells is skipped when the index equals the current selection, but the
		// money texts below are still refreshed.
		if ( index != selectedAmountIndex )
		{
			// Walks the grid's child views by adapter position, so the grid must already be laid
			// out; this is why onCreate posts the first call.
			for ( int i = 0; i < amountGrid.getCount(); i++ )
			{
				TextView tv = (TextView)amountGrid.getChildAt( i ).findViewById( ResourceUtil.getId( WMFloatMoneyActivity.this, "mb_nums" ) );
				LinearLayout layout = (LinearLayout)amountGrid.getChildAt( i ).findViewById( ResourceUtil.getId( WMFloatMoneyActivity.this, "mb_item" ) );
				if ( index == i )
				{
					layout.setBackgroundDrawable( getResources().getDrawable( ResourceUtil.getDrawableId( WMFloatMoneyActivity.this,"wm_money_item_selected_bg" ) ) );
					tv.setTextColor( getResources().getColor( ResourceUtil.getColorId( WMFloatMoneyActivity.this,"colorWhiteText" ) ) );
				}
				else
				{
					layout.setBackgroundDrawable( getResources().getDrawable( ResourceUtil.getDrawableId( WMFloatMoneyActivity.this,"wm_money_item_bg" ) ) );
					tv.setTextColor( getResources().getColor( ResourceUtil.getColorId( WMFloatMoneyActivity.this,"colorBlueFocus" ) ) );
				}
			}
		}
		// parseInt would throw on the placeholder; the watcher and the touch listener only pass
		// the last index once a number is stored there.
		int moneyReal = Integer.parseInt(((PayChannelPresenter)presenter).amountOptions[index]);
		int moneyTotal = Integer.parseInt(((PayChannelPresenter)presenter).amountOptions[index]);
		realMoneyText.setText(String.valueOf(moneyReal));
		totalMoneyText.setText(String.valueOf(moneyTotal));

		WMLog.error(String.valueOf(customAmountInput));
		// The keyboard is hidden only when a fixed amount is picked, so typing into the custom
		// cell keeps it open.
		if ( customAmountInput != null && index != ((PayChannelPresenter)presenter).amountOptions.length - 1 )
		{
			try
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( customAmountInput.getWindowToken(), 0 );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		pageTracker.trackEvent( "pay_money_click_"+moneyReal );
	}

	// Marks the pay way at the given index as selected
	private void selectPayWay(int index) {
		for ( int i = 0; i < payWayGrid.getCount(); i++ )
		{
			ImageView img = (ImageView)payWayGrid.getChildAt( i ).findViewById( ResourceUtil.getId( WMFloatMoneyActivity.this,"wm_money_payway_selected" ) );
			if ( index == i )
			{
				img.setVisibility( View.VISIBLE );
			}
			else
			{
				img.setVisibility( View.GONE );
			}
		}
		// The channel comes from the "key" entry of the clicked pay-way map, which must hold a
		// PayCenter.PayChannel.
		selectedPayChannel = (PayCenter.PayChannel) (payWayAdapter.getWay( index ).get( "key" ));
		selectedWayIndex = index;
	}

	@Override
	protected final BasePresenter createPresenter() {
		return new PayChannelPresenter();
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
		layoutName="wm_activity_float_money";
		if(SdkContext.getInstance().direction == WMPlatform.WMPlatformDirection.Portrait)
		{
			layoutName = "wm_activity_float_money_portrait";
		}
		super.onCreate( savedInstanceState );
		setTitle("充值M币");
		payButton = (TextView) findViewById(ResourceUtil.getId(this, "wm_money_paybtn") );
		payButton.setOnClickListener(payClickListener);
		realMoneyText = (TextView) findViewById(ResourceUtil.getId(this, "pay_real_money_txt") );
		totalMoneyText = (TextView) findViewById(ResourceUtil.getId(this, "pay_total_money_txt") );
		TextView txtQQ = (TextView) findViewById(ResourceUtil.getId(this, "wm_kefu_qq") );
		TextView txtWechat = (TextView) findViewById(ResourceUtil.getId(this, "wm_kefu_wechat") );
		txtQQ.setText("QQ客服:"+SdkContext.getInstance().userInfo.getKefuQQ());
		txtWechat.setText("微信客服:"+SdkContext.getInstance().userInfo.getKefuWechat());

		amountGrid = (GridView) findViewById( ResourceUtil.getId( this, "nums_gridview" ));
		((PayChannelPresenter)presenter).amountItems = new ArrayList<>();
		((PayChannelPresenter)presenter).loadAmountItems();

		// The adapter keeps the array reference it is given, so the watcher's writes to the last
		// slot show up in the grid and in selectAmount.
		amountAdapter = new AmountAdapter( ((PayChannelPresenter)presenter).amountOptions, WMFloatMoneyActivity.this );
		amountGrid.setAdapter( amountAdapter );
		amountGrid.setOnItemClickListener( amountClickListener );
		// Posting delays the first selection until the grid has created its child views, which
		// selectAmount reads.
		amountGrid.post( new Runnable() {

			@Override
			public final void run() {
				selectAmount( 0 );
				selectedAmountIndex = 0;
			}
		} );

		payWayGrid = (GridView) findViewById(ResourceUtil.getId(this, "ways_gridview") );

		List<Map<String, Object>> payItems = PayChannelPresenter.buildPayChannels(this);

		payWayAdapter = new PayWayAdapter( payItems, WMFloatMoneyActivity.this );
		payWayGrid.setAdapter( payWayAdapter );
		payWayGrid.setOnItemClickListener( payWayClickListener );
		// Same reason as the amount grid: selectPayWay needs laid-out children before it can
		// toggle the check images.
		payWayGrid.post( new Runnable() {
			@Override
			public final void run() {
				selectPayWay( 0 );
				selectedWayIndex = 0;
			}
		} );
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of the pay flow's external screens go to PayCenter, which reports to the same
		// payListener.
		PayCenter.getInstance().onActivityResult( requestCode, resultCode, data, payListener );
	}

	final class AmountAdapter extends BaseAdapter {

		private String[] amounts;
		private Context mContext;

		public AmountAdapter(String[] mData, Context mContext) {
			amounts = mData;
			this.mContext = mContext;
		}

		@Override
		public final int getCount() {
			return amounts.length;
		}

		@Override
		public final Object getItem(int position) {
			return amounts[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			// A new cell is inflated on every call and convertView is never reused.
			View v = LayoutInflater.from( mContext ).inflate( ResourceUtil.getLayoutId( mContext,"wm_money_item" ), parent, false );
			// Three columns by three rows: e.g. a 306x310 grid gives (300/3)x(300/3) = 100x100
			// cells.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams( (amountGrid
					.getWidth() - 6) / 3, (amountGrid.getHeight() - 10) / 3 );
			v.setLayoutParams( params );

			TextView titleTextView = (TextView) v
					.findViewById( ResourceUtil.getId( mContext ,"mb_nums") );

			EditText titleEditText = (EditText) v
					.findViewById( ResourceUtil.getId( mContext,"mb_input") );

			titleTextView.setText( amounts[position] );
			// The last position becomes the custom-amount cell; its EditText replaces the text
			// view and is stored in customAmountInput for keyboard hiding.
			if ( position == getCount() - 1 )
			{
				titleTextView.setVisibility( View.GONE );
				titleEditText.setVisibility( View.VISIBLE );
				customAmountInput = titleEditText;
				SpannableString ss = new SpannableString( "其他金额" );
				// The hint is drawn at 13, with the size in dip because the span's second argument
				// is true.
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan( 13, true );
				ss.setSpan( sizeSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

				customAmountInput.setHint( new SpannedString( ss ) );
				customAmountInput.setInputType( InputType.TYPE_CLASS_NUMBER );
				// Number-only input capped at five digits keeps the watcher's Integer.valueOf
				// within 99999.
				customAmountInput.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 5 ) } );
				customAmountInput.setVisibility( View.VISIBLE );
				customAmountInput.addTextChangedListener( customAmountWatcher );
				customAmountInput.setOnEditorActionListener( editorActionListener );
				customAmountInput.setOnTouchListener( new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// An empty field has nothing stored in the options array yet, so the touch
						// is ignored; returning false in both cases leaves normal focus handling
						// to the EditText.
						if ( "".equals( ((EditText) v).getText().toString() ) )
						{
							return false;
						}

						int index = ((PayChannelPresenter)presenter).amountOptions.length - 1;
						selectAmount( index );
						selectedAmountIndex = index;
						return false;
					}
				} );
			}
			else
			{
				titleTextView.setVisibility( View.VISIBLE );
				titleEditText.setVisibility( View.GONE );
			}

			return v;
		}
	}

	PayWayAdapter payWayAdapter;
	/**
	 * Each map entry must provide "image" as a resource Integer, a "title", a "selected" Boolean
	 * and a "key" PayChannel; getView and the click handlers cast these directly.
	 */
	final class PayWayAdapter extends BaseAdapter {
		private List<Map<String, Object>> ways;
		private Context mContext;

		public PayWayAdapter(List<Map<String, Object>> mData, Context mContext) {
			ways = mData;
			this.mContext = mContext;
		}

		@Override
		public final int getCount() {
			return ways.size();
		}

		@Override
		public final Object getItem(int position) {
			return getWay( position );
		}
		public final Map<String, Object> getWay(int i) {
			return ways.get( i );
		}
		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			int h;
			int w;
			AbsListView.LayoutParams params;
			Display display = WMFloatMoneyActivity.this.getWindowManager().getDefaultDisplay();
			View v;
			// Only portrait sizes cells from the display. For example, 1080x1920 gives w=972 and
			// h=1632, so each cell is 243x228.
			if ( SdkContext.getInstance().direction != WMPlatform.WMPlatformDirection.Portrait )
			{
				v = LayoutInflater.from( mContext ).inflate( ResourceUtil.getLayoutId( mContext,"wm_money_payway_item" ), parent, false );
			}
			else
			{
				h = (int)(display.getHeight() * 0.85);
				w = (int)(display.getWidth() * 0.9);
				params = new AbsListView.LayoutParams( (int)(w * 0.25), (int)(h * 0.14) );
				v = LayoutInflater.from( mContext ).inflate( ResourceUtil.getLayoutId( mContext,"wm_money_payway_item_portrait" ), parent, false );
				v.setLayoutParams( params );
			}

			ImageView img_icon = (ImageView) v.findViewById( ResourceUtil.getId( mContext, "wm_money_payway_image" ) );
			TextView tv_title = (TextView) v.findViewById( ResourceUtil.getId( mContext, "wm_money_payway_title" ) );
			ImageView img_selected = (ImageView) v.findViewById( ResourceUtil.getId( mContext, "wm_money_payway_selected" ) );
			final Map<String, Object> map = getWay( position );
			img_icon.setImageResource( (Integer) map.get( "image" ) );
			tv_title.setText( map.get( "title" ).toString() );
			if ( (Boolean)map.get( "selected" ) )
			{
				img_selected.setVisibility( View.VISIBLE );
			}
			else
			{
				img_selected.setVisibility( View.GONE );
			}

			// Tapping the check image rewrites every map's "selected" flag and rebuilds the cells;
			// it sets selectedPayChannel but leaves selectedWayIndex unchanged.
			img_selected.setOnClickListener( new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					int len = ways.size();
					for ( int i = 0; i < len; i++ )
					{
						if ( i == position )
						{
							getWay( i ).put( "selected", true );
						} else
						{
							getWay( i ).put( "selected", false );
						}
					}
					notifyDataSetChanged();
					selectedPayChannel = (PayCenter.PayChannel) map.get( "key" );
				}
			} );

			return v;
		}
	}
}

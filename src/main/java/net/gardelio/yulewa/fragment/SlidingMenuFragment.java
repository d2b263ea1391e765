/*
 * Builds the side menu's user header and entries and routes each entry tap to a screen. initData
 * fills the header from the application's stored user, registers this fragment as the click
 * listener, then posts API.UserRole. The reply is kept in userModel; initContentView uses it to
 * relabel entries, and onClick and toMyMoney use it to choose targets. A null token on the stored
 * user counts as logged out, and most entries then show a toast instead of opening. A nonzero
 * OkShow extra on the activity's intent makes the handler open the user's detail screen right
 * away.
 */
package net.gardelio.yulewa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.activity.FragActivity;
import net.gardelio.yulewa.activity.LoginActivity;
import net.gardelio.yulewa.activity.MyCouponActivity;
import net.gardelio.yulewa.activity.MyFriendsActivity;
import net.gardelio.yulewa.activity.MyOrderActivity;
import net.gardelio.yulewa.activity.MyShowerProfileActivity;
import net.gardelio.yulewa.activity.MyShowerReceivingActivity;
import net.gardelio.yulewa.activity.SettingsActivity;
import net.gardelio.yulewa.activity.ShowerDetailActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.fragment.act.MyActFragment;
import net.gardelio.yulewa.fragment.showerjoin.ShowerContractFragment;
import net.gardelio.yulewa.fragment.wine.MyWineFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.DensityUtil;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_slidingmenu)
public class SlidingMenuFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult when the merchant sign-up page is opened.
	 */
	private final int Request_isMerchant = 3;
	private final int Request_isSeller = 4;
	@ViewInject(R.id.user_head)
	private ImageView user_head;// 用户头像
	@ViewInject(R.id.user_name)
	private TextView user_name;// 用户名称
	@ViewInject(R.id.user_signture)
	private TextView user_signture;// 个人签名

	@ViewInject(R.id.rl_user_menu)
	private RelativeLayout rl_user_menu;// 用户信息
	@ViewInject(R.id.lvn_friends_menu)
	private LinearLayout lvn_friends_menu;// 我的好友
	@ViewInject(R.id.lvn_set_menu)
	private LinearLayout lvn_set_menu;// 设置
	@ViewInject(R.id.tv_myorder_menu)
	private TextView tv_myorder_menu;// 我的订单
	@ViewInject(R.id.tv_mycoupon_menu)
	private TextView tv_mycoupon_menu;// 我的卡券
	@ViewInject(R.id.tv_mywine_menu)
	private TextView tv_mywine_menu;// 我的酒
	@ViewInject(R.id.tv_myact_menu)
	private TextView tv_myact_menu;// 我的活动
	@ViewInject(R.id.tv_myabout_menu)
	private TextView tv_myabout_menu;// 我的资料
	@ViewInject(R.id.tv_myjoin_menu)
	private TextView tv_myjoin_menu;// 我的表演
	@ViewInject(R.id.tv_night_menu)
	private TextView tv_night_menu;// 商家入驻
	@ViewInject(R.id.tv_mychange_menu)
	private TextView tv_mychange_menu;// 兑换积分
	@ViewInject(R.id.tv_mymoney_menu)
	private TextView tv_mymoney_menu;// 资金流动
	/**
	 * Role reply from API.UserRole. It stays null until that request succeeds, and the taps that
	 * depend on it do nothing meanwhile.
	 */
	private UserModel userModel;
	/**
	 * OkShow value from the launching intent, 0 when the extra is absent.
	 */
	private int isShower;

	@Override
	public void initView() {

		super.initView();
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		if(getActivity().getIntent()!=null){
			isShower = getActivity().getIntent().getIntExtra("OkShow", 0);
			// Any nonzero OkShow sends message 0x123, which the handler turns into the 我的接单 label
			// and a jump to ShowerDetailActivity.
			if(isShower!=0){
				handler.sendEmptyMessage(0x123);
			}
		}
		UserModel user = application.getUser_2();
		KLog.i(user);
		// The head image is shown as a 120dp circle, with the same placeholder while loading and
		// on failure.
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
				.setRadius(DensityUtil.dip2px(5))
				.setLoadingDrawableId(R.mipmap.img_head_nodata)
				.setFailureDrawableId(R.mipmap.img_head_nodata).setCircular(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
		x.image().bind(user_head, user.getHeadShot(), imageOptions);
		KLog.i(user);
		// The header shows the nickname and signature only when there is a token; otherwise it
		// shows a login prompt in gray and clears the signature.
		if (user.getToken() != null) {
			user_name.setText(user.getNickname());
			user_signture.setText(user.getSignature());
		}else{
			user_name.setText("点击登录");
			user_name.setTextColor(getResources().getColor(R.color.gray_99));
			user_signture.setText("");
		}
		// Listeners are set before the role request is posted. setOnClickListener makes a view
		// clickable again, so this order lets initContentView's setClickable(false) on the
		// merchant entry stay in effect.
		setListener();
		//网络请求
		API.UserRole userRole = new API.UserRole();
		userRole.post(ct,new IHttpSuccess() {
			
			@Override
			public void handleResult(int tag, String resultData) {
				// The reply body is parsed straight into a UserModel with fastjson and replaces
				// any earlier value.
				userModel = JSONObject.parseObject(resultData, UserModel.class);
				KLog.i(userModel);
				initContentView(userModel);
			}
		});
	}

	/**
	 * Flags are compared as strings. For example, isShow "1" with isSeller "0" relabels the join
	 * entry 我的接单 and shows the exchange entry, while isShow "1" with any other isSeller hides that
	 * entry and labels the money entry 我的钱包. When isShow is not "1", the exchange entry keeps the
	 * visibility the layout gives it.
	 */
	private void initContentView(UserModel model) {
		if (model.getIsMerchant().equals("1")) {
			tv_night_menu.setText("商家入驻(已申请)");
			tv_night_menu.setClickable(false);
		}
		if (model.getIsShow().equals("1")) {
			tv_myjoin_menu.setText("我的接单");
		}
		if (!model.getIsSeller().equals("0")) {
			tv_mymoney_menu.setText("我的钱包");
		}
		if (model.getIsShow().equals("1")&&model.getIsSeller().equals("0")) {
			tv_mychange_menu.setVisibility(View.VISIBLE);
		}else if(model.getIsShow().equals("1")&&!model.getIsSeller().equals("0")){
			tv_mychange_menu.setVisibility(View.GONE);
			tv_mymoney_menu.setText("我的钱包");
		}

	}

	private void setListener() {
		rl_user_menu.setOnClickListener(this);
		lvn_friends_menu.setOnClickListener(this);
		lvn_set_menu.setOnClickListener(this);
		tv_myorder_menu.setOnClickListener(this);
		tv_mycoupon_menu.setOnClickListener(this);
		tv_mywine_menu.setOnClickListener(this);
		tv_myact_menu.setOnClickListener(this);
		tv_myabout_menu.setOnClickListener(this);
		tv_myjoin_menu.setOnClickListener(this);
		tv_night_menu.setOnClickListener(this);
		tv_mymoney_menu.setOnClickListener(this);
		tv_mychange_menu.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		KLog.i(userModel);
		switch (v.getId()) {
		case R.id.rl_user_menu:
			KLog.i(YLWapplication.getInstance().getUser_2().getToken());
			// A logged-out tap goes to login. A logged-in tap opens the user's detail page with
			// isShow, but only once userModel holds a non-empty isShow.
			if (YLWapplication.getInstance().getUser_2().getToken() == null) {
				toActivity(getActivity(), LoginActivity.class);
			} else {
				if (userModel != null&&!TextUtils.isEmpty(userModel.getIsShow())) {
					Intent intent = new Intent(getActivity(),ShowerDetailActivity.class);
					// Concatenating with "" sends the id as a String extra.
					intent.putExtra("showerId", ""+YLWapplication.getInstance().getUser_2().getUserId());
					intent.putExtra("isShow", userModel.getIsShow());
					startActivity(intent);
				}
			}
			break;
		case R.id.lvn_friends_menu:
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				Intent intent = new Intent(getActivity(), MyFriendsActivity.class);
				intent.putExtra("friendType", 0);
				startActivity(intent);
			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		case R.id.lvn_set_menu:
			// Settings opens without a login check, unlike the other entries.
			toActivity((Activity) ct, SettingsActivity.class);
			break;
		case R.id.tv_myorder_menu:
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				toActivity(getActivity(), MyOrderActivity.class);
			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		case R.id.tv_mycoupon_menu:
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				toActivity(getActivity(), MyCouponActivity.class);
			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		case R.id.tv_mywine_menu:
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				Intent intent = FragActivity.getFragmentContainerActivityIntent(
						getActivity(), MyWineFragment.class);
				startActivity(intent);
			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		case R.id.tv_myact_menu:
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				Intent intent = FragActivity.getFragmentContainerActivityIntent(
						getActivity(), MyActFragment.class);
				startActivity(intent);
			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		case R.id.tv_myabout_menu:
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				ViewUtils.toActivity(getActivity(),MyShowerProfileActivity.class);
			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		// The exchange entry opens WebViewFragment with type 2, the same target toMyMoney uses for
		// sellers.
		case R.id.tv_mychange_menu:
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				Intent intent = FragActivity.getFragmentContainerActivityIntent(
						getActivity(), WebViewFragment.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		case R.id.tv_mymoney_menu:
				toMyMoney();
			break;
		// Without a token a toast is shown. With a token, isShow "0" opens ShowerContractFragment
		// and any other isShow opens MyShowerReceivingActivity.
		case R.id.tv_myjoin_menu:
			// 先判断是否登录，再判断是不是演艺达人
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				// While userModel is still null a tap does nothing, as on the user entry.
				if (userModel != null && userModel.getIsShow().equals("0")) {
					Intent intent = FragActivity
							.getFragmentContainerActivityIntent(getActivity(),
									ShowerContractFragment.class);
					startActivity(intent);
				} else if (userModel != null) {
					ViewUtils.toActivity(getActivity(), MyShowerReceivingActivity.class);
				}

			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		case R.id.tv_night_menu:
			if (YLWapplication.getInstance().getUser_2().getToken() != null) {
				Intent intent = FragActivity.getFragmentContainerActivityIntent(
						getActivity(), WebViewFragment.class);
				intent.putExtra("type", 1);
				// Merchant sign-up is WebViewFragment with type 1, started for a result under
				// Request_isMerchant.
				startActivityForResult(intent, Request_isMerchant);
			} else {
				showToast("用户未登录，请重新登录");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * A non-"0" isSeller opens WebViewFragment with type 2. "0" opens ShowerContractFragment with
	 * "wazu" 4. Before the role request has filled userModel a tap does nothing.
	 */
	private void toMyMoney() {
		//判断是不是商家
		if (YLWapplication.getInstance().getUser_2().getToken() != null) {
			if (userModel != null && !userModel.getIsSeller().equals("0")) {
				Intent intent = FragActivity.getFragmentContainerActivityIntent(
						getActivity(), WebViewFragment.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}else if (userModel != null) {
				Intent intent = FragActivity
						.getFragmentContainerActivityIntent(getActivity(),
								ShowerContractFragment.class);
				intent.putExtra("wazu", 4);
				startActivity(intent);
			}

		} else {
			showToast("用户未登录，请重新登录");
		}
		
	}

	/**
	 * Created with the constructing thread's Looper. A 0x123 message relabels the join entry and
	 * opens the user's ShowerDetailActivity page, this time without the isShow extra.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x123) {
				tv_myjoin_menu.setText("我的接单");
				Intent intent = new Intent(getActivity(),ShowerDetailActivity.class);
				intent.putExtra("showerId", ""+YLWapplication.getInstance().getUser_2().getUserId());
				startActivity(intent);
			}
		};
	};

}

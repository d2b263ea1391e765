/*
 * Turns each server endpoint into a request object whose public fields become the request body.
 * Each endpoint class passes its path to Post, whose constructor builds the full URL and refreshes
 * the shared static token from the stored user. Callers fill the public fields, optionally call
 * showProgress, then call post. generateParams reads every public field by reflection, including
 * the static deviceId, terminal and token, and hands the resulting RequestParams to HTTPLoader.
 */
package net.gardelio.yulewa.http;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;

import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.UserModel;
import net.gardelio.yulewa.utils.DeviceUtils;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.http.RequestParams;

public class API {

	/**
	 * Read once when API is initialized: the "yulewa.host" system property if set, otherwise the
	 * default host.
	 */
	public static final String HOST_URL = System.getProperty("yulewa.host", "https://service.example");

	public static abstract class Post {

		private String mUrl;

		/**
		 * Captured when Post is initialized; deviceId on the next line is read from it at the same
		 * time, once, and is not refreshed later.
		 */
		private static YLWapplication application = YLWapplication.getInstance();

		/**
		 * Public static fields are returned by getFields, so deviceId, terminal and token go into
		 * the body of every request. They are shared by all request objects.
		 */
		public static String deviceId = application.getDeviceId_2();
		public static String terminal = "1";
		/**
		 * Overwritten by every Post constructor while a user is stored; when getUser_2 returns
		 * null it keeps whatever an earlier constructor set.
		 */
		public static String token;
		/**
		 * Private, so generateParams never sends these; subclasses that declare a public lat or
		 * lng get a separate field that is sent.
		 */
		private static String lat;
		private static String lng;

		public Post(String url) {
			mUrl = HOST_URL + url.trim();
			UserModel user = application.getUser_2();
			if (user != null) {
				token = user.getToken();
				lat = user.getLatitude();
				lng = user.getLongitude();
			}
		}

		/**
		 * Builds the params at call time and marks them as JSON content in HTTPLoader; the network
		 * check happens inside HTTPLoader.post(TaskInfo, ...).
		 */
		public void post(Context context, IHttpSuccess callback) {
			HTTPLoader
					.start(context)
					.post(generateParams(), callback, showProgress);
		}

		/**
		 * Read only when post runs, so showProgress must be called before post to get a loading
		 * dialog.
		 */
		private boolean showProgress;

		public void showProgress() {
			showProgress = true;
		}

		/**
		 * The ignore flag is dropped; everything else is forwarded unchanged.
		 */
		@Deprecated
		public void post(Context context, int tag, boolean ignore, boolean cancelable, IHttpSuccess iHttpSuccess) {
			post(context, tag, cancelable, iHttpSuccess);
		}

		/**
		 * Checks the network before generateParams, so no reflection work is done offline. Unlike
		 * the two-argument post, this path does not set JSON content and passes the tag through to
		 * the callback.
		 */
		public void post(Context context, int tag, boolean cancelable, IHttpSuccess callback) {
			if (!DeviceUtils.isHasNetWork()) {
				ViewUtils.showNoNetworkDialog(context);
			} else {
				HTTPLoader
						.start(context)
						.post(tag, generateParams(), showProgress, cancelable, callback);
			}
		}

		// 通过反射把所有公共字段（含静态字段）作为请求参数
		private RequestParams generateParams() {
			RequestParams params = new RequestParams(mUrl);
			// getFields includes inherited public fields, so UserLogin sends loginKey, password
			// and isMerchantLogin plus deviceId, terminal and token. Reflection gives no fixed
			// field order.
			Field[] fields = getClass().getFields();
			for (Field field : fields) {
				String type = field.getType().getSimpleName();
				String fieldName = field.getName();
				Object value = null;
				try {
					// For static fields the receiver is ignored, so the shared value is read.
					value = field.get(this);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Only reference fields can be null here; an unset int or double is never skipped
				// and goes out as "0" or "0.0".
				if (value == null) {
					KLog.w(type + "接口的" + fieldName + "参数没有添加");
				} else {
					// Matching is on the simple type name, so a boxed Integer and a primitive int
					// are treated alike; for example page = 2 is sent as "2".
					switch (type) {
						case "String":
						case "int":
						case "Integer":
						case "float":
						case "Float":
						case "Double":
						case "double":
							params.addBodyParameter(fieldName, String.valueOf(value).trim());
							break;
						case "File":
							params.addBodyParameter(fieldName, (File) value);
							break;
						// Types such as long, boolean or nested objects are logged and left out of
						// the body.
						default:
							KLog.w(type + "类还没有支持");
							break;
					}
				}
			}
			return params;
		}
	}

	public static class UserLogin extends Post {
		public String loginKey;
		public String password;
		public String isMerchantLogin;

		public UserLogin() {
			super("/api/default/login");
		}

		/**
		 * Fills the three body fields and sends with a loading dialog; isMerchantLogin is always
		 * "0" on this path.
		 */
		public static void startLogin(Context context, String ac, String pw, IHttpSuccess callback) {
			UserLogin login = new UserLogin();
			login.showProgress();
			login.loginKey = ac;
			login.password = pw;
			login.isMerchantLogin = "0";
			login.post(context, callback);
		}

		/**
		 * The context is cast to Activity on success, so it must be an Activity.
		 */
		public static void startLogin(final Context context, final String ac, final String pw) {
			startLogin(context, ac, pw, new IHttpSuccess.SimpleHandle() {
				@Override
				public void handleResult(int tag, String data) {
					KLog.i(data);
					UserModel user = JSON.parseObject(data, UserModel.class);
					// The entered password is put on the parsed user before it becomes the
					// application's current user.
					user.setPassword(pw);
					YLWapplication.getInstance().setUser(user);
					// Opens MainActivity and then finishes the login screen so it is not left on
					// the back stack.
					ViewUtils.toActivity((Activity) context, MainActivity.class);
					((Activity) context).finish();
				}

				@Override
				public void handleFailure(int code, CommonRespInfo errorMsg) {
					// The superclass handling runs first, then the server's message is shown.
					super.handleFailure(code, errorMsg);
					ViewUtils.showToast(errorMsg.getRespMsg());
				}
			});
		}
	}

	public static class UserSendSMS extends Post {

		public String phone;
		public int type;// 1:注册 2:登录

		public UserSendSMS() {
			super("/api/default/get-verify-code");
		}

	}

	/**
	 * The public lat and lng here are sent by generateParams and must be set by the caller; Post's
	 * private static ones are not.
	 */
	public static class SMSLogin extends Post {
		public String phone;
		public String verifyCode;
		public String codeId;

		public String lng;//	string	用户注册位置经度 必填
		public String lat;//	string	用户注册位置纬度 必填

		public SMSLogin() {
			super("/api/default/notice-login");
		}
	}

	public static class UserRegister extends Post {
		public String nickname;// 昵称
		public String password;//密码
		public int sex;//性别 0女1男
		public String birthday;//生日
		public String imgKey;//头像
		public String regKey;//注册来源
		public String lat;//用户注册位置纬度 必填
		public String lng;//用户注册位置经度 必填
		public String homeCity;//户籍城市

		public UserRegister() {
			super("/api/default/reg");
		}
	}

	public static class UserVerifySMS extends Post {
		public String id;//验证码id
		public String code;//验证码
		public String phone;//手机号码

		public UserVerifySMS() {
			super("/api/default/phonecodeverity");
		}
	}

	public static class UserForgetPassword extends Post {
		public String code;//验证码
		public String codeid;//验证码id
		public String phone;//手机号码
		public String password;

		public UserForgetPassword() {
			super("/api/default/forget-password");
		}
	}

	public static class UserLogout extends Post {
		public UserLogout() {
			super("/api/default/layout");
		}
	}

	public static class UserOrder extends Post {
		public int type;//1全部2待付款3待使用4已完成5已取消全部订单时

		public UserOrder() {
			super("/api/user/order");
		}
	}


	//  订单详情
	public static class UserOrderDetail extends Post {
		public UserOrderDetail() {
			super("/api/user/order-detail");
		}

		public int oid;
	}

	public static class UserRole extends Post {
		public UserRole() {
			super("/api/user/get-user-role");
		}
	}

	public static class ShowProfession extends Post {
		public ShowProfession() {
			super("/api/show/profession");
		}
	}

	public static class ShowGetProfession extends Post {
		public ShowGetProfession() {
			super("/api/show/get-profession");
		}

		public String pid;//父级行业id
	}

	/**
	 * Inherits page and perPage from ListPost, which are always sent.
	 */
	public static class ShowData extends ListPost implements Serializable {
		public String tag;//:热门     :附近推荐
		public String profession;//:1  :学生

		public ShowData() {
			super("/api/show/show-data");
		}
	}

	/**
	 * Base for paged lists; page and perPage default to 0 and are sent even when unset.
	 * serialVersionUID is private, so getFields does not send it.
	 */
	public static class ListPost extends Post implements Serializable {
		private static final long serialVersionUID = 7921673545510516815L;

		public ListPost(String url) {
			super(url);
		}

		public int page;
		public int perPage;
	}

	public static class ShowEditProfile extends Post {
		public ShowEditProfile() {
			super("/api/show/saveinfo");
		}

		public String profession;//	string	职业行业ID	必填
		public String serviceContent;//	string	服务内容	必填
		public String signature;//	string	个性签名	必填
		public String company;//	string	公司	必填
		public String birthday;//	string	出生日期	必填
		public String height;//	string	身高	选填
		public String weight;//	string	体重	选填
		public String BWH;//	string	三围	选填
		public String introduce;//	string	介绍	必填
		public String price;//	string	价格	必填
	}

	public static class ShowUserInfos extends Post {
		public ShowUserInfos() {
			super("/api/show/getinfo");
		}

		public String userId;
	}

	public static class ShowIsFriend extends Post {
		public ShowIsFriend() {
			super("/api/show/is-friend");
		}

		public String userId;
		public String friendId;
	}

	public static class ShowUserPhotoWall extends ListPost implements Serializable {
		private static final long serialVersionUID = -1333949530181016418L;

		public ShowUserPhotoWall() {
			super("/api/show/photo");
		}

		public String userId;
	}

	public static class ShowerAverage extends Post {
		public ShowerAverage() {
			super("/api/show/get-average");
		}

		public String pid;
	}

	public static class UploadPhotosKeys extends Post {
		public UploadPhotosKeys() {
			super("/api/user/photo-wall");
		}

		public String imgs;
	}

	public static class DeletePhoto extends Post {
		public DeletePhoto() {
			super("/api/user/del-photo");
		}

		public String imgs;
	}

	public static class SetShowerHeard extends Post {
		public SetShowerHeard() {
			super("/api/user/set-heard-short");
		}

		public String imgs;
	}

	public static class QiNiuToken extends Post {
		public QiNiuToken() {
			super("/api/default/get-qn-token");
		}
	}

	public static class ShowSingleDynamic extends ListPost implements Serializable {
		private static final long serialVersionUID = 9074379264252307002L;

		public ShowSingleDynamic() {
			super("/api/show/dynamic");
		}

		public int userId;
	}

	public static class ShowAddDynamic extends Post {
		public ShowAddDynamic() {
			super("/api/show/dynamic-save");
		}

		public String tocken;//(string)用户token
		public String content;//(string)动态内容
		public String imgs;//(string)图片
	}

	public static class DeleteShowerDynamic extends Post {
		public DeleteShowerDynamic() {
			super("/api/show/del-dynamic");
		}

		public String id;
	}

	public static class ShowAllDynamic extends ListPost implements Serializable {
		private static final long serialVersionUID = 8514678323819436268L;

		public ShowAllDynamic() {
			super("/api/show/dynamic-all");
		}

		public String tag;
	}

	public static class ShowAddFriend extends Post {
		public String friendId;
		public String status;

		public ShowAddFriend() {
			super("/api/show/add-friend");
		}
	}

	public static class ShowSetStatus extends Post {

		public int status;

		public ShowSetStatus() {
			super("/api/show/set-status");
		}

	}

	public static class ShowGetUserPic extends Post {

		public int perPage;
		public int page;

		public ShowGetUserPic() {
			super("/api/show/get-pic");
		}

	}

	public static class ShowLikeDynamic extends Post {
		public int dynamicId;

		public ShowLikeDynamic() {
			super("/api/show/dynamic-praise");
		}

	}

	public static class ShowDynamicReply extends Post {
		public ShowDynamicReply() {
			super("/api/show/dynamic-reply");
		}

		public int dynamicId;//动态id
	}

	public static class DeleteShowDynamicReply extends Post {
		public DeleteShowDynamicReply() {
			super("/api/show/del-dynamic-reply");
		}

		public int id;
	}

	public static class PraiseDynamic extends Post {
		public PraiseDynamic() {
			super("/api/show/dynamic-praise");
		}

		public int dynamicId;//动态ID
		public int type;
		public String tocken;
	}

	public static class ShowSaveReply extends Post {
		public ShowSaveReply() {
			super("/api/show/reply-save");
		}

		public int dynamicId;//动态id
		public String content;//回复内容
		public int replyId;//回复对象id
		public String tocken;
	}

	public static class ShowGeneratedOrder extends Post {
		public ShowGeneratedOrder() {
			super("/api/show/save-order");
		}

		public String orderType;//:1 订单类型: 1求偶，2付空闲，3求艾，4求爱
		public String payTerminal;//:1  /* 支付渠道:0(余额支付),1(支付宝),2(微信)*/
		public String remark;//:  /* 订单备注 */
		public String objectId;//:1  /* orderType为2/3时为动态id，否则为空 */
		public String meetTime;//:   /* 约会时间 */
		public String meetStoreId;//:  /* 约会酒店id */
		public String otherUserId;//:  /* orderType为1时填对方userId，否则留空为自己用户id */
		public String tocken;
	}

	public static class ShopList extends ListPost implements Serializable {
		private static final long serialVersionUID = 250619417717870235L;

		public String kw;
		public String lat;
		public String lng;
		public int type;

		public ShopList() {
			super("/api/store");
		}
	}

	/**
	 * Base for store requests: every subclass sends storeId, which defaults to 0.
	 */
	public static class Store extends Post {
		public int storeId;

		protected Store(String url) {
			super(url);
		}
	}

	public static class StoreDetail extends Store {
		public StoreDetail() {
			super("/api/store/details");
		}

		public String distance;
	}

	public static class GetSeller extends Post {
		public GetSeller() {
			super("/api/store/get-seller");
		}
	}

	public static class StoreComboType extends Store {
		public StoreComboType() {
			super("/api/store/combo-type");
		}
	}

	public static class StoreComboList extends Store {
		public StoreComboList() {
			super("/api/store/combo");
		}

		public int comboType;
	}

	public static class StoreProductType extends Store {
		public StoreProductType() {
			super("/api/store/product-type");
		}
	}

	public static class StoreProductList extends Store {
		public StoreProductList() {
			super("/api/store/product");
		}

		public int productType;
	}

	public static class StoreProductDetail extends Store {
		public StoreProductDetail() {
			super("/api/store/product-details");
		}

		public int productId;
	}

	public static class StoreDetailImage extends Store {
		public StoreDetailImage() {
			super("/api/store/store-img");
		}
	}

	public static class OrderUseCoupon extends Store {
		public OrderUseCoupon() {
			super("/api/order/use-coupon");
		}

		public String carts;
		public double countPrice;
	}

	public static class OrderPay extends Store {
		public OrderPay() {
			super("/api/order");
		}

		public String carts;
		public String coupon;
		public String seller;
	}

	public static class CardPay extends Store {
		public CardPay() {
			super("/api/store/card-pay");
		}

		public String orderId;
		public String payPwd;
	}

	public static class ActList extends ListPost implements Serializable {
		private static final long serialVersionUID = -9162449574938827077L;

		public String lat;
		public String lng;

		public ActList() {
			super("/api/act");
		}
	}

	/**
	 * Base for activity requests: subclasses send actId, which is skipped with a warning while it
	 * is null.
	 */
	public static class Act extends Post {
		public String actId;

		protected Act(String url) {
			super(url);
		}
	}

	public static class CreateAct extends Post {
		public CreateAct() {
			super("/api/act/create-act");
		}

		public String actDes;
		public String actName;
		public String endTime;
		public String imgKey;
		public String man;
		public String maxRegNumber;
		public String payType;
		public String productId;
		public String startTime;
		public String storeId;
		public String team;
		public String woman;
	}

	public static class ActDetail extends Act {
		public ActDetail() {
			super("/api/act/details");
		}
	}

	public static class ActApply extends Act {
		public ActApply() {
			super("/api/act/apply");
		}
	}

	public static class ActPay extends Act {
		public ActPay() {
			super("/api/act/act-pay");
		}
	}

	/**
	 * Same path as OrderPay, but sends actId and orderType instead of store fields.
	 */
	public static class ActOrder extends Act {
		public ActOrder() {
			super("/api/order");
		}

		public int orderType;
	}

	public static class ActJoinUser extends Act {
		public ActJoinUser() {
			super("/api/act/apply-user");
		}
	}

	/**
	 * Declares its own page, which is sent along with actId and kw.
	 */
	public static class ActTeam extends Act {
		public ActTeam() {
			super("/api/act/team");
		}

		public String kw;
		public int page;
	}

	public static class ActPoster extends Act {
		public ActPoster() {
			super("/api/act/act-poster");
		}
	}

	public static class MyActList extends ListPost implements Serializable {
		private static final long serialVersionUID = 4531414528086071039L;

		public MyActList() {
			super("/api/user/party");
		}
	}

	public static class MyOrder extends ListPost implements Serializable {
		private static final long serialVersionUID = 1458848988311308926L;

		public int type;

		public MyOrder() {
			super("/api/user/order");
		}
	}

	public static class MyCoupon extends ListPost implements Serializable {
		private static final long serialVersionUID = -3005750828840206686L;

		public int type;

		public MyCoupon() {
			super("/api/user/coupon");
		}
	}

	public static class MyWine extends ListPost implements Serializable {
		private static final long serialVersionUID = 7078579314196118716L;

		public MyWine() {
			super("/api/profile/deposit");
		}
	}

	public static class GiveWine extends Post {
		public GiveWine() {
			super("/api/profile/send-deposit");
		}

		public int friendId;
		public int ids;
	}

	public static class WineDetail extends Post {
		public WineDetail() {
			super("/api/profile/get-deposit");
		}

		public int id;
	}

	/**
	 * The endpoint path is supplied by the caller rather than fixed here.
	 */
	public static class WxPay extends Post {
		public WxPay(String url) {
			super(url);
		}

		public String out_trade_no;//	是	订单编号
		public String resultStatus;//	是	（结果状态 9000 ; 8000 正在处理中 ; 4000 订单支付失败 ; 6001 用户中途取消 ; 6002 网络连接出错）
	}

	/**
	 * Base for order requests; subclasses send oid plus the inherited page and perPage.
	 */
	public static class Order extends ListPost implements Serializable {
		private static final long serialVersionUID = 6702103155607657274L;

		public Order(String url) {
			super(url);
		}

		public String oid;
	}

	public static class OrderDetail extends Order {
		public OrderDetail() {
			super("/api/user/order-detail");
		}
	}

	public static class OrderWorn extends Order {
		public OrderWorn() {
			super("/api/user/refund");
		}
	}

	public static class OrderWornCommit extends Order {
		public OrderWornCommit() {
			super("/api/user/apply-refund");
		}

		public String cause;
		public int cid;
	}

	public static class ShowerOrderStatus extends Post {
		public ShowerOrderStatus() {
			super("/api/profile/show-order-status");
		}

		public int id;
		public int status;
	}

	public static class ShowOrder extends ListPost implements Serializable {
		private static final long serialVersionUID = -268787151060773977L;

		public int status;
		public int tag;

		/**
		 * tag 1 asks for history and tag 2 for ongoing orders; status stays 0 unless set before
		 * post.
		 */
		public static ShowOrder getHistoryOrder() {
			return new ShowOrder(1);
		}

		public static ShowOrder getGoingOrder() {
			return new ShowOrder(2);
		}

		private ShowOrder(int tag) {
			super("/api/profile/show-order");
			this.tag = tag;
		}
	}

	public static class ReceivingOrder extends ListPost implements Serializable {
		private static final long serialVersionUID = -6364215185390302039L;

		public int status;
		public int tag;

		/**
		 * Same tag scheme as ShowOrder, sent to a different path.
		 */
		public static ReceivingOrder getHistoryOrder() {
			return new ReceivingOrder(1);
		}

		public static ReceivingOrder getGoingOrder() {
			return new ReceivingOrder(2);
		}

		private ReceivingOrder(int tag) {
			super("/api/profile/my-show-order");
			this.tag = tag;
		}
	}

	public static class ShowerOrderDetail extends Post {
		public ShowerOrderDetail() {
			super("/api/profile/show-order-info");
		}

		public String orderNo;
		/**
		 * The doubles are sent through String.valueOf, for example 116.4 becomes "116.4".
		 */
		public double lng;
		public double lat;
	}

	public static class WaZuApply extends Post {
		public WaZuApply() {
			super("/api/user/apply-wa-zu");
		}
	}

	public static class UserInfo extends Post {
		public UserInfo() {
			super("/api/user/get-info");
		}

		public int userId;
	}

	public static class Feedback extends Post {
		public Feedback() {
			super("/api/user/feedback");
		}

		public String content;
	}

	public static class SaveUserInfo extends Post {
		public SaveUserInfo() {
			super("/api/profile/modify-nick-name");
		}

		public String nickName;
		public String homeCity;
	}

	public static class ShowStatus extends Post {
		public ShowStatus() {
			super("/api/show/set-status");
		}

		/**
		 * Field initializers run after super returns, so this copies the token the Post
		 * constructor has just refreshed from the stored user.
		 */
		public String tocken = token;
		public int status;//: 0下线 1在线
	}

}

/*
 * Shows one store's cart in a focusable drop-down popup anchored under a top view, and dims the
 * activity window while it is open. The class registers as an observer of that store's CartDao,
 * and update is the only path that fills the list: it refills the backing list, toggles the
 * no-data label and refreshes the total count, but only while the popup is showing. showMenu
 * toggles the popup and, when opening, pulls the current cart through update itself. The row
 * buttons and the clear action only call the DAO, and clearing also posts a message to the
 * supplied Handler.
 */
package net.gardelio.yulewa.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ShopDetailActivity;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.utils.CartDao;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 自定义主窗口中的Popup窗口，显示购物车菜单信息
 */

public class CartPopupLayout implements Observer{

	@ViewInject(R.id.unselected_all_tv)
	TextView mUnselectedTv;
	@ViewInject(R.id.cart_ib)
	ImageButton mCartIB;
	@ViewInject(R.id.cart_goods_list)
	ListView mCartGoodsLv;
    @ViewInject(R.id.cart_total_num_tv)
    TextView mCartTotalNumTv;
	@ViewInject(R.id.nodata_tv)
	TextView mNoDataTv;

	/** 上下文 */
	private Context mContext;
	private CartListAdapter mCartAdapter;
	private List<Product> mCartListData;
	private PopupWindow.OnDismissListener mOnDismissListener;
	private PopupWindow popupWindow;
	/**
	 * Also referenced by the clear-cart handler, so the same DAO instance receives every change
	 * made from this popup.
	 */
	private View mTopView; // 用来定位popupwindow的锚点view
	/**
	 * Obtained per store id, so several popups built for the same store share the DAO returned by
	 * getInstance.
	 */
	private final CartDao mCartDao;

	// 构造方法
	public CartPopupLayout(Context context,View topView,int storeId,final Handler handler) {
		mContext = context;
		mTopView = topView;
		mCartListData = new ArrayList<>();
		// 获取布局文件
		View popupMenuView = LayoutInflater.from(mContext).inflate(R.layout.cart_popup_layout, null);
		// Must run before the three init calls below, because they all use the injected views;
		// otherwise those fields are still null.
		x.view().inject(this,popupMenuView);  //注入界面视图
		mCartDao = CartDao.getInstance(storeId);
        // From here on the DAO may call update at any time, but update ignores calls while the
        // popup is hidden.
        mCartDao.addObserver(this);
		initPopupWindow(popupMenuView);
		initCart(handler);
		initCartGoodsListView();
	}


	// 初始化菜单
	private void initCart(final Handler handler) {
		// 清空购物车事件
		mUnselectedTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setMessage("购物车中商品将被完全清除");
				dialog.setPositiveButton("清空购物车", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The DAO is cleared first, then the Handler is told, then the popup
						// closes, which restores the window alpha through the dismiss listener.
						mCartDao.clear();
						handler.sendEmptyMessage(ShopDetailActivity.HANDLER_MESSAGE);
						dismissPopupMenu();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}
		});


		mCartIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupMenu();
			}
		});
	}
	
	
	private void initCartGoodsListView() {
		// Afterwards the no-data label is kept in step by notifyDataSetChanged, which shows it
		// again whenever the list becomes empty.
		if (!mCartListData.isEmpty()){
			mNoDataTv.setVisibility(View.GONE);
		}

		// update refills mCartListData in place with clear and addAll rather than reassigning it,
		// and then calls the adapter's notify.
		mCartAdapter =  new CartListAdapter(mContext,mCartListData,R.layout.cart_goods_item);
		mCartGoodsLv.setAdapter(mCartAdapter);
	}

	/** 初始化弹出菜单 */
	private void initPopupWindow(View popupMenuView) {
		popupWindow = new PopupWindow(popupMenuView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// 设置外部不可点击
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismiss path (cart button, clear, toggle in showMenu), so the
				// dimming set in showMenu is always undone before the external listener is called.
				setBackgroundAlpha(1);
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss();
				}
			}
		});
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.mOnDismissListener = onDismissListener;
	}

	/** 设置屏幕的背景透明度 */
	private void setBackgroundAlpha(float f) {
		// The cast requires the context passed to the constructor to be an Activity; any other
		// Context throws ClassCastException here.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = f;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

    private void notifyDataSetChanged(){
		if (!mCartListData.isEmpty()){
			mNoDataTv.setVisibility(View.GONE);
		} else {
			mNoDataTv.setVisibility(View.VISIBLE);
		}
		mCartAdapter.notifyDataSetChanged();
	}

	private void updateCartTotalNum(List<Product> mCartListData){
		int totalNum = mCartDao.calculateTotalNum(mCartListData);
		// The total is still computed, but it is written only while the count view is visible, so
		// a hidden label keeps its old text.
		if (mCartTotalNumTv.getVisibility() == View.VISIBLE){
			mCartTotalNumTv.setText(totalNum+"");
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mCartGoodsLv.setOnItemClickListener(listener);
	}


	/** 显示或隐藏购物车信息 */
	public void showMenu() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// Opening order matters: the popup is shown first, because update does nothing unless
			// isShowing is already true.
			popupWindow.setOutsideTouchable(false);
			popupWindow.setTouchable(true);
			popupWindow.showAsDropDown(mTopView, 0, 3);
			// The observable argument is null here, and update does not read it.
			update(null,mCartDao.queryCartAll()); //读取菜单信息
		}
		// 设置背景灰色
		if (popupWindow.isShowing()) {
			setBackgroundAlpha(0.7f);
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void dismissPopupMenu() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}


	@Override
	public void update(Observable observable, Object cartList) {
		// Notifications that arrive while the popup is closed are dropped; the next showMenu
		// reloads the cart with queryCartAll.
		if (isShowing()){
			if (!mCartListData.isEmpty()){
				mCartListData.clear();
			}

            // With a null list, the old rows are cleared but neither the adapter, the label nor
            // the total is refreshed.
            if (cartList!= null){
				@SuppressWarnings("unchecked")
				final List<Product> products = (List<Product>) cartList;
				mCartListData.addAll(products);
				notifyDataSetChanged();  //调用适配器的通知修改方法
                // The total is computed from the incoming list, which now holds the same products
                // as mCartListData.
                updateCartTotalNum(products);
				KLog.i("Popup得到通知" + cartList.toString());
			}
		}
	}

	private class CartListAdapter extends GeneralListAdapter<Product>{

		public CartListAdapter(Context ct, List< Product> data, int itemLayoutId) {
			super(ct, data, itemLayoutId);
		}

		@Override
		public void SetChildViewData(ViewHolder mViewHolder, final Product itemData, int position, ImageOptions imageOptions) {
			TextView mGoodsNameTv = mViewHolder.getChildView(R.id.goods_name_tv);
		    mGoodsNameTv.setText(itemData.getProductName());

			TextView mGoodsPriceTv = mViewHolder.getChildView(R.id.goods_price_tv);
			// The price column shows the product's discount value with a yuan sign in front.
			mGoodsPriceTv.setText("￥"+itemData.getDiscount());
            
            TextView mGoodsNumTv = mViewHolder.getChildView(R.id.goods_num_tv);
            mGoodsNumTv.setText(String.valueOf(itemData.getCount()));
            
            ImageButton mMinusIB = mViewHolder.getChildView(R.id.minus_ib);
            mMinusIB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row does not change its own count text; it is redrawn only when the DAO
					// calls update with a new list.
					mCartDao.decreaseProductNum(itemData);
				}
			});
            
            ImageButton mAddIB = mViewHolder.getChildView(R.id.add_ib);
            mAddIB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCartDao.increaseProductNum(itemData);
				}
			});
		}
		
	}
	
}

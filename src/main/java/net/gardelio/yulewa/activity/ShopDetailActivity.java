/*
 * Shows one store's page: a three-tab pager (combos, single products, store details) above a cart
 * bar with item count, total price and a settle button. onCreate reads the store id, distance,
 * StoreModel and member card from the intent extras. It then gets this store's CartDao and
 * registers the activity as its observer, so each cart notification runs update(), which refreshes
 * the bar. The pager is built only after the store-image request returns, because the store tab
 * needs the image count. Product-detail and gallery fragments are laid over
 * product_detail_container, and the title bar's left button removes them before finishing.
 * CartPopupLayout shares the handler, whose message zeroes the bar.
 */
package net.gardelio.yulewa.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.fragment.StoreGalleryFragment;
import net.gardelio.yulewa.fragment.shop.GoodsFragment;
import net.gardelio.yulewa.fragment.shop.ProductDetailFragment;
import net.gardelio.yulewa.fragment.shop.ShopDetailFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.ImagesModel;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.model.StoreModel;
import net.gardelio.yulewa.utils.CartDao;
import net.gardelio.yulewa.utils.DensityUtil;
import net.gardelio.yulewa.utils.ImageUtils;
import net.gardelio.yulewa.widget.CartPopupLayout;
import net.gardelio.yulewa.widget.HeaderView;
import net.gardelio.yulewa.widget.PagerSlidingTabStrip;
import net.gardelio.yulewa.widget.ShareWidget;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shop_detail)
public class ShopDetailActivity extends BaseTitleActivity implements
        GoodsFragment.OnFragmentInteractionListener,
        ShopDetailFragment.FragmentInteraction, Observer {

    // handler消息标记，收到后将购物车总数与总价显示清零
    public static final int HANDLER_MESSAGE = 291;
    @ViewInject(R.id.cart_ib)
    ImageButton mCartIb;
    @ViewInject(R.id.cart_total_num_tv)
    TextView mCartTotalNumTv;
    @ViewInject(R.id.cart_settle_price_tv)
    TextView mCartPriceTv;
    @ViewInject(R.id.cart_ib_panel)
    RelativeLayout mCartIbPanel;
    @ViewInject(R.id.cart_settle_tv)
    TextView mSettleTV;
    @ViewInject(R.id.cart_settle_panel)
    RelativeLayout mCartPanel;
    @ViewInject(R.id.cart_settle_container)
    RelativeLayout mSettlePricePanel;

    /**
     * Created only in initViewPager, so it stays null until the store-image response arrives.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    @ViewInject(R.id.indicator)
    PagerSlidingTabStrip mIndicator;
    @ViewInject(R.id.pager)
    ViewPager mViewPager;
    /**
     * Starts as the intent's StoreModel and is replaced by the StoreDetail response; the share
     * button reads whichever is current.
     */
    private StoreModel mStore;
    private int mStoreId;
    private String mStoreDistance;
    private CartDao mCartDao;
    /**
     * Total price as shown in the bar, rounded to two decimals; the settle button requires it to
     * be above 0, and the handler resets it to 0.
     */
    private double mGross;
    /**
     * Read from the intent and passed unchanged to PayActivity.
     */
    private int memberCard;

    private FragmentManager fragmentManager;
    private static final String PRODUCT_DETAIL = "productDetail";
    private static final String STORE_GALLERY = "gallery";
    private ProductDetailFragment productDetailFragment;
    private StoreGalleryFragment galleryFragment;

    /**
     * Number of images parsed from the StoreDetailImage response; initFragments passes it to
     * ShopDetailFragment.
     */
    private int imageCount;
    /**
     * Each map holds an image URL under ImageUtils.TAG_path and "0" under ImageUtils.TAG_fromTag.
     */
    private List<HashMap<String, String>> imageList = new ArrayList<>();

    /**
     * 显示购物车弹出框
     */
    private CartPopupLayout mCartPopupLayout;

    /**
     * CartPopupLayout receives this handler. HANDLER_MESSAGE resets the two labels and mGross.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; the cart itself is not touched, only the bar and
            // mGross.
            if (msg.what == HANDLER_MESSAGE) {
                mCartTotalNumTv.setText("0");
                mCartPriceTv.setText("￥0.0");
                mGross = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Without extras mStoreId stays 0, and the other fields keep their defaults.
        if (args != null) {
            mStoreId = args.getInt("storeId");
            mStoreDistance = args.getString("distance");
            mStore = (StoreModel) args.getSerializable("StoreModel");
            memberCard = args.getInt("memberCard");
        }
        // The DAO is fetched per store id, so the bar reflects only this store's cart.
        mCartDao = CartDao.getInstance(mStoreId);
        KLog.i("1---------------" + mStoreId);
        // Paired with deleteObservers in onDestroy.
        mCartDao.addObserver(this);
        fragmentManager = getSupportFragmentManager();
        // Asynchronous: the tabs appear only when this response is handled.
        initStoreImage();
        initTitleBar();
        // Must run in onCreate, because onResume's notification reaches updateTotalNum and onPause
        // calls into mCartPopupLayout.
        initCartSettlePanel();

        {
            API.StoreDetail shopDetail = new API.StoreDetail();
            shopDetail.storeId = mStoreId;
            shopDetail.distance = mStoreDistance;
            shopDetail.post(this, new IHttpSuccess() {
                @Override
                public void handleResult(int tag, String resultData) {
                    // The response is parsed as ShopDetailFragment.StoreEntity, and only its store
                    // field is kept.
                    ShopDetailFragment.StoreEntity storeDetail = JSON.parseObject(resultData, ShopDetailFragment.StoreEntity.class);
                    mStore = storeDetail.store;
                }
            });
        }

    }

    private void initStoreImage() {
        API.StoreDetailImage images = new API.StoreDetailImage();
        images.storeId = mStoreId;
        images.post(ct, new IHttpSuccess() {
            @Override
            public void handleResult(int tag, String resultData) {
                KLog.i(resultData);
                JSONObject json = null;
                try {
                    json = new JSONObject(resultData);
                    // The "list" value is JSON array text, which fastjson maps to ImagesModel
                    // objects.
                    String jsonArrayStr = json.getString("list");
                    List<ImagesModel> images = JSON.parseArray(jsonArrayStr, ImagesModel.class);
                    for (ImagesModel image : images) {
                        HashMap<String, String> imageMap = new HashMap<>();
                        imageMap.put(ImageUtils.TAG_path, image.getImgUrl());
                        imageMap.put(ImageUtils.TAG_fromTag, "0");
                        imageList.add(imageMap);
                    }
                    // If a JSONException is thrown before this point, initFragments is not reached
                    // and no tabs are built.
                    imageCount = imageList.size();
                    initFragments();  // 以上两个方法顺序不能混
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initTitleBar() {
        HeaderView titleBar = getTitleBar();
        titleBar.setLeftTxt("返回");
        titleBar.setLeftTxtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One press removes one overlay: the product detail first, then the gallery, and
                // the activity finishes only when neither is visible.
                if (productDetailFragment != null && productDetailFragment.isVisible())
                    fragmentManager.beginTransaction().remove(productDetailFragment).commit();
                else if (galleryFragment != null && galleryFragment.isVisible())
                    fragmentManager.beginTransaction().remove(galleryFragment).commit();
                else
                    finish();
            }
        });
        titleBar.setLeftTxtPadding(10, 0, 0, 0);
        titleBar.setRightTxt("分享");
        titleBar.setRightTxtListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.i(mStore);
                // Sharing runs only when the current user has a non-null token; otherwise a
                // not-logged-in toast is shown.
                if(YLWapplication.getInstance().getUser_2().getToken() !=null){
                new ShareWidget(ShopDetailActivity.this)
                        .share(mStore.getStoreName(),
                                "我在#" + mStore.getStoreName() + "#求偶遇，有故事有酒你跟不跟我走。",
                                "http://share.example/WeiXin/wap/share-store?sid=" + mStore.getId(),
                                mStore.getStoreImg());
                } else {
                    showToast("用户未登录，请重新登录");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the share flow started by ShareWidget receives its
        // callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 本方法在initStoreImage()方法内调用 ShopDetailFragment需要图片个数
     */
    private void initFragments() {
        ShopDetailFragment mShopDetailFragment = ShopDetailFragment.newInstance(mStoreId, mStoreDistance, imageCount);
        GoodsFragment.ProductListFragment mProductListFragment = GoodsFragment.getProductFragment(mStoreId);
        GoodsFragment.ComboListFragment mComboListFragment = GoodsFragment.getComboFragment(mStoreId);
        // Array order sets tab order and must match SectionsPagerAdapter.titles: combos at 0,
        // products at 1, store at 2.
        initViewPager(new BaseFragment[]{mComboListFragment, mProductListFragment, mShopDetailFragment});
    }

    private void initViewPager(BaseFragment[] fragments) {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With three pages, a limit of 2 keeps every page alive while any one is shown.
        mViewPager.setOffscreenPageLimit(2);
        mIndicator.setTextSize(DensityUtil.sp2px(18));
        mIndicator.setTypeface(null, Typeface.NORMAL);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The cart bar is shown on the combo and product tabs and hidden on the store tab.
                switch (position) {
                    case 0:
                    case 1:
                        if (mCartPanel.getVisibility() != View.VISIBLE)
                            mCartPanel.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        if (mCartPanel.getVisibility() != View.GONE)
                            mCartPanel.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void initCartSettlePanel() {
        // The popup is anchored to the settle-price panel and gets the handler, so it can send
        // HANDLER_MESSAGE to clear the bar.
        mCartPopupLayout = new CartPopupLayout(this, mSettlePricePanel, mStoreId, handler);
        mCartPopupLayout.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Brings back the cart button that the click listener below hid when the popup
                // opened.
                mCartIbPanel.setVisibility(View.VISIBLE);
            }
        });
        mCartIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCartPopupLayout.showMenu();
                mCartIbPanel.setVisibility(View.GONE);
            }
        });
        mSettleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YLWapplication.getInstance().getUser_2().getToken() != null) {
                    // Because mGross holds the rounded figure, any shown total of at least ￥0.01
                    // passes.
                    if (mGross > 0) {
                        KLog.i(memberCard);
                        Bundle data = new Bundle();
                        data.putInt("storeId", mStoreId);
                        data.putInt("memberCard", memberCard);
                        toActivity(ShopDetailActivity.this, PayActivity.class, data);
                    } else {
                        showToast("请选择商品");
                    }
                } else
                    showToast("用户未登录，请重新登录");
            }
        });
    }

    @Override
    protected void onResume() {
        // Asks the cart to publish its state again on each return to this screen, before
        // super.onResume.
        mCartDao.notifyObservers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is closed whenever the activity leaves the foreground.
        mCartPopupLayout.dismissPopupMenu();
    }

    @Override
    protected void onDestroy() {
        // Clears every observer registered on this store's CartDao, not only this activity.
        mCartDao.deleteObservers();
        super.onDestroy();
    }

    /**
     * 更新显示购物车中商品总数
     */
    private void updateTotalNum(List<Product> mCartListData) {
        int totalNum = mCartDao.calculateTotalNum(mCartListData);
        // The count text changes only while its view is visible, but the popup check below always
        // runs.
        if (mCartTotalNumTv.getVisibility() == View.VISIBLE) {
            mCartTotalNumTv.setText(totalNum + "");
        }
        // An empty cart closes the popup.
        if (totalNum == 0) {
            mCartPopupLayout.dismissPopupMenu();
        }
    }

    /**
     * 统计购物车中总价
     */
    private void updateTotalPrice(List<Product> mCartListData) {
        double totalPrice = mCartDao.calculateTotalPrice(mCartListData);
        // mGross is parsed back from the formatted string so the pay check matches the shown
        // price. For example, 3.5 is shown as "￥3.50" and 7.126 as "￥7.13", in every locale.
        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String str = df.format(totalPrice);
        mGross = Double.parseDouble(str);
        mCartPriceTv.setText("￥" + str);
    }

    @Override
    public void onFragmentNotify(Product product) {
        // Each product tap replaces the reference, so the title bar's back button removes only the
        // latest detail fragment.
        productDetailFragment = ProductDetailFragment.newInstance(product);
        // Added to the back stack, so the system back key pops it; showGallery adds no back-stack
        // entry.
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .addToBackStack(PRODUCT_DETAIL)
                .add(R.id.product_detail_container, productDetailFragment)
                .commit();
    }

    @Override
    public void update(Observable observable, Object cartList) {
        // Price is updated before count, because updateTotalNum may dismiss the popup.
        updateTotalPrice((List<Product>) cartList);
        updateTotalNum((List<Product>) cartList);
    }

    /**
     * 获取购物车总数控件的位置
     *
     * @return 总数控件在屏幕上的位置
     */
    public int[] getCartNumPosition() {
        int[] locations = new int[2];
        // Fills x at index 0 and y at index 1, in screen coordinates.
        mCartTotalNumTv.getLocationOnScreen(locations);
        return locations;
    }

    /**
     * 展示商家图片
     */
    @Override
    public void showGallery(int storeId) {
        galleryFragment = StoreGalleryFragment.newInstance(storeId);
        // Added under the STORE_GALLERY tag and without a back-stack entry, so only the title
        // bar's back button removes it.
        fragmentManager.beginTransaction().add(R.id.product_detail_container, galleryFragment, STORE_GALLERY).commit();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed by pager position; its length must equal mFragments.length, or getPageTitle
         * fails.
         */
        private String titles[] = new String[]{"套餐", "单品", "商家"};
        private BaseFragment[] mFragments;

        public SectionsPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }
}

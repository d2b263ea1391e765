/*
 * Shows a store's goods as two linked lists: category menus on one side, and the goods of the
 * checked menu on the other under a text header naming that menu. Two nested subclasses fill it.
 * ProductListFragment loads product types and products, and ComboListFragment loads combo types
 * and combos, each through its own API request and fastjson parsing. Once the view exists,
 * callProductMenuAPI fills the menu, and its response loads entry 0; a menu click checks that row
 * and loads its goods into the list and header. Row buttons add goods to the cart in a mode set by
 * the static MODEL, and the host activity must implement OnFragmentInteractionListener.
 */
package net.gardelio.yulewa.fragment.shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ShopDetailActivity;
import net.gardelio.yulewa.adapter.GeneralListAdapter;
import net.gardelio.yulewa.adapter.ViewHolder;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.interfaces.AnimationAddCartListener;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.PageModel;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.widget.CustomListView;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_goods)
public abstract class GoodsFragment extends BaseFragment {

    @ViewInject(R.id.menus_lv)
    ListView mMenusListView;
    @ViewInject(R.id.goods_lv)
    CustomListView mProductListView;
    @ViewInject(R.id.tv_nodata_goods)
    private TextView tv_nodata_goods;
    /**
     * Typed on the private Menu base, so one adapter holds either subclass's menu type. Items are
     * cast back to ProductMenu or ComboMenu when read.
     */
    protected GeneralListAdapter<Menu> mMenuAdapter;
    protected GeneralListAdapter<Product> mProductListAdapter;
    /**
     * Read from the "storeId" argument in onCreate. It stays 0 when no arguments were set, and
     * that 0 is then sent in every request.
     */
    protected int mStoreId;
    /**
     * Each subclass sets this in onCreate after super.onCreate. initProductListView reads it
     * later, in onViewCreated, so the product adapter gets the subclass's row layout.
     */
    protected int mProductListItemLayoutId;
    /**
     * Each instance sets it from its host in onAttach and clears it in onDetach.
     */
    protected OnFragmentInteractionListener mOnInteractionListener;
    /**
     * Created by addProductListHeaderView and kept GONE until refreshListHeader first sets a menu
     * name.
     */
    private TextView headerView;
    

    /**
     * The MODEL value for which add-cart listeners also receive the host listener; any other value
     * builds a plain add.
     */
    private static final int SINGLE = 1; //表示以单品推入购物车
    /**
     * 套餐appFragment
     */
    public static ComboListFragment getComboFragment(int storeId) {
        // put2Bundle returns the same instance it is given, so the cast back to ComboListFragment
        // always holds.
        return (ComboListFragment) put2Bundle(new ComboListFragment(), storeId);
    }

    /**
     * Because MODEL is static, setting it to SINGLE applies to every instance in the process.
     * Nothing in this class sets it back to 0, so fragments made later by getComboFragment or
     * getProductFragment also run in SINGLE mode.
     */
    public static ComboListFragment getSingleChoiceComboFragment(int storeId){
        MODEL = SINGLE;
        return getComboFragment(storeId);
    }

    public static ProductListFragment getSingleChoiceProductFragment(int storeId){
        MODEL = SINGLE;
        // Same as getProductFragment, except that it first switches the shared MODEL to SINGLE.
        return getProductFragment(storeId);
    }


    public static ProductListFragment getProductFragment(int storeId) {
        return (ProductListFragment) put2Bundle(new ProductListFragment(), storeId);
    }

    /**
     * Read only in getAddCartBtListener, which runs as each row is bound, so the mode in force at
     * bind time decides which listener a row gets.
     */
    private static int MODEL = 0;

    private static GoodsFragment put2Bundle(GoodsFragment fragment, int storeId){
        // Stores the id under "storeId", the key onCreate reads back. setArguments replaces any
        // arguments the fragment had before.
        Bundle args = new Bundle();
        args.putInt("storeId", storeId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checks getActivity rather than the given context. A host without
        // OnFragmentInteractionListener fails at attach time with a RuntimeException instead of
        // later on a click.
        Activity activity = getActivity();
        if(!(activity instanceof OnFragmentInteractionListener)){
            throw new RuntimeException("Activity没有绑定OnFragmentInteractionListener接口");
        }
        mOnInteractionListener = ((OnFragmentInteractionListener) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mStoreId keeps its default of 0.
        if (getArguments() != null) {
            mStoreId = getArguments().getInt("storeId");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters. Both adapters must exist before callProductMenuAPI, because its response
        // fills the menu adapter and then loads menu 0, if there is one.
        initMenuView();
        initProductListView();
        callProductMenuAPI();  //获取菜单数据

    }



    private void initMenuView() {
        // Rows are bound through the abstract bindMenuViewData, so each subclass picks which name
        // field a menu row shows.
        mMenuAdapter = new GeneralListAdapter<Menu>(getActivity(), R.layout.menus_item) {
            @Override
            public void SetChildViewData(ViewHolder mViewHolder, Menu itemData, int position, ImageOptions imageOptions) {
                bindMenuViewData(mViewHolder, itemData, position, imageOptions);
            }
        };

        // No header is added to the menu list, so the clicked position indexes the menu adapter
        // directly.
        mMenusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里响应菜单点击事件
                callProductListAPI(position);
            }
        });
        mMenusListView.setAdapter(mMenuAdapter);
    }



    private void initProductListView() {
        // mProductListItemLayoutId must already be set here, which each subclass's onCreate
        // ensures before the view is created.
        mProductListAdapter = new GeneralListAdapter<Product>(getActivity(), mProductListItemLayoutId) {
            @Override
            public void SetChildViewData(ViewHolder mViewHolder, Product itemData, int position, ImageOptions imageOptions) {
                bindProductListView(mViewHolder, itemData, position, imageOptions);
            }
        };
        mProductListView.setAdapter(mProductListAdapter);
        mProductListView.setAutoLoadMore(false);
        // The position passed on counts the list's header rows, so handlers must subtract them
        // before reading the adapter, as ComboListFragment does.
        mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                binaOnItemOnClick(parent, view, position, id);
            }
        });

        addProductListHeaderView();


    }

    private void addProductListHeaderView() {
        headerView = new TextView(getActivity());
        // The header is 14sp text with 10dp left padding and 5dp top and bottom padding. It starts
        // GONE, so no blank header band shows before a menu loads.
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerView.setPadding(DensityUtil.dip2px(10), DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5));
        headerView.setBackgroundColor(getResources().getColor(R.color.gray_f2));
        headerView.setVisibility(View.GONE);
        mProductListView.addHeaderView(headerView);

    }

   // 在子类应用发送请求
    protected void callProductListAPI(int position) {
        // Shared first step of every menu load: it checks the row so the menu marks the current
        // category. Subclasses call super, then send their own request for that position.
        mMenusListView.setItemChecked(position, true);
    }


    /**
     * 更新商品列表数据
     */
    protected  void refreshProductListView(List<Product> products) {
        // The adapter is updated before the empty check, so an empty result clears the old rows
        // and shows the no-data text, while a non-empty result hides that text if it was showing.
        mProductListAdapter.update(products);
        KLog.i(products);
        if (products.isEmpty()) {
            tv_nodata_goods.setVisibility(View.VISIBLE);
            tv_nodata_goods.setText("这家店的老板去约会了 \n暂时没有上传商品");
        } else {
            if (tv_nodata_goods.getVisibility() == View.VISIBLE) {
                tv_nodata_goods.setVisibility(View.GONE);
            }
        }
    }


    protected void refreshListHeader(String header){
        // The first call makes the header visible; later calls only replace its text with the
        // current menu's name.
        if(headerView.getVisibility() != View.VISIBLE){
            headerView.setVisibility(View.VISIBLE);
        }
        headerView.setText(header);
    }

    protected  void refreshProductMenuView(List<? extends Menu> menuList){
        // Unchecked cast that lets one List<Menu> adapter take ProductMenu or ComboMenu lists.
        mMenuAdapter.update((List<Menu>) menuList);
    }

    protected abstract void bindMenuViewData(ViewHolder mViewHolder, Menu menu, int position, ImageOptions imageOptions);

    protected abstract void bindProductListView(ViewHolder mViewHolder, Product product, int position, ImageOptions imageOptions);

    /**
     * Implementations request the menu, pass it to refreshProductMenuView, and load entry 0 when
     * the menu is non-empty.
     */
    protected abstract void callProductMenuAPI();

    /**
     * Receives the raw ListView position, with header rows included.
     */
    protected abstract void binaOnItemOnClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onDetach() {
        super.onDetach();
        if (mOnInteractionListener != null) {
            // Drops the reference to the detached host. Add-cart listeners built earlier keep the
            // listener they were given.
            mOnInteractionListener = null;
        }
    }

    /**
     * Common base of the two menu types. It holds only the id, which list requests send as the
     * product type or combo type.
     */
    private static class Menu {
        public int id;
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Store products grouped by product type, with rows drawn from product_item.
     */
    public static class ProductListFragment extends GoodsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set after super.onCreate but before the view is built, so initProductListView sees
            // this layout.
            mProductListItemLayoutId = R.layout.product_item;
        }

        @Override
        protected void bindProductListView(ViewHolder mViewHolder, Product product, int position, ImageOptions imageOptions) {
             //缩略图
            final ImageView productImageIv = mViewHolder.getChildView(R.id.product_image);
            x.image().bind(productImageIv , product.getProductImg(), imageOptions);
             //名称
            final TextView productNameTv = mViewHolder.getChildView(R.id.product_name);
            productNameTv.setText(product.getProductName());
             //已售出多少份
            final TextView productSellNumTv = mViewHolder.getChildView(R.id.product_sell_num);
            // For example, a sell count of 12 shows "已售出12份", and a discount of 25 shows "25元/份";
            // the discount is the price shown.
            productSellNumTv.setText("已售出" + product.getSellCount() + "份");
             //价格
            final TextView productPriceTv = mViewHolder.getChildView(R.id.product_price);
            productPriceTv.setText(String.valueOf(product.getDiscount()) + "元/份");

            //自定义部分
            super.configComm(mViewHolder,product);

            ImageButton addCartIb = mViewHolder.getChildView(R.id.add_cart_ib);
            // A new listener is built on every bind, using the current MODEL and host listener.
            addCartIb.setOnClickListener(getAddCartBtListener(mStoreId,product));
        }

        @Override
        protected void callProductMenuAPI() {
            API.StoreProductType storeProdType = new API.StoreProductType();
            storeProdType.storeId = mStoreId;
            // Asks for mStoreId's product types. The callback parses a Response whose list holds
            // ProductMenu entries, because the TypeReference carries the element type to fastjson.
            storeProdType.post(getActivity(), new IHttpSuccess() {
                @Override
                public void handleResult(int tag, String resultData) {
                    Response<ProductMenu> response = JSON.parseObject(resultData, new TypeReference<Response<ProductMenu>>() {
                    });
                    // callProductListAPI(0) reads entry 0, so it runs only when the response holds
                    // at least one menu entry.
                    ArrayList<ProductMenu> productMenus = response.getList();
                    //更新列表数据
                    refreshProductMenuView(productMenus);

                    //菜单读取成功，读取菜单的第一个菜单项
                    if (!productMenus.isEmpty()) {
                        callProductListAPI(0);
                    }
                }

            });
        }

        @Override
        protected void callProductListAPI(int position) {
            super.callProductListAPI(position);
            // The cast holds because this subclass only feeds ProductMenu lists to the menu
            // adapter. The variable is final so the callback can read its type name for the
            // header.
            final ProductMenu productMenu = (ProductMenu) mMenuAdapter.getItem(position);

            API.StoreProductList storeProdList = new API.StoreProductList();
            storeProdList.storeId = mStoreId;
            storeProdList.productType = productMenu.getId();
            storeProdList.post(getActivity(), new IHttpSuccess() {
                @Override
                public void handleResult(int tag, String resultData) {
                    PageModel<Product> pageData = JSON.parseObject(resultData, new TypeReference<PageModel<Product>>() { });

                    List<Product> productList = pageData.getList();

                    if (productList.isEmpty()) {
                        //没有数据
                    }

                    // An empty page still goes through refreshProductListView, which shows the
                    // no-data text, and the header still names the chosen type.
                    refreshProductListView(pageData.getList());
                    refreshListHeader(productMenu.getTypeName());
                }
            });


        }

        @Override
        protected void bindMenuViewData(ViewHolder mViewHolder, Menu menu, int position, ImageOptions imageOptions) {
            TextView menuTv = mViewHolder.getChildView(R.id.menu_tv);
            menuTv.setText(((ProductMenu)menu).getTypeName());
        }

         @Override
        protected void binaOnItemOnClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * Menu entry for a product type. The no-argument constructor lets JSON parsing create it,
         * and toString prints both name and id.
         */
        public static class ProductMenu extends Menu implements Serializable{
            private static final long serialVersionUID = 1173415953019730435L;
            public String typeName;

            public ProductMenu() {
            }

            public ProductMenu(String typeName, int id) {
                this.typeName = typeName;
                this.id = id;
            }

            @Override
            public String toString() {
                return "ProductMenu{" +
                        "typeName='" + typeName + '\'' +
                        ", id=" + id +
                        '}';
            }

            public String getTypeName() {
                return typeName;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }
        }
    }


    /**
     * Store combos grouped by combo type, with rows drawn from combo_item. Tapping a row hands the
     * combo to the host activity.
     */
    public static class ComboListFragment extends GoodsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mProductListItemLayoutId = R.layout.combo_item;
        }

        @Override
        protected void callProductMenuAPI() {
            API.StoreComboType storeCombo = new API.StoreComboType();
            storeCombo.storeId = mStoreId;
            // Same flow as the product menu: parse ComboMenu entries, refresh the menu, and load
            // entry 0 only when the list is non-empty.
            storeCombo.post(getActivity(), new IHttpSuccess() {
                @Override
                public void handleResult(int tag, String resultData) {
                    Response<ComboMenu> response = JSON.parseObject(resultData, new TypeReference<Response<ComboMenu>>() {});
                    ArrayList<ComboMenu> menuList = response.getList();
                    //更新列表数据
                    refreshProductMenuView(menuList);

                    //菜单读取成功，读取菜单的第一个菜单项
                    if (!menuList.isEmpty()) {
                        callProductListAPI(0);
                    }
                }
            });
        }

        @Override
        protected void callProductListAPI(int position) {
            super.callProductListAPI(position);
            //套餐菜单, 点击记录
            final ComboMenu comboMenu = (ComboMenu) mMenuAdapter.getItem(position);
            API.StoreComboList comboReq = new API.StoreComboList();
            comboReq.storeId = mStoreId;
            // The combo type sent is the id of the menu entry at the clicked position; the final
            // comboMenu also supplies the header name in the callback.
            comboReq.comboType = comboMenu.getId();
            comboReq.post(getActivity(), new IHttpSuccess() {
                @Override
                public void handleResult(int tag, String resultData) {
                    PageModel<Product> storeComboList = JSON.parseObject(resultData, new TypeReference<PageModel<Product>>() {
                    });

                    //更新列表数据
                    refreshProductListView(storeComboList.getList());
                    refreshListHeader(comboMenu.getComboName());
                }

            });
        }

        @Override
        protected void bindMenuViewData(ViewHolder mViewHolder, Menu itemData, int position, ImageOptions imageOptions) {
            TextView menu = mViewHolder.getChildView(R.id.menu_tv);
            menu.setText(((ComboMenu) itemData).getComboName());
        }

        @Override
        protected void bindProductListView(ViewHolder mViewHolder, Product itemData, int position, ImageOptions imageOptions) {
            //缩略图
            final ImageView comboImageView = mViewHolder.getChildView(R.id.combo_image_iv);
            x.image().bind(comboImageView, itemData.getProductImg(), imageOptions);
            //名称
            TextView comboNameTv = mViewHolder.getChildView(R.id.product_name_tv);
            comboNameTv.setText(itemData.getProductName());
            //套餐价格
            TextView comboPriceTv = mViewHolder.getChildView(R.id.combo_price_tv);
            KLog.i(itemData);
            // Shows the bare discount value with no unit text, unlike the product row.
            comboPriceTv.setText("" + itemData.getDiscount());

            //自定义部分
            super.configComm(mViewHolder, itemData);

            ImageView addCartIb = mViewHolder.getChildView(R.id.add_cart_ib);
            addCartIb.setOnClickListener(getAddCartBtListener(mStoreId, itemData));
        }

        @Override
        protected void binaOnItemOnClick(AdapterView<?> parent, View view, int position, long id) {

            // For example, tapping raw position 3 reads adapter item 1, and positions 0 and 1 are
            // ignored.
            int itemPosition = position - 2; //减掉一个headerView，以及计算下标从零算起
            if (itemPosition >= 0) {
                Product product = mProductListAdapter.getItem(itemPosition);
                // The product carries this store's id when it is passed to the host.
                product.setStoreId(mStoreId);
                //通知activity进入购买页面
                mOnInteractionListener.onFragmentNotify(product);
            }
        }

        /**
         * Menu entry for a combo type. toString returns only comboName, so printing a ComboMenu
         * gives just its name.
         */
        public static class ComboMenu extends Menu implements Serializable {
            private static final long serialVersionUID = 7072546378213941144L;
            public String comboName;

            public ComboMenu(String comboName, int id) {
                this.comboName = comboName;
                this.id = id;
            }

            public ComboMenu() {
            }

            @Override
            public String toString() {
                return comboName;
            }

            public String getComboName() {
                return comboName;
            }

            public void setComboName(String comboName) {
                this.comboName = comboName;
            }
        }

    }

    /**
     * Implemented by the host activity and checked in onAttach. It receives combos tapped in
     * ComboListFragment and is passed to add-cart listeners in SINGLE mode.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentNotify(Product product);
    }

    /**
     * Wrapper for the menu responses, read as a JSON object whose list field holds the entries.
     * toString calls list.toString, so it needs a non-null list.
     */
    public static class Response<T>  implements Serializable{
        private static final long serialVersionUID = 4970162478120182354L;
        public ArrayList<T> list;

        @Override
        public String toString() {
            return "Response{" +
                    "list=" + list.toString() +
                    '}';
        }

        public ArrayList<T> getList() {
            return list;
        }

        public void setList(ArrayList<T> list) {
            this.list = list;
        }
    }

    protected void configComm(ViewHolder mViewHolder, Product product){
        TextView comm = mViewHolder.getChildView(R.id.commission_tv);
        // Shown only for a non-zero commission, e.g. 5 gives "返现5元". A zero commission hides the
        // view, which a recycled row may have shown.
        if(product.getCommission() != 0){
            comm.setVisibility(View.VISIBLE);
            comm.setText("返现" + product.getCommission() + "元");
        } else {
            comm.setVisibility(View.GONE);
        }
    }

    protected View.OnClickListener getAddCartBtListener(int storeId, Product product){
        // A ShopDetailActivity host's cart count position is passed to the listener as the
        // animation end positions.
        int[] endPositions = getActivity() instanceof ShopDetailActivity ? ((ShopDetailActivity)getActivity()).getCartNumPosition() : null;
        AnimationAddCartListener animationAddCartListener;
        // Chooses the constructor from the static MODEL: SINGLE also passes the host listener, and
        // any other value leaves it out. Both receive the end positions, which are null when the
        // host is not a ShopDetailActivity.
        switch (MODEL){
            case SINGLE:
                //加入购物车并推入购物车页面
                animationAddCartListener = new AnimationAddCartListener(getActivity(), storeId,product, mOnInteractionListener, endPositions);
                break;
            default:
                //单纯加入购物车
                animationAddCartListener = new AnimationAddCartListener(getActivity(), storeId,product, endPositions);
        }

        return animationAddCartListener;
    }
}

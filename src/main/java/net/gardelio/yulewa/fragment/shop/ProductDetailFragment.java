/*
 * Shows one product: its image, name, price, sales count, store address, a web detail page and a
 * fixed block of purchase notes. The product arrives in the arguments set by `newInstance` and is
 * read in `onCreate`. `onViewCreated` wires the add-to-cart and phone buttons and the scroll fade,
 * then posts the detail request. A successful response fills the views, loads the detail URL,
 * stores the phone number and writes the notes HTML. A failed one shows the server message and the
 * no-data frame.
 */
package net.gardelio.yulewa.fragment.shop;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.activity.ShopDetailActivity;
import net.gardelio.yulewa.base.BaseFragment;
import net.gardelio.yulewa.http.API;
import net.gardelio.yulewa.http.CommonRespInfo;
import net.gardelio.yulewa.interfaces.AnimationAddCartListener;
import net.gardelio.yulewa.interfaces.GradientOnScrollListener;
import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.utils.DeviceUtils;
import net.gardelio.yulewa.widget.ListenedScrollView;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品详情Fragment
 */
@ContentView(R.layout.fragment_product_detail)
public class ProductDetailFragment extends BaseFragment {

    //玻璃效果
    @ViewInject(R.id.glass_scrollView)
    ListenedScrollView mGlassScrollView;
    @ViewInject(R.id.glass_bg)
    RelativeLayout glassBg;

    @ViewInject(R.id.add_cart_ib)
    ImageButton addCartIb;
    @ViewInject(R.id.phone_ib)
    ImageButton phoneIB;

    //基本信息
    @ViewInject(R.id.product_image)
    ImageView productImageIv;
    @ViewInject(R.id.product_name_tv)
    TextView productNameTv;
    @ViewInject(R.id.product_price_tv)
    TextView productPriceTv;
    @ViewInject(R.id.product_sell_num_tv)
    TextView productSellNumTv;
    @ViewInject(R.id.store_address_tv)
    TextView storeAddressTv;

    @ViewInject(R.id.product_detail)
    WebView productDetailWv;
    @ViewInject(R.id.store_detail)
    private WebView store_detail;
    @ViewInject(R.id.frame_nodata_product)
    private FrameLayout frame_nodata_product;

    private Product mProduct;
    /**
     * 商店联系电话
     */
    private String phoneNum;

    /**
     * Putting the product in the arguments lets Android restore it when the fragment is recreated,
     * which a constructor argument would not.
     */
    public static ProductDetailFragment newInstance(Product product) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments `mProduct` stays null, and the detail request further down is skipped.
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable("product");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //加入购物车
        int[] endPositions = ((ShopDetailActivity) getActivity()).getCartNumPosition();
        addCartIb.setOnClickListener(new AnimationAddCartListener(getActivity(),
                mProduct.getStoreId(), mProduct, endPositions));

        phoneIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `phoneNum` is read when the button is tapped, not when the listener is set. It
                // holds the number from the detail response, or null until that arrives.
                DeviceUtils.callPhone(getActivity(), phoneNum);
            }
        });

        //玻璃效果
        GradientOnScrollListener onScrollListener = new GradientOnScrollListener(0f, DensityUtil.dip2px(150));
        onScrollListener.add(glassBg);
        onScrollListener.add(productImageIv);
        mGlassScrollView.setOnScrollListener(onScrollListener);

        if (mProduct != null) {
            callProductDetailAPI(mProduct);
        }

    }

    private void initDetailWebView() {

        // The notes are fixed text with no product data in it. They are the same for every product
        // and are styled by the `app-storecn` rules in the inline style block.
        StringBuilder sb = new StringBuilder("");
        sb.append("<style type=\"text/css\">\n");
        sb.append("\"body {border:0;}\n");
        sb.append("* {margin:0; padding:0;}\n");
        sb.append("ul,ol, li {list-style:none}\n");
        sb.append(".app-storecn {margin:0 auto; padding:0 3%;  color:#999; line-height:20px; font-size:12px; clear:both; overflow:hidden;}\n");
        sb.append(".app-storecn p {margin:0px 0;}\n");
        sb.append(".app-storecn img { max-width:96%}\n");
        sb.append(".app-storecn a {color:#999; }\n");
        sb.append(".app-storecn p.mf { margin-bottom:7px;}\n");
        sb.append("</style>\n");
        sb.append("<div class=\"app-storecn\">\n");
        sb.append("<p>预约提示：</p>\n");
        sb.append("<p class='mf'>无需预约，直接消费（高峰期间消费需排号等位）。</p>\n");
        sb.append("<p>预约逾期保留: </p>\n");
        sb.append("<p class='mf'>预约位逾期不保留，请准时。</p>\n");
        sb.append("<p>退单条件：</p>\n");
        sb.append("<p>购买商品商家未核销，可随时退单。</p>\n");
        sb.append("<p>申请退单后，退单金额原路返回。</p>\n");
        sb.append("<p class='mf'>核销完成以后，不可退单。</p>\n");
        sb.append("<p>商品展示：</p>\n");
        sb.append("<p class='mf'>所售商品以实物为准，展示图片仅供参考。</p>\n");
        sb.append("<p>其它优惠:</p>\n");
        sb.append("<p class='mf'>所购商品暂不享受店内其它优惠</p>\n");
        sb.append("<p>消费者保障：</p>\n");
        sb.append("<p>顾客店内消费时，因商家原因造成订单商品缺少及质量问题，由商家承担相关责任</p>\n");
        sb.append("<p></p>\n");
        sb.append("</div>\n");
        // With a null base URL, relative links in this HTML cannot resolve. The content is decoded
        // under the GBK encoding name given here.
        store_detail.loadDataWithBaseURL(null, sb.toString(), "text/html", "GBK", null);
    }

    /**
     * 调用API-获取商品详情信息
     */
    private void callProductDetailAPI(Product product) {
        API.StoreProductDetail productDetail = new API.StoreProductDetail();
        // The progress indicator is shown before the post so it covers the whole request.
        productDetail.showProgress();
        productDetail.productId = product.getId();
        productDetail.storeId = product.getStoreId();
        productDetail.post(getActivity(), new IHttpSuccess.SimpleHandle() {
            @Override
            public void handleResult(int tag, String resultData) {
                // Fastjson maps the response keys onto the private class through its setters.
                ProductDetailResponse detail = JSON.parseObject(resultData,
                        ProductDetailResponse.class);
                x.image().bind(productImageIv, detail.getProductImg());
                productNameTv.setText(detail.getProductName());
                // The double is turned into text by string concatenation. For example, a price of
                // 25 shows as "25.0".
                productPriceTv.setText(detail.getProductPrice() + "");
                productSellNumTv.setText("已售" + detail.getSellCount()
                        + "份");

                storeAddressTv.setText(detail.getStoreAddress());
                showProductDetails(detail.getDetailUrl());
                // Stored here so the phone button, wired earlier, dials the number from this
                // response.
                phoneNum = detail.getTel();
                // The notes are written only after a successful response, so a failed request
                // shows neither web view's content.
                initDetailWebView();

            }

            @Override
            public void handleFailure(int errorCode, CommonRespInfo respInfo) {
                // The inherited handling runs first. Then the server message is shown and the
                // no-data frame covers the content.
                super.handleFailure(errorCode, respInfo);

                showToast(respInfo.getRespMsg());
                frame_nodata_product.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showProductDetails(final String detailUrl) {
        // `post` queues the load on the WebView's message queue instead of loading during this
        // callback.
        productDetailWv.post(new Runnable() {
            @Override
            public void run() {
                productDetailWv.loadUrl(detailUrl);

            }
        });
    }

    /**
     * Holds the fields of the detail response. Serializable is declared with a fixed
     * `serialVersionUID`, and `toString` lists every field for logging.
     */
    private static class ProductDetailResponse implements Serializable {
        private static final long serialVersionUID = -1106778620179650940L;
        String detailUrl;
        String productImg;
        String productName;
        double productPrice;
        int sellCount;
        String storeAddress;
        double storeLng;
        double storeLat;
        String tel;

        @Override
        public String toString() {
            return "ProductDetailResponse{" +
                    "productImg='" + productImg + '\'' +
                    ", productName='" + productName + '\'' +
                    ", productPrice=" + productPrice +
                    ", sellCount=" + sellCount +
                    ", storeAddress='" + storeAddress + '\'' +
                    ", storeLng=" + storeLng +
                    ", storeLat=" + storeLat +
                    ", tel='" + tel + '\'' +
                    ", detailUrl='" + detailUrl + '\'' +
                    '}';
        }

        public String getProductImg() {
            return productImg;
        }

        public void setProductImg(String productImg) {
            this.productImg = productImg;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public double getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(double productPrice) {
            this.productPrice = productPrice;
        }

        public int getSellCount() {
            return sellCount;
        }

        public void setSellCount(int sellCount) {
            this.sellCount = sellCount;
        }

        public String getStoreAddress() {
            return storeAddress;
        }

        public void setStoreAddress(String storeAddress) {
            this.storeAddress = storeAddress;
        }

        public double getStoreLng() {
            return storeLng;
        }

        public void setStoreLng(double storeLng) {
            this.storeLng = storeLng;
        }

        public double getStoreLat() {
            return storeLat;
        }

        public void setStoreLat(double storeLat) {
            this.storeLat = storeLat;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }
    }


}

/*
 * Lets the user pick one combo or one single product from a store and returns it. onCreate reads
 * the product type and store from the extras and adds a single-choice GoodsFragment to the
 * container. The fragment reports each pick through onFragmentNotify, which shows its name and
 * keeps it. The settle button returns the last pick and closes.
 */
package net.gardelio.yulewa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseTitleActivity;
import net.gardelio.yulewa.fragment.shop.GoodsFragment;
import net.gardelio.yulewa.interfaces.IntentTag;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.model.StoreModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_product)
public class ChooseProductActivity extends BaseTitleActivity implements IntentTag, GoodsFragment.OnFragmentInteractionListener {

    @ViewInject(R.id.product_name)
    TextView mProductNameTv;
    private GoodsFragment fragment;
    private Product mProduct;
    private StoreModel store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // -1 is used when no extras came, so it falls into the default branch below.
        int productType = -1;
        if (null != args) {
            productType = args.getInt("productType");
            store = (StoreModel) args.getSerializable("store");
        }

        // Without a store no fragment is added and the screen stays empty.
        if (null == store) {
            showToast("商品数据没有传到");
        } else {
            // 0 selects combos and 1 selects single products; both use the store id.
            switch (productType) {
                case 0:
                    fragment = GoodsFragment.getSingleChoiceComboFragment(store.getId());
                    getTitleBar().setTitle("选择套餐");
                    break;
                case 1:
                    fragment = GoodsFragment.getSingleChoiceProductFragment(store.getId());
                    getTitleBar().setTitle("选择单品");
                    break;
                default:
                    showToast("商品类型没有传到");
                    break;
            }
//            添加到 fragment_container 上
            if (null != fragment) {
                FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
                tran.add(R.id.fragment_container, fragment).commit();
            }
        }
    }

    @Event(R.id.cart_settle_btn)
    private void cartSettle(View view) {
        Intent data = new Intent();
        data.putExtra("product", mProduct);
        // The result code is 1, not RESULT_OK, so callers must check for 1; the product extra is
        // null if nothing was picked.
        setResult(1, data);
        finish();
    }

    @Override
    public void onFragmentNotify(Product product) {
        mProductNameTv.setText(product.getProductName());
        mProduct = product;
    }
}

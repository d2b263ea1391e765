/*
 * Robolectric tests that drive the app's store screens end to end against the stub server reached
 * through Host: KTV and bar lists, a store's menus, combo detail, cart, check-out with coupon and
 * referrer, member-card pay, order lists, refunds, coupon lists, the store picker and the product
 * chooser. Each test launches its first screen with Host.launch and reaches each next screen with
 * Host.follow, which takes the activity the previous one started. It then waits through await,
 * Host.idleUntil or cartShows until the expected text or state appears. Tests that act as a user
 * first call login with a phone number, and results are checked both on screen and in the server's
 * stored orders and users. Screens that return a result are joined by hand: the test peeks at the
 * request intent, follows it, and feeds the child's result code and intent back with
 * receiveResult.
 */
package net.gardelio.yulewa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.gardelio.yulewa.activity.ActSelectStoreActivity;
import net.gardelio.yulewa.activity.ChooseProductActivity;
import net.gardelio.yulewa.activity.MainActivity;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.model.StoreModel;
import net.gardelio.yulewa.widget.PasswordView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import stubhost.Host;

/** Stores, cart, check-out, orders, refunds and coupons, against the stubs/ server. */
public class StoreJobsTest extends JobTest {

    @Test
    public void ktvTabsListStoresWithCombosAndOpenOne() {
        Activity main = Host.launch(MainActivity.class, new Intent());
        // Item 4 of the satellite menu opens the KTV list, whose first tab must hold only its own
        // stores, hence the check that a 商务 store is absent.
        satelliteMenu(main, 4);
        await(main, "金樽量贩KTV", "星光量贩KTV", "午场欢唱3小时");
        assertFalse(text(main).contains("皇庭商务KTV"));
        // 量贩, tapped while the 商务 list still loads (no rows yet), switches back
        findText(main, "商务").performClick();
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("ktvFragment").getChildFragmentManager().executePendingTransactions();
        tap(main, "量贩");
        await(main, "金樽量贩KTV");
        assertFalse(text(main).contains("皇庭商务KTV"));
        // a row that showed 金樽's parking, wifi and tea, rebound to 星光 (parking, wifi) as a scrolled list does, hides the tea tag
        View jinzun = row(main, "金樽量贩KTV");
        RecyclerView stores = (RecyclerView) jinzun.getParent();
        // Binds 金樽's view holder to 星光's adapter position directly, the call a RecyclerView makes
        // when it recycles a row; the holder keeps its views, so the bind itself must reset tag
        // visibilities left over from the earlier store.
        stores.getAdapter().bindViewHolder(stores.getChildViewHolder(jinzun), stores.getChildAdapterPosition(row(main, "星光量贩KTV")));
        assertEquals(View.GONE, jinzun.findViewById(R.id.tea_tag).getVisibility());
        tap(main, "商务");
        await(main, "皇庭商务KTV", "云顶商务会所");
        assertFalse(text(main).contains("金樽量贩KTV"));
        tap(main, "皇庭商务KTV");
        Activity shop = Host.follow(main);
        // getIntExtra returns 0 when the extra is absent, so reading 3 shows the tapped row passed
        // its own store id.
        assertEquals(3, shop.getIntent().getIntExtra("storeId", 0));
        await(shop, "午场欢唱3小时", "122.0");
    }

    @Test
    public void barsListRowsAndOpenOneWithItsMemberCard() {
        Activity main = Host.launch(MainActivity.class, new Intent());
        satelliteMenu(main, 3);
        await(main, "泡吧", "蓝调酒吧", "夜鹰音乐酒吧");
        // text joins every view's text between | marks, so this regex requires one view whose
        // whole text is a run of non-blank characters, two spaces, then 清吧·驻唱.
        assertTrue(text(main).matches("(?s).*\\|\\S+  清吧·驻唱\\|.*"));
        Activity shop = open(main, "蓝调酒吧");
        // memberCard defaults to 0 here, so 1 proves the list row put the extra on the intent.
        assertEquals(1, shop.getIntent().getIntExtra("memberCard", 0));
        await(shop, "双人微醺套餐");
    }

    @Test
    public void storeShowsMenusGoodsStoreTabDialerAndGallery() {
        // The cast is needed because the gallery check later reads the support fragment manager.
        FragmentActivity shop = (FragmentActivity) store(4, "金樽量贩KTV");
        await(shop, "欢唱套餐", "午场欢唱3小时", "啤酒", "百威啤酒330ml", "已售出111份", "郑州市金水区花园路88号", "店内活动", "苏菲");
        tap(shop, "酒水套餐");
        await(shop, "洋酒尊享套餐", "返现10元");
        // the row that showed 洋酒尊享套餐's commission, reused for 啤酒畅饮套餐 (none), hides it
        View rich = row(shop, "洋酒尊享套餐");
        ListView combos = (ListView) rich.getParent();
        // Passing rich as the convertView makes the adapter reuse it for another position, as
        // ListView does while scrolling; the adapter must therefore hide the commission view, not
        // only show it.
        combos.getAdapter().getView(combos.getPositionForView(row(shop, "啤酒畅饮套餐")), rich, combos);
        assertEquals(View.GONE, rich.findViewById(R.id.commission_tv).getVisibility());
        tap(shop, "小吃");
        await(shop, "水果拼盘");

        tap(shop, "苏菲");
        // getNextStartedActivity consumes each started intent, so the checks read them in order:
        // the activity row first, then the dialer.
        assertEquals("2001", shadowOf(shop).getNextStartedActivity().getStringExtra("actId"));
        shop.findViewById(R.id.phone_ib).performClick();
        assertEquals("tel:0371-65551001", shadowOf(shop).getNextStartedActivity().getDataString());

        shop.findViewById(R.id.shop_image_iv).performClick();
        idle();
        final Fragment gallery = shop.getSupportFragmentManager().findFragmentByTag("gallery");
        // The gallery pager fills asynchronously, so the test waits until its adapter counts the
        // store's three images.
        Host.idleUntil("the store's images", () -> ((ViewPager) gallery.getView().findViewById(R.id.gallery_pager)).getAdapter().getCount() == 3);
        // The first 返回 pops only the gallery fragment and leaves the store open; the second one
        // finishes the activity.
        tap(shop, "返回");
        idle();
        assertNull(shop.getSupportFragmentManager().findFragmentByTag("gallery"));
        assertFalse(shop.isFinishing());
        tap(shop, "返回");
        assertTrue(shop.isFinishing());
    }

    @Test
    public void comboRowOpensItsDetailAndBackClosesIt() {
        Activity shop = store(4, "星光量贩KTV");
        await(shop, "黄金档欢唱4小时");
        tap(shop, "黄金档欢唱4小时");
        await(shop, "151.0", "已售47份", "郑州市二七区大学路16号");
        View detail = shop.findViewById(R.id.product_detail_container);
        // The detail WebView loads a URL ending in the combo's product id, 202.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.product_detail)).getLastLoadedUrl().endsWith("/detail/202"));
        detail.findViewById(R.id.add_cart_ib).performClick();
        // The detail container sits inside the store activity, so its add button updates the same
        // cart bar as the rows do.
        cartShows(shop, "1", "￥151.00");
        tap(shop, "返回");
        idle();
        assertFalse(text(shop).contains("已售47份"));
        assertFalse(shop.isFinishing());
    }

    @Test
    public void comboRowStillOpensItsDetailAfterASecondScreenOfTheStoreCloses() {
        Activity shop = store(4, "星光量贩KTV");
        // the row tapped twice opens the store twice; the top screen is closed again
        ActivityController<? extends Activity> twice = Robolectric.buildActivity(shop.getClass(), shop.getIntent()).setup();
        await(twice.get(), "黄金档欢唱4小时");
        twice.pause().stop().destroy();
        await(shop, "黄金档欢唱4小时");
        tap(shop, "黄金档欢唱4小时");
        await(shop, "151.0", "已售47份");
    }

    @Test
    public void cartAddsWithTheAnimationCountsAndIsKeptPerStore() {
        login("13800000001");
        Activity shop = store(4, "金樽量贩KTV");
        await(shop, "午场欢唱3小时", "黄金档欢唱4小时");
        addToCart(shop, "午场欢唱3小时");
        // One 午场欢唱3小时 at 68 gives count 1 and ￥68.00.
        cartShows(shop, "1", "￥68.00");
        addToCart(shop, "黄金档欢唱4小时");
        // Adding 黄金档欢唱4小时 at 168 gives 68 + 168 = 236 across 2 items.
        cartShows(shop, "2", "￥236.00");

        shop.findViewById(R.id.cart_ib).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(popup, "黄金档欢唱4小时", "午场欢唱3小时");
        row(popup, "黄金档欢唱4小时").findViewById(R.id.add_ib).performClick();
        // One more 黄金档 from the cart popup: 236 + 168 = 404, count 3.
        cartShows(shop, "3", "￥404.00");
        row(popup, "午场欢唱3小时").findViewById(R.id.minus_ib).performClick();
        // Removing the only 午场 row's unit: 404 - 68 = 336, count 2.
        cartShows(shop, "2", "￥336.00");

        // A fresh launch with the same intent still shows 2 items and ￥336.00, so the cart
        // outlives the activity and is keyed to the store.
        Activity again = Host.launch(shop.getClass(), shop.getIntent());
        cartShows(again, "2", "￥336.00");
        again.findViewById(R.id.cart_ib).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Deselecting all asks for confirmation; the positive button applies it, and this screen
        // then shows ￥0.0 while a screen built anew shows ￥0.00, as the two asserts expect.
        popup.findViewById(R.id.unselected_all_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cartShows(again, "0", "￥0.0");
        again.findViewById(R.id.cart_settle_tv).performClick();
        // With nothing selected, settling only shows a toast and starts no activity.
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
        Activity third = Host.launch(shop.getClass(), shop.getIntent());
        cartShows(third, "0", "￥0.00");
    }

    @Test
    public void cartTotalInACommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the cart total must still read
        // ￥68.00; finally restores the default so later tests in the same JVM keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            login("13800000001");
            Activity shop = store(4, "金樽量贩KTV");
            await(shop, "午场欢唱3小时");
            addToCart(shop, "午场欢唱3小时");
            cartShows(shop, "1", "￥68.00");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void checkOutWithCouponAndReferrerRecordsTheServerTotalAndPays() {
        login("13800000005");
        Activity shop = store(3, "蓝调酒吧");
        await(shop, "双人微醺套餐");
        addToCart(shop, "双人微醺套餐");
        cartShows(shop, "1", "￥154.00");
        shop.findViewById(R.id.cart_settle_tv).performClick();
        Activity pay = Host.follow(shop);
        assertEquals(View.GONE, pay.findViewById(R.id.rl_pay_member).getVisibility());
        await(pay, "双人微醺套餐", "￥154.0");

        tap(pay, "选择红包");
        // peekNextStartedActivity leaves the intent queued, so Host.follow can still take it; the
        // peeked intent is the request answered later by receiveResult.
        Intent request = shadowOf(pay).peekNextStartedActivity();
        Activity coupons = Host.follow(pay);
        await(coupons, "全场9折券", "9.0折", "30元代金券", "￥30.0");
        tap(coupons, "30元代金券");
        tap(coupons, "返回");
        shadowOf(pay).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The 30 yuan voucher on the 154 cart leaves 154 - 30 = 124 to pay.
        await(pay, "30元代金券", "￥30.0", "￥124.0");

        tap(pay, "选择好友");
        request = shadowOf(pay).peekNextStartedActivity();
        Activity friends = Host.follow(pay);
        await(friends, "小林", "Leo");
        tap(friends, "小林");
        tap(friends, "完成");
        shadowOf(pay).receiveResult(request, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        await(pay, "13800000001");

        int before = Host.SERVER.orders("13800000005").size();
        tap(pay, "确认支付");
        // Before PaidPayTask.paid is set, the pay answers 支付未完成 and the pay screen stays open for
        // another try.
        Host.idleUntil("the unpaid answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        PaidPayTask.paid = true;
        tap(pay, "确认支付");
        Host.idleUntil("the pay screen to close", pay::isFinishing);
        JSONObject order = null;
        // Keeps the order with lines and the highest id, the newest check-out, since the server's
        // list holds other orders too.
        for (JSONObject o : Host.SERVER.orders("13800000005"))
            if (o.containsKey("lines") && (order == null || o.getIntValue("id") > order.getIntValue("id")))
                order = o;
        // Across the two pay taps the list grows by two, and the newest lined order keeps total
        // 154 before the coupon and amount 124 after it.
        assertEquals(before + 2, Host.SERVER.orders("13800000005").size());
        assertEquals(154.0, order.getDoubleValue("total"), 0.001);
        assertEquals(124.0, order.getDoubleValue("amount"), 0.001);
        assertEquals("CP1005B", order.getString("coupon"));
        // The friend picked earlier is stored on the paying user as its referrer.
        assertEquals("13800000001", Host.SERVER.user("13800000005").getString("referrer"));
    }

    @Test
    public void memberCardAsksForThePayPassword() {
        login("13800000005");
        Activity shop = store(3, "夜鹰音乐酒吧");
        await(shop, "双人微醺套餐");
        addToCart(shop, "双人微醺套餐");
        shop.findViewById(R.id.cart_settle_tv).performClick();
        Activity pay = Host.follow(shop);
        pay.findViewById(R.id.rl_pay_member).performClick();
        tap(pay, "确认支付");
        // The password popup appears only after the pay request, so the wait checks that the
        // latest popup exists and holds a PasswordView.
        Host.idleUntil("the pay password", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() instanceof PasswordView);
        // the card is billing, so it answers unpaid: the pay screen stays for another try
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Six presses of key 1 fill the six-digit pay password, which submits it.
        for (int i = 0; i < 6; i++)
            findText(keys, "1").performClick();
        Host.idleUntil("the unpaid answer", () -> "会员卡支付未开通，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void myOrdersBothTabsAndAnOrdersDetail() {
        login("13800000001");
        FragmentActivity orders = (FragmentActivity) sideMenu(R.id.tv_myorder_menu);
        // The fragment list holds the two tabs in order: index 0 first, index 1 second.
        List<Fragment> tabs = orders.getSupportFragmentManager().getFragments();
        await(tabs.get(0).getView(), "金樽量贩KTV", "蓝调酒吧", "¥98.0元", "3份", "退款");
        await(tabs.get(1).getView(), "星光量贩KTV", "已消费", "皇庭商务KTV", "未支付");
        assertFalse(text(tabs.get(0).getView()).contains("星光量贩KTV"));

        tap(orders, "蓝调酒吧");
        Activity detail = Host.follow(orders);
        // The consume code is shown split as 7011  8245, while the QR checked below encodes it
        // joined as 70118245.
        await(detail, "订单详情", "蓝调酒吧", "7011  8245", "双人微醺套餐", "¥ 46.0");
        final ImageView qr = detail.findViewById(R.id.img_second_orderdetail);
        Host.idleUntil("the QR image", () -> qr.getDrawable() != null);
        Host.idleUntil("the QR of the consume code", () -> loadedQrCodes().contains("70118245"));
    }

    @Test
    public void refundNeedsOneReasonAndChangesTheOrdersStatus() {
        login("13800000005");
        Activity orders = sideMenu(R.id.tv_myorder_menu);
        await(orders, "云顶商务会所", "退款");
        // The refund button on the row finishes the order list and starts the refund screen.
        tap(row(orders, "云顶商务会所").findViewById(R.id.tv_refund_myorder));
        assertTrue(orders.isFinishing());
        Activity refund = Host.follow(orders);
        await(refund, "密码:19384756", "272.0", "计划有变，去不了了", "朋友不来了");
        refund.findViewById(R.id.btn_commit_worn).performClick();
        // Committing with no reason picked shows this toast and stays on the screen.
        assertEquals("请选择退款原因且只能选择一项", ShadowToast.getTextOfLatestToast());
        tap(refund, "朋友不来了");
        refund.findViewById(R.id.btn_commit_worn).performClick();
        // A started activity marks the server's refund answer; the refund screen then finishes and
        // hands over to the order list.
        Host.idleUntil("the order list", () -> shadowOf(refund).peekNextStartedActivity() != null);
        assertTrue(refund.isFinishing());
        FragmentActivity after = (FragmentActivity) Host.follow(refund);
        await(after.getSupportFragmentManager().getFragments().get(1).getView(), "云顶商务会所", "正在退款中");
        for (JSONObject o : Host.SERVER.orders("13800000005"))
            if (o.getIntValue("id") == 5005) {
                // On the server, order 5005 now has status 3 and the chosen reason as refundCause.
                assertEquals(3, o.getIntValue("status"));
                assertEquals("朋友不来了", o.getString("refundCause"));
            }
    }

    @Test
    public void myCouponsBothTabs() {
        login("13800000001");
        FragmentActivity coupons = (FragmentActivity) sideMenu(R.id.tv_mycoupon_menu);
        List<Fragment> tabs = coupons.getSupportFragmentManager().getFragments();
        await(tabs.get(0).getView(), "全场8.5折券", "8.5折", "金樽20元代金券", "¥ 20");
        await(tabs.get(1).getView(), "10元代金券", "蓝调9折券", "已使用");
        assertFalse(text(tabs.get(0).getView()).contains("蓝调9折券"));
    }

    @Test
    public void searchStoresByNameInTheStorePicker() {
        Bundle bundle = new Bundle();
        // The picker reads storeType from the extras bundle; 1 selects the KTV stores.
        bundle.putInt("storeType", 1);
        Activity picker = Host.launch(ActSelectStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActSelectStoreActivity.class).putExtras(bundle));
        await(picker, "金樽量贩KTV", "星光量贩KTV");
        tap(picker, "金樽量贩KTV");
        ((TextView) picker.findViewById(R.id.et_seek_list)).setText("星光");
        picker.findViewById(R.id.tv_seek_list).performClick();
        Host.idleUntil("the search result", () -> findText(picker, "金樽量贩KTV") == null);
        // After the search replaces the rows, the earlier check on 金樽 is cleared, so no stale
        // position points at another row.
        assertEquals(ListView.INVALID_POSITION, ((ListView) picker.findViewById(R.id.activity_list)).getCheckedItemPosition());
        tap(picker, "星光量贩KTV");
        tap(picker, "完成");
        // The picker returns the chosen StoreModel as a Serializable extra; 星光量贩KTV has id 2.
        assertEquals(2, ((StoreModel) shadowOf(picker).getResultIntent().getSerializableExtra("store")).getId());
    }

    /** The store picker before its first page: a pull refreshes nothing; 完成 without a store cancels the pick. */
    @Test
    public void storePickerBeforeItsListAndWithoutAPick() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSelectStoreActivity.class).putExtra("storeType", 1);
        Activity[] picker = new Activity[1];
        // whileServerWaits runs the block while server replies are held back, so the pull gesture
        // (down at y 0, moved and released at y 400) lands before the first page exists.
        whileServerWaits(() -> {
            picker[0] = Host.launch(ActSelectStoreActivity.class, intent);
            View list = picker[0].findViewById(R.id.activity_list);
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        });
        await(picker[0], "金樽量贩KTV");
        tap(picker[0], "完成");
        // 完成 with no store picked returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker[0]).getResultCode());
    }

    @Test
    public void chooseProductListsAStoresGoodsAndReturnsTheChoice() {
        // Only the id is set, which the chooser uses to load that store's goods; productType 1
        // picks the single items.
        StoreModel store = new StoreModel();
        store.setId(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseProductActivity.class);
        intent.putExtra("productType", 1);
        intent.putExtra("store", store);
        Activity choose = Host.launch(ChooseProductActivity.class, intent);
        await(choose, "选择单品", "啤酒", "百威啤酒330ml", "科罗娜啤酒");
        row(choose, "科罗娜啤酒").findViewById(R.id.add_cart_ib).performClick();
        View bar = (View) choose.findViewById(R.id.cart_settle_btn).getParent();
        // The settle button's parent bar shows the name of the item just added.
        assertEquals("科罗娜啤酒", ((TextView) bar.findViewById(R.id.product_name)).getText().toString());
        choose.findViewById(R.id.cart_settle_btn).performClick();
        assertTrue(choose.isFinishing());
        // The chooser finishes with result code 1 and the picked Product, whose id is 152.
        assertEquals(1, shadowOf(choose).getResultCode());
        assertEquals(152, ((Product) shadowOf(choose).getResultIntent().getSerializableExtra("product")).getId());
    }

    // ---- helpers

    private static Activity sideMenu(int id) {
        // Each call launches a fresh main screen, clicks the side-menu entry with the given id and
        // returns the activity it starts.
        Activity main = Host.launch(MainActivity.class, new Intent());
        main.findViewById(id).performClick();
        return Host.follow(main);
    }

    /** Opens a store from the main screen's KTV (4) or bar (3) list. */
    private static Activity store(int item, String name) {
        Activity main = Host.launch(MainActivity.class, new Intent());
        satelliteMenu(main, item);
        await(main, name);
        return open(main, name);
    }

    private static Activity open(Activity from, String name) {
        // Taps the row by its text and returns the activity that tap starts.
        tap(from, name);
        return Host.follow(from);
    }

    private static void addToCart(Activity shop, String name) {
        TextView count = shop.findViewById(R.id.cart_total_num_tv);
        // The count text before the click is kept so the wait ends only once the fly-to-cart
        // animation has updated the count.
        String was = count.getText().toString();
        row(shop, name).findViewById(R.id.add_cart_ib).performClick();
        Host.idleUntil("the fly-to-cart animation", () -> !was.equals(count.getText().toString()));
    }

    private static void cartShows(Activity shop, String count, String total) {
        TextView num = shop.findViewById(R.id.cart_total_num_tv), price = shop.findViewById(R.id.cart_settle_price_tv);
        // Both texts must match exactly as strings, so total formatting such as ￥0.0 against ￥0.00
        // counts.
        Host.idleUntil("cart " + count + " " + total, () -> num.getText().toString().equals(count) && price.getText().toString().equals(total));
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, such as fragment transactions and
        // click results.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Object o) {
        // Wrapping in | marks lets contains and regex checks match whole view texts; texts "a" and
        // "b" give |a|b|.
        return "|" + String.join("|", texts(o)) + "|";
    }
}

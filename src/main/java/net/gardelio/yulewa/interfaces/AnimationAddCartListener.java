/*
 * Click handler for an add-to-cart control. When a fragment interaction listener was supplied, a
 * click only forwards the product to it. Otherwise the clicked view's screen position starts a
 * short red-dot animation toward a fixed end position. Only when that animation ends is the
 * product added to the store's cart through CartDao. The dot lives in a layout that is inflated
 * once per listener, attached to the activity's decor view, and reused for later clicks.
 */
package net.gardelio.yulewa.interfaces;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.fragment.shop.GoodsFragment;
import net.gardelio.yulewa.model.Product;
import net.gardelio.yulewa.utils.CartDao;

/**
 * @文件名 AnimationAddCartListener
 */
public class AnimationAddCartListener implements View.OnClickListener {

    private Product mProduct;
    private GoodsFragment.OnFragmentInteractionListener onFragmentInteractionListener;
    private Context mContext;
    /**
     * Target screen coordinates as {x, y}; only indexes 0 and 1 are read.
     */
    private int[] mEndPositions;
    /**
     * Overlay layout, created lazily on the first animated click and kept for the listener's
     * lifetime.
     */
    private View animationLayout;
    /**
     * Cached dot view inside animationLayout, so every click moves this same view.
     */
    private TextView redPoint;
    private CartDao mCartDao;
    public AnimationAddCartListener(Context context, int storeId, Product product, int[] endPosition) {
        mContext = context;
        this.mProduct = product;
        this.mEndPositions = endPosition;
        mCartDao = CartDao.getInstance(storeId);
    }

    public AnimationAddCartListener(Context mContext, int storeId, Product mProduct, GoodsFragment.OnFragmentInteractionListener onFragmentInteractionListener, int[] endPositions) {
        this(mContext, storeId, mProduct, endPositions);
        this.onFragmentInteractionListener = onFragmentInteractionListener;
    }

    @Override
    public void onClick(View v) {
        // A listener takes the product instead of animating, so in this branch nothing is written
        // to the cart here.
        if(null != onFragmentInteractionListener) {
            onFragmentInteractionListener.onFragmentNotify(mProduct);
        } else {
            int[] startPosition = new int[2];
            v.getLocationOnScreen(startPosition);
            // The context must be an Activity, since the overlay is attached to its window.
            startAddToCartAnimation((Activity) mContext,
                    startPosition,
                    mEndPositions,
                    new AddToCartAnimationFinishListener() {
                        @Override
                        public void OnAddToCartAnimationFinish() {
                            mCartDao.addCart(mProduct);
                        }
                    });
        }
    }

    /**
     *  添加到购物车，开始动画
     *
     * @param act
     * @param startLocation
     * @param endLocations
     * @param animationFinishListener
     */
    public void startAddToCartAnimation(Activity act, int[] startLocation, int[] endLocations, final AddToCartAnimationFinishListener animationFinishListener) {
        final View redPoint = createAnimationView(act, startLocation);

        //开始执行动画一通用法
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(redPoint, "translationX", 0, endLocations[0] - startLocation[0]);
        anim1.setInterpolator(new LinearInterpolator());
        // The vertical move accelerates while the horizontal one is linear, so the dot travels a
        // curve; for start (120, 800) and end (40, 1700) it shifts -80 px across and 900 px down.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(redPoint, "translationY", 0, endLocations[1] - startLocation[1]);
        anim2.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(redPoint, "alpha", 1, 0.5F);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(redPoint, "rotation", 360, 0);

        AnimatorSet set = new AnimatorSet();
        // All four run together over 200 ms, fading the dot to half opacity and spinning it one
        // turn back to 0 degrees.
        set.play(anim1).with(anim2).with(anim3).with(anim4);
        set.setDuration(200);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (redPoint.getVisibility() != View.VISIBLE)
                    redPoint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The dot is hidden before the cart is updated, and it stays attached to the decor
                // view for reuse.
                if (redPoint.getVisibility() != View.GONE)
                    redPoint.setVisibility(View.GONE);
                if (null != animationFinishListener) {
                    animationFinishListener.OnAddToCartAnimationFinish();
                }
            }
        });
    }

    private View createAnimationView(Activity act, int[] startLocation) {
        View aniView = getAnimationLayout(act);
        getAnimationView(aniView);
        // The cast requires the dot's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) redPoint.getLayoutParams();
        // Uses the clicked view's screen coordinates as margins, so the dot starts at the click
        // point relative to the overlay.
        params.leftMargin = startLocation[0];
        params.topMargin = startLocation[1];
        redPoint.setLayoutParams(params);
        return redPoint;
    }

    private void getAnimationView(View aniView) {
        if (redPoint == null) {
            redPoint = (TextView) aniView.findViewById(R.id.red_point);
        }
        redPoint.setVisibility(View.VISIBLE);
    }

    private View getAnimationLayout(Activity act) {
        if (null == animationLayout) {
            ViewGroup vg = (ViewGroup) act.getWindow().getDecorView();
            // Inflated without a parent and then added as the decor view's last child, so it is
            // drawn above the activity content.
            animationLayout = LayoutInflater.from(act).inflate(R.layout.red_point_num, null);
            vg.addView(animationLayout);
        }
        return animationLayout;
    }

    /**
     *  添加到购物车动画执行完毕监听
     */
    public interface AddToCartAnimationFinishListener {
        /**
         * 添加购物车数据，刷新产品数量
         */
        void OnAddToCartAnimationFinish();
    }

}

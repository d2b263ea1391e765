/*
 * Keeps shopping-cart Product rows in the app's xUtils database, tagged by a store id, and pushes
 * the current store's cart to observers after changes. getInstance hands out one shared instance;
 * passing a different store id replaces it with a fresh one. mStoreId is static, so every query,
 * insert and clear uses the store id passed most recently. addCart, increaseProductNum,
 * decreaseProductNum, delCartProduct and clearAll each end in notifyObservers, which re-queries
 * the store's rows and passes that list as the update argument; clear does not notify.
 */
package net.gardelio.yulewa.utils;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gardelio.yulewa.YLWapplication;
import net.gardelio.yulewa.model.Product;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 购物车主管数据
 */
public class CartDao extends Observable {

    /**
     * Database handle obtained through x.getDb; every query and write in this class goes through
     * it.
     */
    private final DbManager daoManager;
    private static CartDao instance;
    /**
     * Static, so old and new instances share it; it stays 0 until getInstance(int) is called, and
     * the no-argument getInstance leaves it unchanged.
     */
    private static int mStoreId;
    /**
     * Gates most of the extra KLog output; some logging, such as in notifyObservers, runs
     * regardless.
     */
    private boolean debug = true;

    private CartDao() {
        DbManager.DaoConfig daoConfig = YLWapplication.getInstance().getDaoConfig();
        daoManager = x.getDb(daoConfig);
    }

    private CartDao(int storeId) {
        this();
        mStoreId = storeId;
        KLog.i("购物车的storeId为" + mStoreId);
    }

    /**
     * 获取CartDao单例
     *
     * @param storeId 店铺id
     */

    public static CartDao getInstance(int storeId) {
        // Builds a new instance when none exists or the store id differs from the last one, e.g.
        // getInstance(3) twice returns the same object, then getInstance(5) replaces it. Observers
        // added to the replaced instance stay with it and get no updates from the new one.
        if (instance == null) {
            instance = new CartDao(storeId);
        } else {
            if (storeId != mStoreId) {
                instance = new CartDao(storeId);
            }
        }
        return instance;
    }

    public static CartDao getInstance() {
        // Reuses whatever store id mStoreId already holds, or 0 if none was ever passed.
        if (instance == null) {
            instance = new CartDao();
        }
        return instance;
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        if (debug) {
            KLog.i("addObserver,此时观察者数量为" + countObservers());
        }
    }

    /**
     * 添加商品到购物车
     */
    public void addCart(Product cart) {
        try {
            KLog.i("需要添加的商品" + cart.toString());
            // The lookup is by product id only, not by store, so a product already stored under
            // another store has that row's count raised instead of being saved again. The count on
            // the passed cart is not used on that path.
            Product existProduct = daoManager.findById(Product.class, cart.getId());
            if (existProduct != null) {//保存前查询是否已经存在,如果存在改为增加数量,否则直接插入数据
                if (debug) {
                    KLog.i("没有存在相同的商品" + cart.toString());
                }
                increaseProductNum(existProduct);
            } else {
                // New rows are tagged with the current store so that queryCartAll and clear find
                // them.
                cart.setStoreId(mStoreId);
                daoManager.save(cart);
            }
            if (debug) {
                KLog.i("保存到购物车" + cart.toString());
            }
        } catch (DbException e) {
            KLog.e(e.getMessage());
        } finally {
            // Runs even after a DbException; on the existing-product path observers are notified
            // once inside increaseProductNum and again here.
            notifyObservers();
        }
    }

    /**
     * 计算商品总价格
     */
    public double calculateTotalPrice(List<Product> mCartListData) {
        // Sums discount times count and skips items whose count or discount is 0; discount 10 with
        // count 3 plus discount 8 with count 2 gives 30 + 16 = 46, and an empty list gives 0.
        double totalPrice = 0;
        for (Product cartModel : mCartListData) {
            if (cartModel.getCount() != 0) {
                if (cartModel.getDiscount() != 0) {
                    totalPrice += cartModel.getDiscount() * cartModel.getCount();
                }
            }
        }
        return totalPrice;
    }

    /**
     * 删除购物车商品
     */

    private void delCartProduct(Product cart) {
        try {
            daoManager.delete(cart);

            if (debug) {
                KLog.i("删除购物车商品" + cart.toString());
            }

        } catch (DbException e) {
            KLog.e(e.getMessage());
        } finally {
            notifyObservers();
        }
    }

    /**
     * 查询当前店铺的所有购物车商品数据
     */
    public List<Product> queryCartAll() {
        List<Product> all;
        try {
            // Filters on storeId, so only the current store's rows come back.
            all = daoManager.selector(Product.class).where("storeId", "=", mStoreId).findAll();
            // Both the null check and the catch fall back to an empty list, so this method never
            // returns null.
            if (all == null) {
                all = new ArrayList<>();
            }
            if (debug) {
                KLog.i("查询出购物车中的所有数据" + all.toString());
            }

        } catch (DbException e) {
            KLog.e(e.getMessage());
            all = new ArrayList<>();
        }
        return all;
    }

    /**
     * 增加商品数量
     */
    public void increaseProductNum(Product cart) {
        if (debug) {
            KLog.i("增加之前" + cart.toString());
        }
        try {
            // Pre-increment stores the new value, e.g. count 2 becomes 3, before saveOrUpdate
            // writes the row or inserts it if its id is not stored yet.
            int num = cart.getCount();
            cart.setCount(++num);
            daoManager.saveOrUpdate(cart);
            // The row is read back only for the debug log.
            Product p = daoManager.findById(Product.class, cart.getId());

            if (debug) {
                KLog.i("增加购物车商品数量" + p.toString());
            }
        } catch (DbException e) {
            KLog.e(e.getMessage());
        } finally {
            notifyObservers();
        }
    }

    /**
     * 减少商品数量,数量为1时删除该商品
     */
    public void decreaseProductNum(Product cart) {
        try {

            if (debug) {
                KLog.i("减少之前" + cart.toString());
            }
            int num = cart.getCount();
            // Counts above 1 drop by one and are saved, so 2 becomes 1; a count of 1 or less
            // deletes the row instead.
            if (num > 1) {
                cart.setCount(--num);

                daoManager.saveOrUpdate(cart);
                Product p = daoManager.findById(Product.class, cart.getId());
                if (debug) {
                    KLog.i("减少购物车商品数量" + p.toString());
                }
            } else {
                if (debug) {
                    KLog.i("删除之前" + queryCartAll().toString());
                }
                // delCartProduct notifies observers itself, and the finally block below notifies
                // again.
                delCartProduct(cart);
                if (debug) {
                    KLog.i("删除购物车商品后" + queryCartAll().toString());
                }

            }
        } catch (DbException e) {
            KLog.e(e.getMessage());
        } finally {
            notifyObservers();
        }
    }

    @Override
    public void notifyObservers() {
        // Observable skips notifyObservers(arg) unless the changed flag is set and clears it
        // afterwards, so setChanged is needed on every call. The one-argument call goes to
        // Observable's own method, not back into this override.
        setChanged();
        notifyObservers(queryCartAll());
        KLog.i("正在逐个的通知各个观察者" + countObservers());
    }

    public void close() {
    }

    /**
     * 计算商品数量
     */
    public int calculateTotalNum(List<Product> mCartListData) {
        // Adds every count with no skipping; counts 2 and 3 give 5, and an empty list gives 0.
        int num = 0;
        for (Product cartModel : mCartListData) {
            num += cartModel.getCount();
        }
        return num;
    }

    /**
     * 清除当前店铺的购物车
     */
    public void clear() {
        // Deletes only rows tagged with the current store and does not call notifyObservers, so
        // observers see the change only on the next notifying call.
        WhereBuilder sql = WhereBuilder.b("storeId", "=", mStoreId);
        try {
            daoManager.delete(Product.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除所有数据
     */
    public void clearAll() {
        try {
            // Removes the cart rows of every store, then the finally block notifies observers with
            // a fresh query of the current store.
            daoManager.delete(Product.class);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            notifyObservers();
        }
    }
}

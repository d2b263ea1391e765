/*
 * Checks CartDao's carts, one per store id: adding a product already in the cart raises its count
 * instead of adding a line, and clearing or decreasing to zero empties only that store's cart.
 * Totals add up count times price.
 */
package net.gardelio.yulewa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.gardelio.yulewa.JobTest;
import net.gardelio.yulewa.model.Product;

import org.junit.Test;

import java.util.List;

/** The cart kept per store in the database. */
public class CartDaoTest extends JobTest {

    @Test
    public void addingAgainCountsUpAndEachStoreKeepsItsOwnCart() {
        CartDao first = CartDao.getInstance(1);
        first.addCart(new Product(11, "啤酒", 10));
        first.addCart(new Product(11, "啤酒", 10));
        first.addCart(new Product(12, "果盘", 25));
        List<Product> cart = first.queryCartAll();
        // Two beers at 10 plus one plate at 25 gives 20 + 25 = 45 in price, and 2 + 1 = 3 items
        // over 2 lines.
        assertEquals(2, cart.size());
        assertEquals(3, first.calculateTotalNum(cart));
        assertEquals(45.0, first.calculateTotalPrice(cart), 0.001);

        CartDao second = CartDao.getInstance(2);
        assertTrue(second.queryCartAll().isEmpty());
        second.addCart(new Product(21, "红酒", 300));
        second.clear();
        assertTrue(second.queryCartAll().isEmpty());
        // A fresh getInstance for store 1 still sees its two lines, so clearing store 2 left them
        // alone.
        assertEquals(2, CartDao.getInstance(1).queryCartAll().size());
    }

    @Test
    public void decreasingTheLastOneRemovesTheLine() {
        CartDao cart = CartDao.getInstance(3);
        cart.addCart(new Product(31, "小吃", 15));
        cart.addCart(new Product(31, "小吃", 15));
        Product line = cart.queryCartAll().get(0);
        // At count 2 one decrease leaves 1; a second decrease removes the line rather than keeping
        // it at 0.
        cart.decreaseProductNum(line);
        assertEquals(1, cart.queryCartAll().get(0).getCount());
        cart.decreaseProductNum(cart.queryCartAll().get(0));
        assertTrue(cart.queryCartAll().isEmpty());

        cart.addCart(new Product(32, "瓜子", 5));
        cart.clearAll();
        assertTrue(cart.queryCartAll().isEmpty());
    }
}

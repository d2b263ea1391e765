package net.gardelio.yulewa.interfaces;

import net.gardelio.yulewa.model.Product;

/**
 * @文件名 OnCartOperationListener
 */
public interface OnCartOperationListener {
    //添加到购物车
    void addCart(Product product);
}

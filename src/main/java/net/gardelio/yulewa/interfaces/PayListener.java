/*
 * Single-method callback handing an OrderModel to the implementer on success.
 */
package net.gardelio.yulewa.interfaces;

import net.gardelio.yulewa.model.OrderModel;

/**
 * @文件名 PayListener
 */
public interface PayListener {
    void onSuccess(OrderModel orderModel);
}

/*
 * Single-method callback passing one string when the send action fires.
 */
package net.gardelio.yulewa.interfaces;

/**
 * @文件名 IEditInputBtnListener
 */
public interface IEditInputBtnListener {
    void BtnSendOnClick(String str);
}

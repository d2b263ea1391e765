/*
 * Single-method callback pairing an integer tag with a string result.
 */
package net.gardelio.yulewa.interfaces;

/**
 * @文件名 IhttpCallBack
 */
public interface IhttpCallBack {
    void callBack(int tag,String str);
}

/*
 * Callback receiving a request's tag and raw response; SimpleHandle adds an empty failure hook
 * that subclasses may override.
 */
package net.gardelio.yulewa.interfaces;

import net.gardelio.yulewa.http.CommonRespInfo;

/**
 * @文件名 IHttpSuccess
 * @请求成功后回掉接口
 */
public interface IHttpSuccess {
    void handleResult(int tag, String response);

    abstract class SimpleHandle implements IHttpSuccess {
        public void handleFailure(int errorNo, CommonRespInfo respInfo) {

        }
    }
}

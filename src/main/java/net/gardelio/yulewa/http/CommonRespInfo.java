/*
 * Holds the outer envelope of a server reply: an int code, a message string and an untyped data
 * object that callers must cast or convert themselves.
 */
package net.gardelio.yulewa.http;

/**
 * 服务器返回的外层数据 {respCode, respMsg, data}
 */
public class CommonRespInfo {

    private int respCode;
    private String respMsg;
    private Object data;

    public int getRespCode() {
        return respCode;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

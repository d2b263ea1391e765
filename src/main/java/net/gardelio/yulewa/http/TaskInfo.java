/*
 * Mutable, serializable record of one HTTP request: an integer tag identifying it, its URL, method
 * and xUtils parameters, flags for showing a dialog and allowing cancellation, and the outcome as
 * a success flag plus any HttpException. Every field is read and written through plain getters and
 * setters, with no validation or derived state.
 */
package net.gardelio.yulewa.http;

import java.io.Serializable;

import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Http请求标签
 * 
 * 
 */
public class TaskInfo implements Serializable
{
    /**
     * Fixed stream version id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7460915808340389109L;

    private int taskTag;
    private String url;
    /**
     * Public, so it can also be assigned directly without going through setHttpMethod.
     */
    public HttpMethod httpMethod;
    private RequestParams reqeustParams;
    /**
     * False until setSuccess is called.
     */
    private boolean isSuccess;

    /**
     * Defaults to true, so a request shows the dialog unless a caller clears this.
     */
    private boolean showDialog = true;
    private boolean reqeustCancelable;
    
    
    private HttpException httpException;

    /**
     * 获得请求标签
     * 
     * @return
     */
    public int getTaskTag()
    {
        return taskTag;
    }

    /**
     * 设定请求标签
     * 
     * @param taskTag
     */
    public void setTaskTag(int taskTag)
    {
        this.taskTag = taskTag;
    }

    public HttpMethod getHttpMethod()
    {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    public boolean isShowDialog()
    {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog)
    {
        this.showDialog = showDialog;
    }

    public RequestParams getReqeustParams()
    {
        return reqeustParams;
    }

    public void setReqeustParams(RequestParams reqeustParams)
    {
        this.reqeustParams = reqeustParams;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public boolean isSuccess()
    {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess)
    {
        this.isSuccess = isSuccess;
    }

    public HttpException getHttpException()
    {
        return httpException;
    }

    public void setHttpException(HttpException httpException)
    {
        this.httpException = httpException;
    }

    public boolean isReqeustCancelable()
    {
        return reqeustCancelable;
    }

    public void setReqeustCancelable(boolean reqeustCancelable)
    {
        this.reqeustCancelable = reqeustCancelable;
    }

}

/*
 * Sends xUtils POST requests and turns the server's JSON reply into IHttpSuccess callbacks. Each
 * post overload packs its inputs into a TaskInfo and ends in post(TaskInfo, IHttpSuccess), which
 * checks the network and hands the request to x.http() with a new ResultHandler. ResultHandler
 * shows an optional progress dialog while the request runs, parses the reply as CommonRespInfo and
 * sends it to the callback according to respCode.
 */
package net.gardelio.yulewa.http;

import android.app.ProgressDialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import net.gardelio.yulewa.interfaces.IHttpSuccess;
import net.gardelio.yulewa.utils.DeviceUtils;
import net.gardelio.yulewa.utils.ViewUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HTTPLoader {

	private Context mContext;

	private HTTPLoader(Context context) {
		mContext = context;
	}

	/**
	 * A new loader is made for each call; the only state it holds is the context used for dialogs.
	 */
	public static HTTPLoader start(Context context) {
		return new HTTPLoader(context);
	}

	public void post(TaskInfo taskInfo) {
		// With a null callback the reply is still parsed and logged, but no result is delivered.
		post(taskInfo, null);
	}

	/**
	 * @param url           地址
	 * @param requestParams 参数
	 * @param callBack      请求回调
	 */
	public void post(String url, RequestParams requestParams, IHttpSuccess callBack) {
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setUrl(url);
		taskInfo.setReqeustParams(requestParams);
		post(taskInfo, callBack);
	}

	public void post(int tag, RequestParams requestParams, boolean showDialog, boolean cancelable, IHttpSuccess callBack) {
		TaskInfo mTaskInfo = new TaskInfo();
		mTaskInfo.setTaskTag(tag);
		// The URL recorded in TaskInfo is taken from the params themselves.
		mTaskInfo.setUrl(requestParams.getUri());
		mTaskInfo.setReqeustParams(requestParams);
		mTaskInfo.setShowDialog(showDialog);
		mTaskInfo.setReqeustCancelable(cancelable);
		post(mTaskInfo, callBack);
	}

	/**
	 * 发送http请求
	 *
	 * @param taskInfo 请求参数信息
	 * @param callBack 请求回调
	 */
	public void post(TaskInfo taskInfo, IHttpSuccess callBack) {
		RequestParams params = taskInfo.getReqeustParams();

		// 只记录地址，参数中含有密码和token
		KLog.e(params.getUri());
		// When there is no network only the dialog is shown; the callback gets neither a result
		// nor a failure.
		if (!DeviceUtils.isHasNetWork()) {
			ViewUtils.showNoNetworkDialog(mContext);
		} else {
			x.http().post(params, new ResultHandler(mContext, taskInfo, callBack));
		}
	}

	public void post(RequestParams params, IHttpSuccess callback, boolean showProgress) {
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setUrl(params.getUri());
		taskInfo.setReqeustParams(params);
		taskInfo.setShowDialog(showProgress);
		// Marks the body parameters to be sent as JSON content; the tag stays at its TaskInfo
		// default.
		params.setAsJsonContent(true);
		post(taskInfo, callback);
	}

	/**
	 * Maps xUtils callbacks onto IHttpSuccess. Only code 0 reaches handleResult. Every other code,
	 * and every error, reaches the callback only if it is a SimpleHandle.
	 */
	private static class ResultHandler implements Callback.ProgressCallback<String> {

		private IHttpSuccess mCallBack;
		private TaskInfo mTaskInfo;

		public static final int SUCCESS = 0;
		public static final int FAIL = 1;
		public static final int MSG_SEND_FAIL = 2;
		public static final int TOKEN_INVAILD = 3;
		public static final int PASSWORD_ERROR = 5;

		public static final int OPERATE_MORE = 9;

		/**
		 * Stays null unless the task asked for a dialog, so show and cancel below do nothing in
		 * that case.
		 */
		private ProgressDialog loadingDialog;

		ResultHandler(Context context, TaskInfo taskInfo, IHttpSuccess callBack) {
			mTaskInfo = taskInfo;
			mCallBack = callBack;
			if (mTaskInfo.isShowDialog()) {
				loadingDialog = new ProgressDialog(context);
				loadingDialog.setCancelable(taskInfo.isReqeustCancelable());
				loadingDialog.setMessage("加载中...");
			}
		}

		@Override
		public void onWaiting() {

		}

		@Override
		public void onStarted() {
			showProgressDialog();
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {

		}

		@Override
		public void onSuccess(String result) {
			KLog.i(result);
			// Set before parsing, so it only means that an answer arrived, not that respCode was
			// 0.
			mTaskInfo.setSuccess(true);
			CommonRespInfo respInfo = JSON.parseObject(result, CommonRespInfo.class);
			String msg = respInfo.getRespMsg();
			if (!"操作成功".equals(msg))
				KLog.e(respInfo.getRespMsg());
			switch (respInfo.getRespCode()) {
				case SUCCESS:
					// A null data field is passed on as an empty string.
					if (mCallBack != null)
						mCallBack.handleResult(mTaskInfo.getTaskTag(), String.valueOf(
								respInfo.getData() == null ? "" : respInfo.getData()));
					break;
				case FAIL:
					if (mCallBack instanceof IHttpSuccess.SimpleHandle)
						((IHttpSuccess.SimpleHandle) mCallBack).handleFailure(FAIL, respInfo);
					break;
				case MSG_SEND_FAIL:
					if (mCallBack instanceof IHttpSuccess.SimpleHandle)
						((IHttpSuccess.SimpleHandle) mCallBack).handleFailure(MSG_SEND_FAIL, respInfo);
					break;
				case TOKEN_INVAILD:
					ViewUtils.showToast("Token失效");
					if (mCallBack instanceof IHttpSuccess.SimpleHandle)
						((IHttpSuccess.SimpleHandle) mCallBack).handleFailure(TOKEN_INVAILD, respInfo);
					break;
				case PASSWORD_ERROR:
					ViewUtils.showToast("密码不正确");
					if (mCallBack instanceof IHttpSuccess.SimpleHandle)
						((IHttpSuccess.SimpleHandle) mCallBack).handleFailure(PASSWORD_ERROR, respInfo);
					break;
				// Codes without their own case, including OPERATE_MORE (9), reach a SimpleHandle
				// with the server's code.
				default:
					if (mCallBack instanceof IHttpSuccess.SimpleHandle)
						((IHttpSuccess.SimpleHandle) mCallBack).handleFailure(respInfo.getRespCode(), respInfo);
					KLog.i(respInfo.getRespMsg());
					break;
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			KLog.e(ex + ",isOnCallback==" + isOnCallback);
			mTaskInfo.setSuccess(false);
			// A timeout, an error status or an answer that fails in onSuccess reaches a SimpleHandle
			// as a FAIL with a message of its own.
			if (mCallBack instanceof IHttpSuccess.SimpleHandle) {
				CommonRespInfo respInfo = new CommonRespInfo();
				respInfo.setRespCode(FAIL);
				respInfo.setRespMsg("网络请求失败");
				((IHttpSuccess.SimpleHandle) mCallBack).handleFailure(FAIL, respInfo);
			}
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {
			// Runs after both success and error, so the dialog is always closed once the request
			// ends.
			cancelProgressDialog();
		}

		private void showProgressDialog() {
			if (loadingDialog != null) {
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		}

		private void cancelProgressDialog() {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}

	}
}

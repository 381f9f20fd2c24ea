/*
 * Turns numeric result codes, sent as Message.what, into toast messages on the given activity.
 * Code 1 reports a successful send; the other codes report permission, server, packet, network,
 * file or unknown errors.
 */
package com.selritia.jxt_hbedu.client.activity.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.selritia.jxt_hbedu.client.util.Utils;

public class ResultHandler {

	public ResultHandler(Activity activity) {
		this.activity = activity;
	}

	private Activity activity;

	// 用于消息传递过程
	public Handler mResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.showToast(activity, "发送成功");
				break;
			case 10:
				Utils.showToast(activity, "没有权限");
				break;
			case 11:
				Utils.showToast(activity, "无效的操作");
				break;
			case 102:
				Utils.showToast(activity, "服务器读数据出错");
				break;
			case 201:
				Utils.showToast(activity, "数据包长度不对");
				break;
			case 202:
				Utils.showToast(activity, "数据包指令不正确");
				break;
			case 203:
				Utils.showToast(activity, "数据包请求类型不正确");
				break;
			case 204:
				Utils.showToast(activity, "数据包内容解析出错");
				break;
			case 501:
				Utils.showToast(activity, "无效的数据内容");
				break;
			case 601:
				Utils.showToast(activity, "可能由于网络慢，请再次尝试");
				break;
			case 602:
				Utils.showToast(activity, "读取文件出错");
				break;
			case 603:
				Utils.showToast(activity, "删除文件出错");
				break;
			case 999:
				Utils.showToast(activity, "未知错误");
				break;
			}
		}
	};
}

/*
 * Asks the server for the current unhandled items by sending a PendingCommand of type
 * CMD_SYSTEM_PENDING through the Transport held by this instance, then unwraps the Pending from
 * the checked reply.
 */
package com.selritia.jxt_hbedu.client.service.system;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.system.PendingCommand;
import com.selritia.jxt_hbedu.client.datamodel.system.Pending;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

/**
 * 显示未处理事项Service
 */
public class PendingService extends BaseService {
	Transport transport = new Transport();

	public PendingService(Activity activity) {
		this.activity = activity;
	}

	public Pending getPending() {
		Pending result = null;
		try {
			// 创建提交的消息
			PendingCommand submitPendingCommand = new PendingCommand();
			// 设置请求的类型
			submitPendingCommand.setCommand(PendingCommand.CMD_SYSTEM_PENDING);
			// 传递消息并接收返回的对象
			BaseCommand spc = transport.submit(submitPendingCommand);
			// 验证返回的对象是否合法
			checkValid(spc);
			// 转换成具体的返回对象
			PendingCommand revPending = new PendingCommand(spc);
			// 取出接收的未处理事项结果
			result = revPending.getPending();

		} catch (Exception e) {
			// Any failure in submit, checkValid or conversion is printed, and the method returns
			// null.
			e.printStackTrace();
		}
		return result;
	}



}

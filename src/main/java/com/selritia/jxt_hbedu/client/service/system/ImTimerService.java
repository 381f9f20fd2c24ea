/*
 * Fetches instant messages from the server by sending an ImTimerCommand of type CMD_IM_GET through
 * the Transport held by this instance, then reads the Im list from the checked reply. Any
 * exception is printed and null is returned.
 */
package com.selritia.jxt_hbedu.client.service.system;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.system.ImTimerCommand;
import com.selritia.jxt_hbedu.client.datamodel.im.Im;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

import java.util.List;

/**
 * 获取即时消息Service
 */
public class ImTimerService extends BaseService {
	Transport transport = new Transport();

	public ImTimerService() {
	}

	public ImTimerService(Activity activity) {
		this.activity = activity;
	}

	public List<Im> getIm() {
		List<Im> result = null;
		try {
			// 创建提交的消息
			ImTimerCommand submitImTimerCommand = new ImTimerCommand();
			// 设置请求的类型
			submitImTimerCommand.setCommand(ImTimerCommand.CMD_IM_GET);
			// 传递消息并接收返回的对象
			BaseCommand imTc = transport.submit(submitImTimerCommand);
			// 验证返回的对象是否合法
			checkValid(imTc);
			// The reply is only converted when activity is set; with a null activity the method
			// returns null even after a valid reply.
			if (activity != null) {
				// 转换成具体的返回对象
				ImTimerCommand revImTimer = new ImTimerCommand(imTc);
				// 取出接收的通知结果
				result = revImTimer.getIm();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

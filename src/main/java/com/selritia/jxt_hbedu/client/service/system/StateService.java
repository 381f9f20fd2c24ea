/*
 * Checks whether the server answers a StateCommand with a success code.
 */
package com.selritia.jxt_hbedu.client.service.system;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.system.StateCommand;
import com.selritia.jxt_hbedu.client.transport.Transport;

public class StateService {

	public StateService(){
		
	}
	
	public boolean state() {
		// The method returns true only when a reply arrives with RESPONSE_SUCCESS; a different
		// code, a null reply or any exception from submit yields false.
		boolean result = true;
		try {
			Transport transport=new Transport();
			//实例化消息
			StateCommand daC = new StateCommand();
			//传递消息并接收返回的对象
			BaseCommand bc = transport.submit(daC);
		
			//取得响应码
			int i =bc.getResponeCode();
			Log.i("AppService","i:"+i);
			if(i != BaseCommand.RESPONSE_SUCCESS)
				result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
}

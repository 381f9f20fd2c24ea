/*
 * Fetches the full list of schedule types. getScheduleTypeList sends a ScheduleTypeCommand that
 * carries only the list command code, with no paging, through the service's Transport. It then
 * runs checkValid and returns the list read from the wrapped reply, or null after printing any
 * exception.
 */
package com.selritia.jxt_hbedu.client.service.schedule;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.schedule.ScheduleTypeCommand;
import com.selritia.jxt_hbedu.client.datamodel.schedule.ScheduleType;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

import java.util.List;

public class ScheduleTypeService extends BaseService
{
	Transport transport=new Transport();
	
	/**
	 * Leaves activity unassigned, so only the Activity constructor sets it.
	 */
	public ScheduleTypeService()
	{
		
	}
	
	public ScheduleTypeService(Activity activity)
	{
		this.activity=activity;
	}
	
	//日程类型
	public List<ScheduleType> getScheduleTypeList()
	{
		List<ScheduleType> list=null;
		BaseCommand sendCommand=null;
		try{
			//获取日程类型列表
			sendCommand=new ScheduleTypeCommand();
			sendCommand.setCommand(ScheduleTypeCommand.CMD_SCHEDULETYPE_LIST);
			
			BaseCommand recvCommand=transport.submit(sendCommand);
			checkValid(recvCommand);
			
			ScheduleTypeCommand typeRecv=new ScheduleTypeCommand(recvCommand);
			list=typeRecv.getList();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return list;
	}
}

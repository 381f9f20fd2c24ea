/*
 * Manages schedule entries on the server: listing a page within a date range, and fetching,
 * adding, updating or deleting one entry. Every method builds a ScheduleCommand, submits it
 * through the one Transport this service holds, calls checkValid on the reply and reads the result
 * from a ScheduleCommand built around it. Exceptions are printed; the list and item lookups then
 * return null and the three change methods return false.
 */
package com.selritia.jxt_hbedu.client.service.schedule;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.schedule.ScheduleCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.schedule.Schedule;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

public class ScheduleService extends BaseService
{
	Transport transport=new Transport();
	
	/**
	 * Leaves activity unassigned, unlike the Activity constructor.
	 */
	public ScheduleService()
	{
	}
	
	public ScheduleService(Activity activity)
	{
		this.activity=activity;
	}
	
	public PageData getScheduleList(int pageSize, int pageNum, String startDate, String endDate)
	{
		PageData list=null;
		// Declared as BaseCommand, so every ScheduleCommand setter below needs a cast; setCommand
		// needs none because BaseCommand provides it.
		BaseCommand sendCommand=null;
		try{
			//获取日程列表
			sendCommand=new ScheduleCommand();
			sendCommand.setCommand(ScheduleCommand.CMD_SCHEDULE_LIST);
			((ScheduleCommand)sendCommand).setPageSize(pageSize);
			((ScheduleCommand)sendCommand).setPageNum(pageNum);
			((ScheduleCommand)sendCommand).setStartDate(startDate);
			((ScheduleCommand)sendCommand).setEndDate(endDate);
			
			// startDate and endDate are passed on as strings unchanged; no format check happens
			// before submit.
			BaseCommand recvCommand=transport.submit(sendCommand);
			checkValid(recvCommand);
			
			ScheduleCommand scheduleRecv=new ScheduleCommand(recvCommand);
			list=scheduleRecv.getList();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return list;
	}
	
	//添加一条日程
	public Boolean sendSchedule(String theme, String place, String note,
								String startTime, String endTime, int typeId,
									Boolean privacy, Boolean remind, int reminderTime)
	{
		// Boxed Boolean starting at false; it stays false when anything throws and otherwise takes
		// the value of getSendResult.
		Boolean sendResult=false;
		BaseCommand sendCommand=null;
		try{
			//添加一条新日程
			sendCommand=new ScheduleCommand();
			sendCommand.setCommand(ScheduleCommand.CMD_SCHEDULE_SEND);
			((ScheduleCommand)sendCommand).setTheme(theme);
			((ScheduleCommand)sendCommand).setPlace(place);
			((ScheduleCommand)sendCommand).setNote(note);
			((ScheduleCommand)sendCommand).setStartTime(startTime);
			((ScheduleCommand)sendCommand).setEndTime(endTime);
			((ScheduleCommand)sendCommand).setTypeId(typeId);
			((ScheduleCommand)sendCommand).setPrivacy(privacy);
			((ScheduleCommand)sendCommand).setRemind(remind);
			((ScheduleCommand)sendCommand).setReminderTime(reminderTime);
			
			BaseCommand recvCommand=transport.submit(sendCommand);
			checkValid(recvCommand);
			
			ScheduleCommand scheduleRecv=new ScheduleCommand(recvCommand);
			sendResult=scheduleRecv.getSendResult();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return sendResult;
	}
	
	//获取某条日程安排
	public Schedule getScheduleItem(long id)
	{
		Schedule item = null;
		BaseCommand sendCommand=null;
		try{
			//获取日程详情
			sendCommand=new ScheduleCommand();
			// Only the command code and the id are set for a lookup.
			sendCommand.setCommand(ScheduleCommand.CMD_SCHEDULE_GET);
			((ScheduleCommand)sendCommand).setId(id);
			
			BaseCommand recvCommand=transport.submit(sendCommand);
			checkValid(recvCommand);
			ScheduleCommand scheduleRecv=new ScheduleCommand(recvCommand);
			// item stays null if checkValid or reading the reply throws.
			item=scheduleRecv.getItem();
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return item;
	}
	
	//修改某条日程
	public Boolean updateSchedule(long id, String theme, String place, String note, String startTime, 
											String endTime, int typeId, Boolean privacy, Boolean remind, int reminderTime)
	{
		Boolean sendResult=false;
		BaseCommand sendCommand=null;
		try{
			//更新一条日程
			sendCommand=new ScheduleCommand();
			// Uses CMD_SCHEDULE_SEND, the same code as sendSchedule; the only difference in what
			// is put on the command is the setId call below.
			sendCommand.setCommand(ScheduleCommand.CMD_SCHEDULE_SEND);
			((ScheduleCommand)sendCommand).setId(id);
			((ScheduleCommand)sendCommand).setTheme(theme);
			((ScheduleCommand)sendCommand).setPlace(place);
			((ScheduleCommand)sendCommand).setNote(note);
			((ScheduleCommand)sendCommand).setStartTime(startTime);
			((ScheduleCommand)sendCommand).setEndTime(endTime);
			((ScheduleCommand)sendCommand).setTypeId(typeId);
			((ScheduleCommand)sendCommand).setPrivacy(privacy);
			((ScheduleCommand)sendCommand).setRemind(remind);
			((ScheduleCommand)sendCommand).setReminderTime(reminderTime);
			
			BaseCommand recvCommand=transport.submit(sendCommand);
			checkValid(recvCommand);
			ScheduleCommand scheduleRecv=new ScheduleCommand(recvCommand);
			sendResult=scheduleRecv.getSendResult();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return sendResult;
	}
	
	//删除某条日程
	public Boolean deleteSchedule(long id)
	{
		// Stays false on any exception; otherwise it holds what getDeleteResult returns.
		Boolean deleteResult=false;
		BaseCommand sendCommand=null;
		try{
			//删除一条日程
			sendCommand=new ScheduleCommand();
			sendCommand.setCommand(ScheduleCommand.CMD_SCHEDULE_DELETE);
			((ScheduleCommand)sendCommand).setId(id);
			
			BaseCommand recvCommand=transport.submit(sendCommand);
			checkValid(recvCommand);
			ScheduleCommand scheduleRecv=new ScheduleCommand(recvCommand);
			deleteResult=scheduleRecv.getDeleteResult();
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return deleteResult;
	}
}

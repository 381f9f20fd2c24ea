/*
 * Wraps the server's message operations. Each public method fills a MessageCommand with a command
 * code and arguments, hands it to a Transport, and reads the answer by building a MessageCommand
 * from the returned BaseCommand. Errors are printed and swallowed, so callers get null or false
 * instead of an exception.
 */
package com.selritia.jxt_hbedu.client.service.message;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.message.MessageCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.message.Message;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

public class MessageService extends BaseService{	
	/**
	 * Shared by all calls on this instance; getMessage and sendMessage replace it with a fresh
	 * Transport, and any later call on this service then uses that one.
	 */
	Transport transport=new Transport();
	
	public MessageService(Activity activity)
	{
		this.activity=activity;
	}
	
	public PageData getMessageList(int pageSize,int pageNum,int type)
	{
		PageData list=null;
		try{		
			MessageCommand messageCommand=new MessageCommand();
			messageCommand.setCommand(MessageCommand.CMD_MESSAGE_LIST);
			messageCommand.setPageSize(pageSize);
			messageCommand.setPageNum(pageNum);
			messageCommand.setType(type);
			BaseCommand recvCommand=transport.submit(messageCommand);

			// Runs before the reply is unpacked; if it throws, the catch leaves list null.
			checkValid(recvCommand);
			
			MessageCommand messageRecv=new MessageCommand(recvCommand);
			list=messageRecv.getList();

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return list;
	}


	public Message getMessage(String MessageId) {
		Message item=null;
		
		try{
			MessageCommand messageCommand=new MessageCommand();
			messageCommand.setCommand(MessageCommand.CMD_MESSAGE_GET);
			messageCommand.setIdString(MessageId);
			
			transport =new Transport();
			BaseCommand recvCommand =  transport.submit(messageCommand);
			
			// The reply is wrapped straight after submit, with no checkValid call between them as
			// there is in getMessageList.
			MessageCommand messageRecv = new MessageCommand(recvCommand);
			item = messageRecv.getItem();
	
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return item;
	}
	
	//发送短信
	public Boolean sendMessage(String content, String time, String recvPhone) 
	{
		// Starts false, so any exception from building, submitting or reading the reply makes the
		// method return false.
		Boolean b=false;
		try{		
			MessageCommand messageCommand=new MessageCommand();
			messageCommand.setCommand(MessageCommand.CMD_MESSAGE_SEND);
			messageCommand.setContent(content);
			messageCommand.setTime(time);
			messageCommand.setRecvPhone(recvPhone);
			transport =new Transport();
			BaseCommand recvCommand =  transport.submit(messageCommand);
			
	    	MessageCommand messageRecv = new MessageCommand(recvCommand);
	    	b = messageRecv.getSendResult();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return b;
	} 

}

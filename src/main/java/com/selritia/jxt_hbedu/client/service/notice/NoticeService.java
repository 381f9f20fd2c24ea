/*
 * Fetches notices from the server: either a paged list or one notice by id. Each request is built
 * as a NoticeCommand, submitted through a Transport, checked with checkValid and read back by
 * wrapping the reply in a new NoticeCommand. Any exception is printed and the method returns null.
 */
package com.selritia.jxt_hbedu.client.service.notice;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.notice.NoticeCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.notice.Notice;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

public class NoticeService extends BaseService
{
	Transport transport=new Transport();
	public NoticeService(Activity activity)
	{
		this.activity=activity;
	}
	
	public PageData getNoticeList(int pageSize, int pageNum)
	{
		PageData list=null;
		try{
			NoticeCommand noticeCommand=new NoticeCommand();
			noticeCommand.setCommand(NoticeCommand.CMD_NOTICE_LIST);
			noticeCommand.setPageSize(pageSize);
			noticeCommand.setPageNum(pageNum);

			// Uses the Transport created with the service, unless getNotice has already swapped in
			// a new one, which then serves this call too.
			BaseCommand recvCommand=transport.submit(noticeCommand);

			checkValid(recvCommand);
			
			NoticeCommand noticeRecv=new NoticeCommand(recvCommand);
			list=noticeRecv.getList();

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return list;
	}

	public Notice getNotice(Long noticeId) {
		Notice item=null;
		
		try{
			NoticeCommand noticeCommand=new NoticeCommand();
			noticeCommand.setCommand(NoticeCommand.CMD_NOTICE_GET);
			noticeCommand.setId(noticeId);

			transport =new Transport();
			BaseCommand recvCommand =  transport.submit(noticeCommand);
			
			checkValid(recvCommand);
			
			NoticeCommand noticeRecv = new NoticeCommand(recvCommand);
			item = noticeRecv.getItem();
	
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return item;
	}
}

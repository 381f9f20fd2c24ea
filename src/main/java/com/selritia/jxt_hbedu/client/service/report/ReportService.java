/*
 * Sends reports and replies, and fetches report lists and single reports from the server. Each
 * method fills a ReportCommand with a command code and data, submits it through the shared
 * Transport, runs checkValid on the reply and reads the result from a ReportCommand built around
 * that reply. The two sending methods also attach files taken from the static Variable.fileNum and
 * Variable.fileArray, so the caller must set those before calling. Failures are printed and turned
 * into null, false or -5.
 */
package com.selritia.jxt_hbedu.client.service.report;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.report.ReportCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.report.Report;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

import java.io.File;

public class ReportService extends BaseService {
	Transport transport = new Transport();

	public ReportService(Activity activity) {
		this.activity = activity;
	}
	
	//发送报告
	public int sendReport(int type,
                              String time,
                              String secondTitle,
                              String recvsId, String content) {
		try {
			Report report = new Report();
			report.setType(type);
			report.setTime(time);
			report.setSecondTitle(secondTitle);
			report.setReceiverID(recvsId);
			report.setContent(content);

			// Both arrays have Global.attachmentNum slots; only the first fileNum are filled and
			// the rest stay null. If fileNum is larger than attachmentNum, the loop throws
			// ArrayIndexOutOfBoundsException and the method returns -5.
			String pathArray[] = new String[Global.attachmentNum];
			String fileNameArray[] = new String[Global.attachmentNum];
			// Copied once into a local, so the loop bound and the value given to setAttachmentNum
			// are the same number.
			int fileNum = Variable.fileNum;
			for(int i=0;i<fileNum;i++) {
				File file = Variable.fileArray[i];
				pathArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}

			ReportCommand reportCommand = new ReportCommand();
			reportCommand.setCommand(ReportCommand.CMD_REPORT_WRITE);
			reportCommand.setItem(report);
			reportCommand.setAttachmentNum(fileNum);
			reportCommand.setPathArray(pathArray);
			reportCommand.setFileNameArray(fileNameArray);
			
			BaseCommand recvCommand= transport.submit(reportCommand);
			
			checkValid(recvCommand);
			
	    	ReportCommand recv = new ReportCommand(recvCommand);
	    	// The count set above tells the receiver how many array slots are in use.
	    	return recv.sendResult();
		} catch (Exception e) 
		{
			e.printStackTrace();
			// -5 is returned for any exception on the client side, from reading the files through
			// submit, checkValid and reading the reply; every other result comes from sendResult.
			return -5;
		}

	}
	
	//获得已发送报告列表
	public PageData getSendReportList(int id,int pageSize,int pageNum)
	{
		PageData list=null;
		try {
			ReportCommand reportCommand = new ReportCommand();
			reportCommand.setCommand(ReportCommand.CMD_REPORT_SEND_LIST);
			// The id goes in as an int through setIdInt, while the single-report calls use setId
			// with a long.
			reportCommand.setIdInt(id);
			reportCommand.setPageSize(pageSize);
			reportCommand.setPageNum(pageNum);
			BaseCommand recvCommand = transport.submit(reportCommand);
			
			checkValid(recvCommand);
			
			ReportCommand recv = new ReportCommand(recvCommand);
	    	// getList takes a selector constant from the command; this method passes SEND_LIST,
	    	// getRecvReportList passes RECV_LIST and getReplyList passes REPLY_LIST.
	    	list = recv.getList(recv.SEND_LIST);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return list;
	}
	
	//获取收到的报告列表
	public PageData getRecvReportList(int id,int pageSize,int pageNum) {
	PageData list=null;
		try {
			ReportCommand reportCommand = new ReportCommand();
			reportCommand.setCommand(ReportCommand.CMD_REPORT_RECV_LIST);
			reportCommand.setIdInt(id);
			reportCommand.setPageSize(pageSize); 
			reportCommand.setPageNum(pageNum);
			BaseCommand recvCommand = transport.submit(reportCommand);
			
			checkValid(recvCommand);
			
			ReportCommand recv = new ReportCommand(recvCommand);
	    	list = recv.getList(recv.RECV_LIST);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return list;
	}
	
	//根据reportId查看报告
	public Report getReport(long reportId) {
		Report report=null;
		try {
			ReportCommand reportCommand = new ReportCommand();
			reportCommand.setId(reportId);
			reportCommand.setCommand(ReportCommand.CMD_REPORT_GET);
			BaseCommand recvCommand = transport.submit(reportCommand);
			
			checkValid(recvCommand);
			
			ReportCommand recv = new ReportCommand(recvCommand);
			report=recv.getReport();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return report;
	}
	
	//发送报告回复
	public boolean sendReply(long reportId, 
				String time,String content,boolean isPublic) 
	{
		try {
			Report report = new Report();
			report.setReportId(reportId);
			report.setTime(time);     
			report.setContent(content);
			report.setPublic(isPublic);

			// On any exception here, including a fileNum larger than Global.attachmentNum, the
			// method returns false rather than sendReport's -5.
			String pathArray[] = new String[Global.attachmentNum];
			String fileNameArray[] = new String[Global.attachmentNum];
			int fileNum = Variable.fileNum;
			// Path and name arrays are filled here and put on the command with the count, as in
			// sendReport.
			for(int i=0;i<fileNum;i++) {
				File file = Variable.fileArray[i];
				pathArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}

			ReportCommand reportCommand = new ReportCommand();
			reportCommand.setCommand(ReportCommand.CMD_REPORT_SEND_REPLY);
			reportCommand.setItem(report);
			reportCommand.setAttachmentNum(fileNum);
			reportCommand.setPathArray(pathArray);
			reportCommand.setFileNameArray(fileNameArray);
			
			BaseCommand recvCommand = transport.submit(reportCommand);
			
			checkValid(recvCommand);
			
	    	ReportCommand recv = new ReportCommand(recvCommand);
	    	return recv.replyResult();
		} catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}
	
	//获取回复列表
	public PageData getReplyList(long reportId) {
	PageData list=null;
		try {
			ReportCommand reportCommand = new ReportCommand();
			reportCommand.setCommand(ReportCommand.CMD_REPORT_REPLY_LIST);
			// Only the report id is set; no page size or page number is given, unlike in the two
			// report-list methods.
			reportCommand.setId(reportId);

			BaseCommand recvCommand = transport.submit(reportCommand);
			
			checkValid(recvCommand);
		
			ReportCommand recv = new ReportCommand(recvCommand);
	    	list = recv.getList(recv.REPLY_LIST);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return list;
	}

}

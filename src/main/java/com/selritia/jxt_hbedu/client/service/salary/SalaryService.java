/*
 * Fetches one page of salary entries. getSalaryList builds a SalaryCommand with the page size and
 * number, submits it through the Transport held by the service, runs checkValid and unpacks the
 * list from a SalaryCommand wrapped around the reply. Any exception is printed and null is
 * returned.
 */
package com.selritia.jxt_hbedu.client.service.salary;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.salary.SalaryCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

public class SalaryService extends BaseService
{
	Transport transport=new Transport();
	public SalaryService(Activity activity)
	{
		this.activity=activity;
	}
	
	public PageData getSalaryList(int pageSize, int pageNum)
	{
		PageData list=null;
		try{
			SalaryCommand salaryCommand=new SalaryCommand();
			salaryCommand.setCommand(SalaryCommand.CMD_SALARY_LIST);
			salaryCommand.setPageSize(pageSize);
			salaryCommand.setPageNum(pageNum);

			BaseCommand recvCommand=transport.submit(salaryCommand);

			checkValid(recvCommand);
			
			SalaryCommand salaryRecv=new SalaryCommand(recvCommand);
			list=salaryRecv.getList();

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return list;
	}
}

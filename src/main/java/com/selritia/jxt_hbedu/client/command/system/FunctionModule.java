/*
 * Turns a comma-separated list of numeric module ids into Menu elements and writes them as an XML
 * menu file in the app's data directory. setFunctionModule maps each id to a fixed element string
 * through dealWithString, which appends to the shared moduleStrs list. writeFile then writes the
 * XML header, a Menus root and every collected element in order.
 */
package com.selritia.jxt_hbedu.client.command.system;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现将获得的功能模块，的编号改为字符串，并写入xml文件中
 * 
 * 
 */
public class FunctionModule {

	/**
	 * setFunctionModule does not clear this list, so a second call writes the first call's entries
	 * again, followed by the new ones.
	 */
	List<String> moduleStrs = new ArrayList<String>();

	String tmp = "";
	private Context context;
	private String fileName="menu.xml";

	public FunctionModule(Context ctx) {
		context = ctx;

	}

	public void setFunctionModule(String ids) {
		// Each piece goes straight to Integer.parseInt, which throws NumberFormatException for
		// blanks, spaces or non-digits. For example, "1, 2" fails on " 2", and the exception
		// leaves this method before writeFile runs.
		String[] moduleId = ids.split(",");
		for (int i = 0; i < moduleId.length; i++) {
			dealWithString(Integer.parseInt(moduleId[i]));
		}
		writeFile();

	}

	// 写入文件
	private void writeFile() {
		try {
			// Resolves to /data/data/<package name>/menu.xml, and FileWriter replaces any existing
			// content.
			String fileStr = "/data/data/" + context.getPackageName() + "/"
					+ fileName;
			String menu1 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			String menus = "<Menus>";
			String menuR = "</Menus>";
			File file = new File(fileStr);
			FileWriter writer = new FileWriter(file);
			writer.write(menu1);
			writer.write("\r\n");

			writer.write(menus);
			writer.write("\r\n");

			// Elements keep the order their ids arrived in, so "3,1" lists the message entry
			// before the notice entry. Repeated ids give repeated entries.
			for (int i = 0; i < moduleStrs.size(); i++) {
				writer.write(moduleStrs.get(i));
				writer.write("\r\n");
			}

			writer.write(menuR);
			writer.flush();
		} catch (Exception e) {
			// Write failures are only printed, and the caller gets no signal.
			e.printStackTrace();
		}
	}

	private void dealWithString(int id) {
		switch (id) {
		case 1:// 公告
			tmp = "<Menu name=\"公告\" icon=\"notice\" activity=\"notice.NoticeActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 2:// 邮件
			tmp = "<Menu name=\"邮件\" icon=\"mail\" activity=\"mail.MailListViewActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 3:// 短信
			tmp = "<Menu name=\"短信\" icon=\"message\" activity=\"message.MessageActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 4:// 公文
			tmp = "<Menu name=\"公文\" icon=\"dispatch\" activity=\"dispatch.DispatchActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 5:// 工作报告
			tmp = "<Menu name=\"工作报告\" icon=\"report\" activity=\"report.WorkReportActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 6:// 留言箱
			tmp = "<Menu name=\"留言箱\" icon=\"infoback\" activity=\"infoBack.InfoBackActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 7:// 即时聊天
			tmp = "<Menu name=\"即时聊天\" icon=\"im\" activity=\"im.ImListActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 8:// 日程安排
			tmp = "<Menu name=\"日程安排\" icon=\"schedule\" activity=\"schedule.ScheduleActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 9:// 监控系统
			tmp = "<Menu name=\"监控系统\" icon=\"monitor\" activity=\"monitor.MonitorSystemActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 10:// 通讯录
			tmp = "<Menu name=\"通讯录\" icon=\"icon_contact\" activity=\"contact.ContactActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		case 11:// 发文
			tmp = "<Menu name=\"发文\" icon=\"icon_contact\" activity=\"document.DocumentActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		// 工资
		case 12:
			tmp = "<Menu name=\"我的工资\" icon=\"salary\" activity=\"salary.SalaryListActivity\"></Menu>";
			moduleStrs.add(tmp);
			break;
		// Ids outside 1 to 12 add nothing.
		default:
			break;
		}
	}

}

/*
 * Sends the server calls for login, the area list, the system list, the file root and logout. Each
 * call is built as a LoginCommand or ExitCommand and sent through a new Transport. login is the
 * only method that passes exceptions on to the caller. The other methods print the failure and
 * return false, null or a marker value instead.
 */
package com.selritia.jxt_hbedu.client.service.system;

import android.app.Activity;
import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.system.ExitCommand;
import com.selritia.jxt_hbedu.client.command.system.LoginCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.system.Login;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

/**
 * 登录Service
 */
public class LoginService extends BaseService {

	public LoginService() {

	}

	public LoginService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 登陆，失败时抛出异常
	 * 
	 * @param sysId
	 *            ：系统ID
	 * @param userName
	 *            ：服务器登陆时的用户名
	 * @param password
	 *            ：服务器登陆时的用户密码
	 */
	public boolean login(long sysId, String userName, String password)
			throws Exception {
		boolean result = false;
		try {
			// 用户信息对象，值对象
			LoginCommand l = new LoginCommand();
			l.setSysId(sysId);
			l.setUsername(userName);
			l.setPassword(password);

			Transport transport = new Transport();
			// 传递消息并接收返回的对象
			BaseCommand loginBC = transport.submit(l);
			// 转换成具体的返回对象
			LoginCommand revLogin = new LoginCommand(loginBC);
			// The flag comes from the reply, so a rejected login returns false normally, while
			// transport or conversion errors are printed and rethrown.
			result = revLogin.getResult();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	public PageData getAreaList(long areaId, int sign) {
		PageData datas = null;
		try {
			LoginCommand c = new LoginCommand(LoginCommand.CMD_LOGIN_AREA);
			Login dm = new Login();
			dm.setAreaId(areaId);
			dm.setSign(sign);
			c.setItem(dm);
			Transport transport = new Transport();
			BaseCommand bc = transport.submit(c);
			// A null reply is not treated as an error: it yields an empty PageData with record
			// count -9999, while an exception yields null, so callers can tell the two cases
			// apart.
			if (bc == null) {
				datas = new PageData();
				datas.setRecordCount(-9999);
			} else {
				checkValid(bc);
				LoginCommand cmd = new LoginCommand(bc, 0);
				datas = cmd.getAreaList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			datas = null;
		}
		return datas;
	}

	public PageData getSysList(long areaId, int pageSize, int pageNum) {
		PageData datas = null;
		try {
			LoginCommand c = new LoginCommand(LoginCommand.CMD_LOGIN_SYS);
			Login dm = new Login();
			dm.setAreaId(areaId);
			dm.setPageSize(pageSize);
			dm.setPageNum(pageNum);
			c.setItem(dm);
			Transport transport = new Transport();
			BaseCommand bc = transport.submit(c);
			// The reply is passed to checkValid without a null check here; any exception from that
			// step or from conversion is printed and leaves datas null.
			checkValid(bc);
			LoginCommand cmd = new LoginCommand(bc, 0);

			datas = cmd.getSysList();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	public boolean getFileRoot() {
		boolean result = false;
		try {
			LoginCommand c = new LoginCommand(LoginCommand.CMD_FILE_ROOT);
			Log.e("log","...1");
			Transport transport = new Transport();
			BaseCommand bc = transport.submit(c);
			checkValid(bc);
			LoginCommand cmd = new LoginCommand(bc, 0);
			// Returns the boolean the reply gives for the file root path; it stays false on any
			// exception.
			result = cmd.getFileRootPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public boolean exit() {
		// Starts true and turns false when the reply code is not RESPONSE_SUCCESS, or on any
		// exception, including a null reply being dereferenced in the check.
		boolean result = true;
		try {
			// 退出消息
			ExitCommand l = new ExitCommand();

			Transport transport = new Transport();
			// 传递消息并接收返回的对象
			BaseCommand exitBC = transport.submit(l);
			if (exitBC.getResponeCode() != BaseCommand.RESPONSE_SUCCESS)
				result = false;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

}

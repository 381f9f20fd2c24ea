/*
 * Fetches per-user profile data from the server: a status flag, department/job entries, an
 * authority value, an icon path and a state code. Each method builds a UserInfoCommand with one
 * command code and an id, submits it through Transport, runs checkValid on the reply and rewraps
 * it as a UserInfoCommand to read the result. Exceptions are caught and printed, and the method
 * returns its starting value instead: false, null, the initial empty string, or -1 depending on
 * its return type.
 */
package com.selritia.jxt_hbedu.client.service.userinfo;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.userinfo.UserInfoCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

public class UserInfoService extends BaseService {

	Transport transport = new Transport();

	public UserInfoService(Activity activity) {
		UserInfoService.activity = activity;
	}

	/**
	 * This constructor leaves the static activity in BaseService as the last constructor set it.
	 */
	public UserInfoService() {
	}

	/**
	 * Sends only the command code with no user id, and reads a Boolean from getItem; it stays
	 * false if the exchange throws.
	 */
	public Boolean getUserInfo() {
		Boolean result = false;

		BaseCommand baseCommand = null;
		UserInfoCommand userinfoCommand = null;

		try {
			userinfoCommand = new UserInfoCommand();
			userinfoCommand.setCommand(UserInfoCommand.CMD_USERINFO_GET);

			baseCommand = transport.submit(userinfoCommand);
			checkValid(baseCommand);

			userinfoCommand = new UserInfoCommand(baseCommand);

			result = userinfoCommand.getItem();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The user id goes in the integer id slot for the department/job query, and the entries come
	 * back as a PageData.
	 */
	public PageData getUserInfoList(int userId) {
		PageData result = null;

		UserInfoCommand sendCommand = null;
		BaseCommand baseCommand = null;
		UserInfoCommand userinfoCommand = null;

		try {
			sendCommand = new UserInfoCommand();
			sendCommand.setCommand(UserInfoCommand.CMD_USER_DEPARMENT_JOB_GET);
			sendCommand.setIdInt(userId);

			baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);

			userinfoCommand = new UserInfoCommand(baseCommand);
			result = userinfoCommand.getUserInfoList();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The query uses two keys: the user id in the integer slot and authorityNum in the string
	 * slot.
	 */
	public String getUserAuthority(int userId, String authorityNum) {
		String result = null;

		UserInfoCommand sendCommand = null;
		BaseCommand baseCommand = null;
		UserInfoCommand userinfoCommand = null;

		try {

			sendCommand = new UserInfoCommand();
			sendCommand.setCommand(UserInfoCommand.CMD_USER_AUTHORITY_GET);
			sendCommand.setIdInt(userId);
			sendCommand.setIdString(authorityNum);

			baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);

			userinfoCommand = new UserInfoCommand(baseCommand);
			result = userinfoCommand.getUserAuthority();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The result starts as an empty string rather than null, so a failed lookup returns that
	 * value.
	 */
	public String getUserIconPath(int usrId) {
		String result = "";

		UserInfoCommand sendCommand = null;
		BaseCommand baseCommand = null;
		UserInfoCommand userinfoCommand = null;

		try {
			sendCommand = new UserInfoCommand();
			sendCommand.setCommand(UserInfoCommand.CMD_USER_ICON);
			sendCommand.setIdInt(usrId);

			baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);

			userinfoCommand = new UserInfoCommand(baseCommand);
			result = userinfoCommand.getUserIconPath();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * -1 is the value returned whenever any step of the exchange throws.
	 */
	public int getUserStateInfo(int usrId) {
		int result = -1;
		UserInfoCommand sendCommand = null;
		BaseCommand baseCommand = null;
		UserInfoCommand userinfoCommand = null;

		try {
			sendCommand = new UserInfoCommand();
			sendCommand.setCommand(UserInfoCommand.CMD_USER_STATE_INFO);
			sendCommand.setIdInt(usrId);

			baseCommand = transport.submit(sendCommand);
			checkValid(baseCommand);

			userinfoCommand = new UserInfoCommand(baseCommand);
			result = userinfoCommand.getUserStateInfo();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
}

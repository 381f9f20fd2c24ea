/*
 * Runs user-directory queries against the server: unit lists, department lists, user lists, user
 * search and single-user details. Each method builds a UserCommand with a command code and its
 * parameters, then hands it to Transport, which sends it over the shared socket and returns the
 * raw BaseCommand reply. The reply then goes through checkValid (except in getDepartmentList) and
 * is rewrapped as a UserCommand so that a PageData or User can be read from it. Every exception is
 * caught and logged, so a failed exchange returns null to the caller instead of throwing.
 */
package com.selritia.jxt_hbedu.client.service.user;

import android.app.Activity;
import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.user.UserCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.user.Unit;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

public class UserService extends BaseService {

	/**
	 * Each service instance owns its own Transport, but all Transports write to the one static
	 * Connector socket.
	 */
	Transport transport = new Transport();

	/**
	 * activity is assigned through the class name, so it is a static field of BaseService; each
	 * new service overwrites the value that every other instance sees.
	 */
	public UserService(Activity activity) {
		UserService.activity = activity;
	}

	/**
	 * The parent unit id and the unit type travel inside a Unit object, as unitId and sign, rather
	 * than as fields of the command itself.
	 */
	public PageData getUnitList(int parentUnitId, int unitType, int pageSize, int pageNum) {
		PageData unitPage = null;
		UserCommand recvUserCommand = null;
		BaseCommand recvCommand = null;

		try {
			UserCommand sendUserCommand = new UserCommand();
			sendUserCommand.setCommand(UserCommand.CMD_UNIT_LIST);
			Unit u = new Unit();
			u.setUnitId(parentUnitId);
			u.setSign(unitType);
			sendUserCommand.setUnit(u);
			sendUserCommand.setPageSize(pageSize);
			sendUserCommand.setPageNum(pageNum);

			// submit returns null when the write fails or the reply can't be read; any exception
			// that checkValid or the UserCommand constructor then throws ends in the catch, and
			// null is returned.
			recvCommand = transport.submit(sendUserCommand);
			checkValid(recvCommand);

			// The reply arrives as a generic BaseCommand and is rewrapped so that the
			// user-specific payload can be decoded.
			recvUserCommand = new UserCommand(recvCommand);
			unitPage = recvUserCommand.getUnitList();
		} catch (Exception ex) {
			Log.i("log", "exception");
			ex.printStackTrace();
		}
		return unitPage;
	}

	/**
	 * The unitId argument is sent through setDepartmentId, and the reply goes to decoding without
	 * a checkValid step.
	 */
	public PageData getDepartmentList(int unitId) {
		PageData departmentPage = null;
		UserCommand recvUserCommand = null;
		BaseCommand recvCommand = null;

		try {
			UserCommand sendUserCommand = new UserCommand();
			sendUserCommand.setCommand(UserCommand.CMD_USER_DEPARTMENT_LIST);
			sendUserCommand.setDepartmentId(unitId);

			recvCommand = transport.submit(sendUserCommand);

			recvUserCommand = new UserCommand(recvCommand);
			departmentPage = recvUserCommand.getDepartmentList();

		} catch (Exception ex) {
			Log.i("log", "exception");
			ex.printStackTrace();
		}
		return departmentPage;
	}

	/**
	 * Pages through the users of one department; isNeedPhone is passed on as a boxed Boolean
	 * exactly as received.
	 */
	public PageData getUserList(int departmentId, int pageSize, int pageNum, Boolean isNeedPhone) {
		PageData userPage = null;
		UserCommand recvUserCommand = null;
		BaseCommand recvCommand = null;

		try {
			UserCommand sendUserCommand = new UserCommand();
			sendUserCommand.setCommand(UserCommand.CMD_USER_USER_LIST);
			sendUserCommand.setDepartmentId(departmentId);
			sendUserCommand.setPageSize(pageSize);
			sendUserCommand.setPageNum(pageNum);
			sendUserCommand.setIsNeedPhone(isNeedPhone);

			recvCommand = transport.submit(sendUserCommand);
			checkValid(recvCommand);

			recvUserCommand = new UserCommand(recvCommand);
			userPage = recvUserCommand.getUserList();
		} catch (Exception ex) {
			Log.i("UserService", ex.getMessage(), ex);
			Log.i("log", "exception");
		}
		return userPage;
	}

	/**
	 * The search is scoped by unit id and department id, with content as the query text; the three
	 * flags are forwarded unchanged, and isNeedUHPhone is sent through setIsNeedPhone.
	 */
	public PageData getUserSearchList(int unitId, int departmentId, String content, int pageSize, int pageNum,
			Boolean isNeedUHPhone, Boolean isGetPhone, Boolean isGetIcon) {
		PageData userSearchList = null;
		UserCommand recvUserCommand = null;
		BaseCommand recvCommand = null;

		try {
			UserCommand sendUserCommand = new UserCommand();
			sendUserCommand.setCommand(UserCommand.CMD_USER_SEARCH);
			sendUserCommand.setUnitId(unitId);
			sendUserCommand.setDepartmentId(departmentId);
			sendUserCommand.setContent(content);
			sendUserCommand.setPageSize(pageSize);
			sendUserCommand.setPageNum(pageNum);
			sendUserCommand.setIsNeedPhone(isNeedUHPhone);
			sendUserCommand.setIsGetPhone(isGetPhone);
			sendUserCommand.setIsGetIcon(isGetIcon);

			recvCommand = transport.submit(sendUserCommand);
			checkValid(recvCommand);

			recvUserCommand = new UserCommand(recvCommand);
			userSearchList = recvUserCommand.getUserSearchList();

		} catch (Exception ex) {
			Log.i("UserService", ex.getMessage(), ex);
			Log.i("log", "exception");
		}
		return userSearchList;
	}

	/**
	 * The user id goes in the command's generic integer id slot, and the result is null if any
	 * step throws.
	 */
	public User getUserInfo(int usrId) {

		User result = null;
		UserCommand sendUserCommand = null;
		BaseCommand recvCommand = null;
		UserCommand userCommand = null;

		try {
			sendUserCommand = new UserCommand();
			sendUserCommand.setCommand(UserCommand.CMD_USER_INFO);
			sendUserCommand.setIdInt(usrId);

			recvCommand = transport.submit(sendUserCommand);
			checkValid(recvCommand);

			userCommand = new UserCommand(recvCommand);
			result = userCommand.getUserInfo();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}

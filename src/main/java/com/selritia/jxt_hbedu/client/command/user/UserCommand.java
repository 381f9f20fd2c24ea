/*
 * Builds and decodes user-directory commands: unit lists, department lists, the users of a
 * department, user search and one user's details. Callers set the command code and the request
 * fields (unit, department id, search text, paging, phone and icon flags). toByteArray then writes
 * the fields that code needs after the getStockCodeByte bytes and hands the body to the inherited
 * serializer. On a reply, the getter matching the code skips the first 4 body bytes and returns a
 * PageData of items or a User. getUserList also stores trailing department fields in static
 * Variable fields.
 */
package com.selritia.jxt_hbedu.client.command.user;

import android.util.Log;

import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.user.Department;
import com.selritia.jxt_hbedu.client.datamodel.user.Unit;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

public class UserCommand extends DataCommand {
	public static final int	CMD_UNIT_LIST				                  		= 1013;

	public static final int	CMD_USER_DEPARTMENT_LIST		           	=	1007;

	public static final int	CMD_USER_USER_LIST			                	=	1008;

	public static final int CMD_USER_SEARCH                          =282;
	
	public static final int CMD_USER_INFO                            =283;

	public UserCommand() {
	}

	public UserCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}
	
	/**
	 * Sent only by the search request, ahead of the department id.
	 */
	private int unitId;
	private String content;
	/**
	 * Read only by the unit-list request for its id and sign; if it is unset, the exception is
	 * caught in toByteArray, which then returns null.
	 */
	private Unit unit;
	private Boolean isNeedPhone;
	private Boolean isGetPhone;
	private Boolean isGetIcon;
	private User item;
	/**
	 * Used by the department-list, user-list and search requests.
	 */
	private int departmentId;

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public void setItem(User item) {
		this.item = item;
	}

	public Boolean getIsGetPhone() {
		return isGetPhone;
	}

	public void setIsGetPhone(Boolean isGetPhone) {
		this.isGetPhone = isGetPhone;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setUnit(Unit unit) {
		this.unit = unit;
	}


	public Boolean getIsNeedPhone() {
		return isNeedPhone;
	}

	public void setIsNeedPhone(Boolean isNeedPhone) {
		this.isNeedPhone = isNeedPhone;
	}

	public Boolean getIsGetIcon() {
		return isGetIcon;
	}

	public void setIsGetIcon(Boolean isGetIcon) {
		this.isGetIcon = isGetIcon;
	}

	//获取联系人所属单位
		public PageData getUnitList() {
			PageData result = null;
			if (getCommand() == CMD_UNIT_LIST && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
				result = new PageData();
				StreamReader sr = new StreamReader(getBody());
				sr.skip(4);
				// The unit-list reply holds the parent unit id, the total record count and then
				// the number of entries in this page; with 25 and 10, the page holds 10 units and
				// 25 is kept as the overall total.
				int superUnitId= sr.readInt();
				int recordCount = sr.readInt();
				int dataCount = sr.readInt();
				result.setRecordCount(recordCount);
				result.setSuperId(superUnitId);
				// Reads exactly dataCount entries, so a short body makes StreamReader fail
				// mid-loop outside any catch here.
				for (int i = 0; i < dataCount; i++) {
					Unit unit = getUnitItem(sr);
					result.getList().add(unit);
				}
			}
			return result;
		}

		/**
		 * Each unit entry is an int id followed by a name string; on failure it logs and returns
		 * null, which the caller adds to the list as it is.
		 */
		public Unit getUnitItem(StreamReader sr) {
			Unit result = null;
			try {
				result = new Unit();
				result.setUnitId(sr.readInt());
				result.setUnitName(sr.readString());
			} catch (Exception e) {
				Log.e("UserCommand", e.getMessage());
				result = null;
			}
			return result;
		}
	/**
	 * The department reply has no parent id, only the total and page counts, followed by the
	 * entries.
	 */
	public PageData getDepartmentList() {
		PageData result = null;
		if (getCommand() == CMD_USER_DEPARTMENT_LIST&& getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
			result = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordCount = sr.readInt();
			int dataCount = sr.readInt();
			result.setRecordCount(recordCount);
			for (int i = 0; i < dataCount; i++) {
				Department department = getDepartmentItem(sr);
				result.getList().add(department);
			}
		}
		return result;
	}

	/**
	 * Each department entry is an int id, then a name string and an encoding string, in that
	 * order.
	 */
	private Department getDepartmentItem(StreamReader sr) {
		Department result = null;
		try {
			result = new Department();
			result.setDepartmentId(sr.readInt());
			result.setDepartmentName(sr.readString());
			result.setDepartmentEncoding(sr.readString());
		} catch (Exception e) {
			Log.e("UserCommand", e.getMessage());
			result = null;
		}
		return result;
	}
	

	public PageData getUserList() {
		PageData result = null;
		if (getCommand() == CMD_USER_USER_LIST && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
			result = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			int recordCount = sr.readInt();
			int dataCount = sr.readInt();
			result.setRecordCount(recordCount);
			// User-list entries use the four-field layout of getUserItem2, not the longer search
			// layout.
			for (int i = 0; i < dataCount; i++) {
				User user = getUserItem2(sr);
				result.getList().add(user);
			}
			// These two fields come after the last user entry, so they can only be read once the
			// loop has consumed every entry.
			Variable.preDepartment = sr.readInt();
			Variable.preDepartmentName = sr.readString();
		}
		return result;
	}
	
	/**
	 * Search-result layout with seven fields: id, name, the phone-hide string, telephone,
	 * department name, job name and icon path.
	 */
	private User getUserItem(StreamReader sr) {
		User result = null;
		try {
			result = new User();
			result.setUserId(sr.readInt());// int
			result.setUserName(sr.readString());
			result.setPhoneHide(sr.readString());
			result.setTelephone(sr.readString());
			result.setDepartmentName(sr.readString());
			result.setJobName(sr.readString());
			result.setIconPath(sr.readString());
		} catch (Exception e) {
			Log.e("UserCommand", e.getMessage());
			result = null;
		}
		return result;
	}
	
	/**
	 * Short layout with four fields, shared by the user list: id, name, the phone-hide string and
	 * telephone.
	 */
	private User getUserItem2(StreamReader sr) {
		User result = null;
		try {
			result = new User();
			result.setUserId(sr.readInt());// int
			result.setUserName(sr.readString());
			result.setPhoneHide(sr.readString());
			result.setTelephone(sr.readString());
		} catch (Exception e) {
			Log.e("UserCommand", e.getMessage());
			result = null;
		}
		return result;
	}
	//人员查询接口
	public PageData getUserSearchList() {
		PageData result = null;
		if (getCommand() == CMD_USER_SEARCH && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
			result = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			// Same header as the department list: the total first, then the number of entries that
			// follow.
			int recordCount = sr.readInt();
			int dataCount = sr.readInt();
			result.setRecordCount(recordCount);
			for (int i = 0; i < dataCount; i++) {
				User user = getUserItem(sr);
				result.getList().add(user);
			}
		}
		return result;
	}
		//人员详细信息
	public User getUserInfo() {
		// Unlike the other getters, this one returns an empty User, not null, when the code, type
		// or body does not match; null comes only from a read failure.
		User result = null;
		try {
		
			result = new User();
			if (getCommand() == CMD_USER_INFO && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
				StreamReader sr = new StreamReader(getBody());
				sr.skip(4);
				
				
				// No id is read; eleven strings follow the skipped bytes in the order the setters
				// below are called.
				result.setUserName(sr.readString());
				result.setUserAccount(sr.readString());
				result.setSex(sr.readString());
				result.setDepartmentName(sr.readString());
				result.setJobName(sr.readString());
				result.setUserNumber(sr.readString());
				result.setTelephone(sr.readString());
				result.setPhone(sr.readString());
				result.setMail(sr.readString());
				result.setEmployDate(sr.readString());
				result.setPhotoPath(sr.readString());
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	@Override
	public byte[] toByteArray() {
		byte[] result = null;
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());
			// Each branch writes its fields in the exact order that request needs, and any other
			// code sends only the stock bytes.
			if(getCommand() == CMD_UNIT_LIST)
			{
				sw.writeInt(unit.getUnitId());
				sw.writeInt(unit.getSign());
				// Page size goes before page number here, as in the user-list and search requests.
				sw.writeInt(getPageSize());
				sw.writeInt(getPageNum());
			}
			else if (getCommand() == CMD_USER_DEPARTMENT_LIST) {
				sw.writeInt(getDepartmentId());
			}else if (getCommand() == CMD_USER_USER_LIST) {
				sw.writeInt(getPageSize());
				sw.writeInt(getPageNum());
				sw.writeInt(getDepartmentId());
				sw.writeBoolean(getIsNeedPhone());
			} 
			else if (getCommand() == CMD_USER_SEARCH) {
				sw.writeInt(getUnitId());
				sw.writeInt(getDepartmentId());
				sw.writeString(getContent());
				sw.writeInt(getPageSize());
				sw.writeInt(getPageNum());
				sw.writeBoolean(getIsNeedPhone());
				sw.writeBoolean(getIsGetPhone());
				sw.writeBoolean(getIsGetIcon());
			}
			else if (getCommand() == CMD_USER_INFO) {
				// The details request carries only the inherited int id.
				sw.writeInt(getIdInt());
			}
			
			
			// The body must be set before calling the parent's toByteArray so that the parent
			// serializes these bytes.
			super.setBody(sw.toByteArray());
			result = super.toByteArray();
		} catch (Exception e) {
			// A failure is only logged, and the method returns null.
			Log.e("UserCommand", e.getMessage());
		}
		return result;
	}
}

/*
 * Builds and decodes requests about the signed-in user: the profile (1006), department and job
 * pairs (262), an authority string (263), an icon path (264) and a module state value (265).
 * toByteArray writes the getStockCodeByte bytes plus the id fields each code needs. The getters
 * check the code, the response type and the body, skip the first 4 body bytes and read their
 * fields. getItem stores the decoded profile in static UserInfo fields and reports only success.
 */
package com.selritia.jxt_hbedu.client.command.userinfo;

import android.util.Log;

import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.user.User;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

public class UserInfoCommand extends DataCommand {
	public static final int CMD_USERINFO_GET = 1006;
	// 用户部门和单位职务信息
	public static final int CMD_USER_DEPARMENT_JOB_GET = 262;
	
	// 用户权限设置列表
	public static final int CMD_USER_AUTHORITY_GET = 263;
	
	// 用户头像路径
	public static final int CMD_USER_ICON = 264;
	
	//用户模块状态分布查询
	public static final int CMD_USER_STATE_INFO = 265;


	public UserInfoCommand() {
	}

	public UserInfoCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	/**
	 * Gives true only after all seven fields are read; with no try block, a read exception reaches
	 * the caller after earlier fields are already written to UserInfo.
	 */
	public Boolean getItem() {
		Boolean result = false;
		if (getCommand() == CMD_USERINFO_GET && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			UserInfo.userId = sr.readInt();
			UserInfo.userName = sr.readString();
			UserInfo.departmentId = sr.readInt();
			UserInfo.departmentName = sr.readString();
			UserInfo.companyId = sr.readInt();
			UserInfo.companyName = sr.readString();
			UserInfo.phoneNum=sr.readString();
			result = true;
		}
		return result;
	}
	
	//获取用户部门和单位列表
	public PageData getUserInfoList() {
		PageData result = null;
			if (getCommand() == CMD_USER_DEPARMENT_JOB_GET && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
			result = new PageData();
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			// A single count serves as both the stored total and the loop bound; with 3, three
			// department and job entries are read.
			int recordCount = sr.readInt();
			Log.i("doc","recordCount:"+recordCount);
			result.setRecordCount(recordCount);//设置一共几条子记录
			for (int i = 0; i < recordCount; i++) {
				User item = getUserInfo(sr);
				result.getList().add(item);
			}
		}
		return result;
	}
	
	/**
	 * Each entry is a department id int, its name, a job id int and its name.
	 */
	private User getUserInfo(StreamReader sr) {
		User result = null;
		try {
			result = new User();
			//部门ID 部门名称 职务ID 职务名称
			result.setDepartmentId(sr.readInt());
			result.setDepartmentName(sr.readString());
			result.setJobId(sr.readInt());
			result.setJobName(sr.readString());
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			result = null;
		}
		return result;

	}
	// 获得用户权限设置列表
	public String getUserAuthority()
	{
		// Gives null when the reply does not match.
		String result = null;
		if(getCommand() == CMD_USER_AUTHORITY_GET && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			result = sr.readString();
		}
		return result;
	}

	// 获得用户头像路径
	public String getUserIconPath()
	{
		// Gives an empty string, not null, when the reply does not match.
		String result = "";
		if(getCommand() == CMD_USER_ICON && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			result = sr.readString();
		}
		return result;
	}
	
	//用户模块状态分布查询
	public int getUserStateInfo()
	{
		// -1 marks a reply that does not match; a value read from the body is returned unchanged.
		int result = -1;
		if(getCommand() == CMD_USER_STATE_INFO && getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null)
		{
			StreamReader sr = new StreamReader(getBody());
			sr.skip(4);
			result = sr.readInt();
		}
		return result;
	}
	
	
	@Override
	public byte[] toByteArray() {
		byte[] result = null;
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());
			// This switch changes nothing in the output; the if blocks below decide the body.
			switch (getCommand()) {
			case CMD_USERINFO_GET:
				break;
			
			
			default:
				break;
			}
			if(getCommand()==CMD_USER_DEPARMENT_JOB_GET)//获取部门信息，需要传递getIdInt
			{
				sw.writeInt(getIdInt());
			}
			if(getCommand() == CMD_USER_AUTHORITY_GET)
			{
				// The authority request sends the int id followed by the string id.
				sw.writeInt(getIdInt());
				sw.writeString(getIdString());
			}
			// The icon and state requests share one layout, which is only the int id.
			if(getCommand() == CMD_USER_ICON ||getCommand() == CMD_USER_STATE_INFO)
			{
				sw.writeInt(getIdInt());
			}

			
			super.setBody(sw.toByteArray());
			result = super.toByteArray();
		} catch (Exception e) {
			// A failure is logged, and the method returns null.
			Log.e("UserInfoCommand", e.getMessage(), e);
		}
		return result;
	}
}

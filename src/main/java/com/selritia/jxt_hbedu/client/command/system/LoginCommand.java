/*
 * Drives the login sequence: choosing an area, listing the subsystems in an area, logging in with
 * account credentials, and fetching the file root path. toByteArray builds a body that depends on
 * the command code and reads username, password, sysId and item, so these must be set first. Each
 * response reader checks the command code, response type and body, skips the first four bytes and
 * parses its own layout. Area and subsystem records share getItem, switched by its second
 * argument. getFileRootPath writes the shared Global.fileRoot.
 */
package com.selritia.jxt_hbedu.client.command.system;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.system.Login;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;
import com.selritia.jxt_hbedu.client.util.io.TypeUtils;

public class LoginCommand extends BaseCommand {
	public final static int CMD_LOGIN_AREA = 1011;
	public final static int CMD_LOGIN_SYS = 1012;
	public final static int CMD_FILE_ROOT = 1005;
	private String username;
	private String password;
	private Login item;
	private long sysId;
	private String fileRoot;

	public LoginCommand() {
		setCommand(CMD_ACCOUNT_LOGIN);
	}

	public LoginCommand(int sub) {
		setCommand(sub);
	}

	public LoginCommand(BaseCommand cmd) {
		super(cmd);
		// A body longer than four bytes carries the result flag at index 4 and then a state-code
		// string, so five bytes are skipped before reading it.
		if(getBody()!=null&&getBody().length>4){
			StreamReader reader = new StreamReader(getBody());
			reader.skip(5);
			String stateCode = reader.readString();
			setStateCode(stateCode);
		}
	}

	public LoginCommand(BaseCommand cmd, int sub) {
		super(cmd);
	}

	public PageData getAreaList() {
		if (getCommand() != CMD_LOGIN_AREA
				|| getCommandType() != COMMAND_TYPE_RESPONSE
				|| getBody() == null)
			return null;
		PageData pd = new PageData();
		StreamReader reader = new StreamReader(getBody());
		reader.skip(4);
		// The area response holds the parent area id as a long, then the record count, then area
		// id/name pairs.
		long superAreaId = reader.readLong();
		int dataCount = reader.readInt();
		Log.i("dataCount", "获取数据量:" + dataCount);
		// An area response with no records returns null rather than an empty PageData.
		if (dataCount == 0)
			return null;
		pd.setSuperAreaId(superAreaId);

		for (int i = 0; i < dataCount; i++) {
			Login item = getItem(reader,0); 
			pd.getList().add(item);
		}
		return pd;
	}

	public PageData getSysList() {
		if (getCommand() != CMD_LOGIN_SYS
				|| getCommandType() != COMMAND_TYPE_RESPONSE
				|| getBody() == null)
			return null;
		PageData pd = new PageData();
		StreamReader reader = new StreamReader(getBody());
		reader.skip(4);
		// The subsystem response holds the total record count and then the number of records in
		// this page.
		int totalRecord = reader.readInt();
		int dataCount = reader.readInt();
		Log.i("dataCount", "数据总量:" + totalRecord);
		Log.i("dataCount", "当前数据量:" + dataCount);
		pd.setRecordCount(totalRecord);

		for (int i = 0; i < dataCount; i++) {
			Login item = getItem(reader,1);
			pd.getList().add(item);
		}
		return pd;

	}

	/**
	 * 读取一条区域（i为0）或子系统记录
	 */
	private Login getItem(StreamReader reader,int i) {
		Login item = null;
		try {
			item = new Login();
			// An area record is a long id and a name. Any other i reads a subsystem record: a long
			// id followed by name, site and function-module strings.
			if(i==0){
				item.setAreaId(reader.readLong());
				item.setAreaName(reader.readString());
				Log.e("TagName", item.getAreaId()+"..."+item.getAreaName());
			} else{
				item.setSysId(reader.readLong());
				item.setSysName(reader.readString());
				item.setSysSite(reader.readString());
				item.setFunctionModule(reader.readString());
				Log.e("TagName", item.getSysId()+"..."+item.getSysName());
			}
			
		} catch (Exception e) {
			Log.e("ImCommand", e.getMessage(), e);
			// On a read failure null is returned, and the caller still adds it to the page list.
			return null;
		}
		return item;
	}

	public boolean getFileRootPath(){
		if (getCommand() == CMD_FILE_ROOT
				&& getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null){
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			String file = reader.readString();
			Log.e("fileRoot1", "file:"+file);
			// Backslashes become forward slashes and a trailing slash is appended. For example,
			// "D:\files\root" becomes "D:/files/root/", and the result is kept in the shared
			// Global.fileRoot.
			Global.fileRoot = file.replaceAll("\\\\", "/")+"/";
			Log.e("fileRoot2", "root:"+Global.fileRoot);
			if(!"".equals(Global.fileRoot)&&null!=Global.fileRoot){
				return true;
			}
		}
		return false;
	}
	public Boolean getResult() {
		// Returns false when there is no byte at index 4. Otherwise that single byte is converted
		// by TypeUtils.byte2Boolean.
		return getBody() == null||getBody().length<=4 ? false : TypeUtils.byte2Boolean(getBody()[4]);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Login getItem() {
		return item;
	}

	public void setItem(Login item) {
		this.item = item;
	}

	public long getSysId() {
		return sysId;
	}

	public void setSysId(long sysId) {
		this.sysId = sysId;
	}

	public String getFileRoot() {
		return fileRoot;
	}

	public void setFileRoot(String fileRoot) {
		this.fileRoot = fileRoot;
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter writer = new StreamWriter();
			if (getCommand() == CMD_ACCOUNT_LOGIN) {
				Log.e("system", "login system");
				// Account login sends the subsystem id, username and password, without the stock
				// code bytes that the file-root request writes.
				writer.writeLong(getSysId());
				writer.writeString(username);
				writer.writeString(password);
			} else if (getCommand() == CMD_LOGIN_AREA) {
				// Area and subsystem requests read from item, so setItem must be called first. A
				// null item throws here and the method returns null.
				writer.writeLong(item.getAreaId());
				writer.writeInt(item.getSign());
			} else if (getCommand() == CMD_LOGIN_SYS) {
				writer.writeLong(item.getAreaId());
				writer.writeInt(item.getPageSize());
				writer.writeInt(item.getPageNum());
			} else if(getCommand() == CMD_FILE_ROOT){
				writer.write(getStockCodeByte());
				Log.e("log", "...2 "+getCommand());
			}
			// A command code that matches no branch gets an empty body.
			super.setBody(writer.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			System.out.print(e.getMessage());
			return null;
		}
	}
}

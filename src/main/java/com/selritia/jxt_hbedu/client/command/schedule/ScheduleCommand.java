/*
 * Builds request bodies for the four schedule commands and parses their responses. toByteArray
 * writes the stock code bytes and then the fields for the current command number, stores that as
 * the body and lets the base class serialize it. Each parser first checks that the command number
 * matches and that the command is a response with a body. It then skips four leading bytes and
 * reads fields in a fixed order that must match the server's layout.
 */
package com.selritia.jxt_hbedu.client.command.schedule;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.schedule.Schedule;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * 日程命令。1115 既是新建也是修改：id 为 0 时新建，否则修改该条日程。
 * 时间格式 yyyy-MM-dd HH:mm:ss，查询日期 yyyy-MM-dd，提醒时间以秒计。
 */
public class ScheduleCommand extends DataCommand {
	public final static int CMD_SCHEDULE_LIST = 1113;
	public final static int CMD_SCHEDULE_GET = 1114;
	public final static int CMD_SCHEDULE_SEND = 1115;
	public final static int CMD_SCHEDULE_DELETE = 1117;

	private String startDate;
	private String endDate;
	private String theme;
	private String place;
	private String note;
	private String startTime;
	private String endTime;
	private int typeId;
	/**
	 * Boxed Booleans default to false; writeBoolean unboxes them, so a null set here throws inside
	 * toByteArray, which then logs and returns null.
	 */
	private Boolean privacy = false;
	private Boolean remind = false;
	private int reminderTime;

	public ScheduleCommand() {
	}

	public ScheduleCommand(BaseCommand cmd) {
		super(cmd);
	}

	/**
	 * 获取日程分页列表：每行 id、主题、开始和结束时间。
	 */
	public PageData getList() {
		// Returns null for any other command, a request rather than a response, or a missing body.
		if (getCommand() != CMD_SCHEDULE_LIST
				|| getCommandType() != COMMAND_TYPE_RESPONSE
				|| getBody() == null)
			return null;

		PageData pageData = new PageData();
		StreamReader reader = new StreamReader(getBody());
		// Every parser in this class skips the same four leading bytes before the payload.
		reader.skip(4);
		// The first int goes to recordCount; the second gives how many rows follow in this body,
		// and the loop reads exactly that many.
		pageData.setRecordCount(reader.readInt());
		int dataCount = reader.readInt();

		for (int i = 0; i < dataCount; i++) {
			Schedule item = new Schedule();
			// Each row is read as long id, theme, start time, end time; a change in the server's
			// order shifts every later read.
			item.setId(reader.readLong());
			item.setTheme(reader.readString());
			item.setStartTime(reader.readString());
			item.setEndTime(reader.readString());
			pageData.getList().add(item);
		}
		return pageData;
	}

	/**
	 * 获取日程详情（不含 id）。
	 */
	public Schedule getItem() {
		if (getCommand() != CMD_SCHEDULE_GET
				|| getCommandType() != COMMAND_TYPE_RESPONSE
				|| getBody() == null)
			return null;

		StreamReader reader = new StreamReader(getBody());
		reader.skip(4);
		Schedule item = new Schedule();
		item.setTheme(reader.readString());
		item.setPlace(reader.readString());
		item.setStartTime(reader.readString());
		item.setEndTime(reader.readString());
		// Type id is followed by its name, which the send body never writes.
		item.setTypeId(reader.readInt());
		item.setTypeName(reader.readString());
		item.setNote(reader.readString());
		item.setPrivacy(reader.readBoolean());
		item.setIsRemind(reader.readBoolean());
		item.setRemindTime(reader.readInt());
		return item;
	}

	public boolean getSendResult() {
		return getResult(CMD_SCHEDULE_SEND);
	}

	public boolean getDeleteResult() {
		return getResult(CMD_SCHEDULE_DELETE);
	}

	/**
	 * Shared by the send and delete results; false also covers a wrong command, a non-response or
	 * a missing body, so false alone does not show the server refused.
	 */
	private boolean getResult(int command) {
		if (getCommand() != command
				|| getCommandType() != COMMAND_TYPE_RESPONSE
				|| getBody() == null)
			return false;

		StreamReader reader = new StreamReader(getBody());
		reader.skip(4);
		return reader.readBoolean();
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter writer = new StreamWriter();
			// Every request body starts with the stock code bytes, ahead of the command-specific
			// fields.
			writer.write(getStockCodeByte());
			switch (getCommand()) {
			case CMD_SCHEDULE_LIST:
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				writer.writeString(startDate);
				writer.writeString(endDate);
				break;
			case CMD_SCHEDULE_GET:
			// Get and delete both send only the schedule id.
			case CMD_SCHEDULE_DELETE:
				writer.writeLong(getId());
				break;
			case CMD_SCHEDULE_SEND:
				// Send writes note before the times and omits the type name, so this order differs
				// from the order getItem reads.
				writer.writeLong(getId());
				writer.writeString(theme);
				writer.writeString(place);
				writer.writeString(note);
				writer.writeString(startTime);
				writer.writeString(endTime);
				writer.writeInt(typeId);
				writer.writeBoolean(privacy);
				writer.writeBoolean(remind);
				writer.writeInt(reminderTime);
				break;
			// Any other command number gets a body holding only the stock code bytes.
			default:
			}
			// The body is stored on the base before its toByteArray is called, so the base
			// serializes this body.
			super.setBody(writer.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			Log.e("ScheduleCommand", e.getMessage(), e);
			return null;
		}
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setPrivacy(Boolean privacy) {
		this.privacy = privacy;
	}

	public void setRemind(Boolean remind) {
		this.remind = remind;
	}

	public void setReminderTime(int reminderTime) {
		this.reminderTime = reminderTime;
	}
}

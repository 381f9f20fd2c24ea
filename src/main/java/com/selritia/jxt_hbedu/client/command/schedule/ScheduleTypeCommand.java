/*
 * Parses schedule-type list responses and builds their request. On the wire each schedule type is
 * an int id followed by a string name. getList reads a count and then that many records through
 * getItem(StreamReader), while the request body carries only the stock code bytes.
 */
package com.selritia.jxt_hbedu.client.command.schedule;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.schedule.ScheduleType;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程类型命令。
 * 
 */
public class ScheduleTypeCommand extends DataCommand {
	public final static int CMD_SCHEDULETYPE_LIST = 1116;

	public ScheduleTypeCommand() {
	}

	public ScheduleTypeCommand(BaseCommand cmd) {
		super(cmd);
	}

	/**
	 * 获取日程类型实体。
	 * 
	 * @return 日程类型实体。
	 */
	public ScheduleType getItem() {
		// Parsing happens only for a CMD_SCHEDULETYPE_LIST response with a body, and it reads one
		// id and name right after the first four bytes. Otherwise the item stored by setItem is
		// returned.
		if (getCommand() != CMD_SCHEDULETYPE_LIST
				|| getCommandType() != COMMAND_TYPE_RESPONSE
				|| getBody() == null)
			return item;

		StreamReader reader = new StreamReader(getBody());
		reader.skip(4);

		ScheduleType item = new ScheduleType();
		item.setId(reader.readInt());
		item.setName(reader.readString());

		return item;
	}

	public List<ScheduleType> getList() {
		if (getCommand() != CMD_SCHEDULETYPE_LIST
				|| getCommandType() != COMMAND_TYPE_RESPONSE
				|| getBody() == null)
			return null;

		List<ScheduleType> list = new ArrayList<ScheduleType>();
		StreamReader reader = new StreamReader(getBody());
		reader.skip(4);

		// A count of 0 yields an empty list rather than null.
		int dataCount = reader.readInt();

		for (int i = 0; i < dataCount; i++) {
			// Failed records come back null and are still added to the list.
			ScheduleType item = this.getItem(reader);
			list.add(item);
		}
		return list;
	}

	/**
	 * Reads one id/name pair at the reader's current position and advances it, so calls must
	 * follow record order.
	 */
	public ScheduleType getItem(StreamReader reader) {
		ScheduleType item = null;
		try {
			item = new ScheduleType();
			item.setId(reader.readInt());
			item.setName(reader.readString());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return item;
	}

	private ScheduleType item;

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter writer = new StreamWriter();
			writer.write(getStockCodeByte());
			// No command-specific fields are added, so for every command code the body is just the
			// stock code bytes.
			switch (getCommand()) {
			default:
			}
			super.setBody(writer.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			Log.e("ScheduleTypeCommand", e.getMessage(), e);
			return null;
		}
	}

	public void setItem(ScheduleType item) {
		this.item = item;
	}
}

/*
 * Builds request bodies for the two instant-messaging commands and parses their responses on the
 * same object. toByteArray writes the getStockCodeByte bytes and then the fields for the current
 * command code. Once the command holds a response, getImList or sendResult decodes its body. Each
 * parser first checks the command code, that the type is a response and that a body exists, and
 * returns null or false if any check fails.
 */
package com.selritia.jxt_hbedu.client.command.im;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.im.Im;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * 即时通讯Protocol Command
 */
public class ImCommand extends DataCommand {

	public static final int CMD_IM_LIST = 1118; // 获取即时通讯列表
	public static final int CMD_IM_TALK = 1119; // 私聊

	/**
	 * The message to send. toByteArray reads it only for CMD_IM_TALK, so it must be set before
	 * serializing that command.
	 */
	private Im item;

	public void setItem(Im item) {
		this.item = item;
	}

	public ImCommand() {
		super();
	}

	public ImCommand(BaseCommand cmd) {
		super(cmd);
	}

	/**
	 * 获取即时通讯列表
	 */
	public PageData getImList() {
		if (this.getCommand() != CMD_IM_LIST || this.getCommandType() != COMMAND_TYPE_RESPONSE
				|| this.getBody() == null)
			return null;
		PageData result = new PageData();
		StreamReader reader = new StreamReader(this.getBody());
		// The first 4 bytes of the body are skipped, and the list payload starts after them.
		reader.skip(4);
		int totalCount = reader.readInt();
		// totalCount is the overall total and pageCount is the number of entries in this body; for
		// example, 57 and 10 give recordCount 57 and a list of 10.
		int pageCount = reader.readInt();
		Log.i("logCount", "ImCommand_在线总量：" + totalCount);
		Log.i("logCount", "ImCommand_获取数据量:" + pageCount);
		result.setRecordCount(totalCount);
		for (int i = 0; i < pageCount; ++i) {
			Im item = getImItem(reader);
			result.getList().add(item);
		}
		return result;
	}

	/**
	 * Reads one entry in wire order: an int id, then the name, position and dept strings. Every
	 * listed entry is marked with status true. If a read throws, the error is logged and null is
	 * returned, and that null is added to the list.
	 */
	private Im getImItem(StreamReader reader) {
		try {
			Im item = new Im();
			item.setReceiverId(reader.readInt()); // 接收者Id
			item.setReceiverName(reader.readString()); // 接收者name
			item.setPosition(reader.readString()); // 接收者职位
			item.setDept(reader.readString()); // 接收者部门
			item.setStatus(true);
			return item;
		} catch (Exception e) {
			Log.e("ImCommand", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 获取发送即时通讯结果
	 */
	public boolean sendResult() {
		if (this.getCommand() != CMD_IM_TALK || this.getCommandType() != COMMAND_TYPE_RESPONSE
				|| this.getBody() == null)
			return false;
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		return reader.readBoolean();
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter writer = new StreamWriter();
			writer.write(getStockCodeByte());
			if (this.getCommand() == CMD_IM_LIST) {
				writer.writeInt(this.getPageSize());
				writer.writeInt(this.getPageNum());
			}

			if (this.getCommand() == CMD_IM_TALK) {
				writer.writeInt(item.getReceiverId());
				// Only the first element of the content and time lists is sent. An empty list or
				// an unset item throws, and the catch returns null.
				writer.writeString(item.getContent().get(0)); // 通讯内容
				writer.writeString(item.getTime().get(0)); // 通讯时间

			}

			// The body is set on the parent before its toByteArray builds the full byte array.
			super.setBody(writer.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			Log.e("ImCommand", e.getMessage(), e);
			return null;
		}
	}
}

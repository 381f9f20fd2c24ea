/*
 * Builds request bodies and parses response bodies for three message commands: list, detail and
 * send. Before sending, the caller sets the command code and that command's fields. toByteArray
 * then writes the getStockCodeByte() prefix and the fields, and DataCommand frames the result. On
 * a response, each reader checks the command code, the response type and a body, skips four
 * leading bytes, and reads fields in a fixed order.
 */
package com.selritia.jxt_hbedu.client.command.message;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.message.Message;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

public class MessageCommand extends DataCommand {
	public MessageCommand() {

	}

	public MessageCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	private String content;
	private String time;
	private String recvPhone;
	private Message item;
	private int type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRecvPhone() {
		return recvPhone;
	}

	public void setRecvPhone(String recvPhone) {
		this.recvPhone = recvPhone;
	}

	/**
	 * Returns the field set by setItem unless this is a detail response with a body, in which case
	 * a new Message is decoded. The read order duplicates the private overload, so both must
	 * change together. Read failures here are not caught.
	 */
	public Message getItem() {
		Message result = item;
		if (getCommand() == CMD_MESSAGE_GET && getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null) {
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(4);
			result = new Message();
			result.setMessageId(streamReader.readString());
			result.setSenderId(streamReader.readInt());
			result.setSenderName(streamReader.readString());
			result.setSenderPhone(streamReader.readString());
			result.setMessageContent(streamReader.readString());
			result.setSendTime(streamReader.readString());
			result.setState(streamReader.readString());
			result.setRecvPhone(streamReader.readString());
			result.setReceiverName(streamReader.readString());
		}
		return result;
	}

	/**
	 * False for anything but a send response with a body; otherwise the single boolean that
	 * follows the skipped bytes.
	 */
	public boolean getSendResult() {
		boolean result = false;
		if (getCommand() == CMD_MESSAGE_SEND && getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null) {
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(4);
			result = streamReader.readBoolean();
		}
		return result;
	}

	public void setItem(Message item) {
		this.item = item;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The header is two ints: the total record count across pages, then the number of items on
	 * this page that the loop reads. Returns null when the command does not match.
	 */
	public PageData getList() {
		if (getCommand() == CMD_MESSAGE_LIST && getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null) {
			PageData pageData = new PageData();
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(4);
			int recordCount = streamReader.readInt();
			int pageShow = streamReader.readInt();
			pageData.setRecordCount(recordCount);

			for (int i = 0; i < pageShow; i++) {
				Message item = getItem(streamReader);
				pageData.getList().add(item);
			}
			return pageData;
		}
		return null;
	}

	/**
	 * The caller's reader is already positioned at the record, so no bytes are skipped. An
	 * exception is logged and the list gets a null entry.
	 */
	private Message getItem(StreamReader streamReader) {
		Message item = null;
		try {
			item = new Message();
			item.setMessageId(streamReader.readString());
			item.setSenderId(streamReader.readInt());
			item.setSenderName(streamReader.readString());
			item.setSenderPhone(streamReader.readString());
			item.setMessageContent(streamReader.readString());
			item.setSendTime(streamReader.readString());
			item.setState(streamReader.readString());
			item.setRecvPhone(streamReader.readString());
			item.setReceiverName(streamReader.readString());
		} catch (Exception e) {
			Log.e("MessageCommand", e.getMessage(), e);
			item = null;
		}
		return item;
	}

	public static final int CMD_MESSAGE_LIST = 1102; // 列表
	public static final int CMD_MESSAGE_GET = 1103; // 详细
	public static final int CMD_MESSAGE_SEND = 1104; // 发送

	/**
	 * A list request sends page size, page number and type, a detail request sends the id string,
	 * and a send request sends content, time and phone. Any other code sends only the prefix. If
	 * writing throws, null is returned.
	 */
	public byte[] toByteArray() {
		byte[] result = null;
		try {
			StreamWriter streamWriter = new StreamWriter();

			streamWriter.write(getStockCodeByte());
			if (getCommand() == CMD_MESSAGE_LIST) {
				streamWriter.writeInt(getPageSize());
				streamWriter.writeInt(getPageNum());
				streamWriter.writeInt(getType());
			}
			if (getCommand() == CMD_MESSAGE_GET) {
				streamWriter.writeString(getIdString());
			}
			if (getCommand() == CMD_MESSAGE_SEND) {
				streamWriter.writeString(getContent());
				streamWriter.writeString(getTime());
				streamWriter.writeString(getRecvPhone());
			}
			super.setBody(streamWriter.toByteArray());
			result = super.toByteArray();
		} catch (Exception e) {
			Log.e("MessageCommand", e.getMessage(), e);
		}
		return result;
	}

}

/*
 * Serializes requests and decodes responses for six feedback commands, choosing the fields by the
 * command code held in the parent. Callers set paging values, an id or an InfoBack item, then call
 * toByteArray. When a response arrives in the body, the getter matching its code parses it with a
 * StreamReader, after checking the code, the response type and that the body is non-null. Most
 * parsers skip 4 leading bytes and then read fields in the exact order they appear on the wire, so
 * the read order here must match the format.
 */
package com.selritia.jxt_hbedu.client.command.infoBack;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.infoBack.InfoBack;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * 信息反馈Protocol Command
 */
public class InfoBackCommand extends DataCommand {

	public static final int CMD_INFOBACK_LIST = 1110; // 获取反馈列表
	public static final int CMD_INFOBACK_GET = 1111; // 获取反馈详细
	public static final int CMD_INFOBACK_UPDATE = 1112; // 更新反馈信息
	public static final int CMD_INFOBACK_GET_REPLY_LIST = 2154; // 获取回复列表
	public static final int CMD_INFOBACK_REPLY = 2155; // 回复反馈
	public static final int CMD_INFOBACK_GET_SEND_LIST = 2156; // 获取已发反馈列表

	/**
	 * These four fields are reached only through their accessors; toByteArray reads the update
	 * fields from item instead.
	 */
	private String receiverList;
	private String departmentList;
	private String topic;
	private String content;
	/**
	 * Holds the outgoing feedback for CMD_INFOBACK_UPDATE and CMD_INFOBACK_REPLY. It is also the
	 * value getItem() returns when the body is not a detail response.
	 */
	private InfoBack item;

	public InfoBackCommand() {
		super();
	}

	public InfoBackCommand(BaseCommand cmd) {
		super(cmd);
	}

	public String getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(String receiverList) {
		this.receiverList = receiverList;
	}

	public String getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(String departmentList) {
		this.departmentList = departmentList;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 获取信息反馈详细
	 */
	public InfoBack getItem() {
		// Anything other than a detail response returns the stored item, which is null if setItem
		// was never called.
		if (this.getCommand() != CMD_INFOBACK_GET
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return item;
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		InfoBack infoBack = new InfoBack();
		// Detail fields in wire order: the sender id, then the sender name, topic, content and
		// send time strings. A new InfoBack is built on each call.
		infoBack.setSenderId(reader.readInt());
		infoBack.setSenderName(reader.readString());
		infoBack.setTopic(reader.readString());
		infoBack.setContent(reader.readString());
		infoBack.setSendTime(reader.readString());
		return infoBack;
	}

	/**
	 * 获取发送信息反馈结果
	 */
	public boolean getSendResult() {
		if (this.getCommand() != CMD_INFOBACK_UPDATE
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return false;
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		return reader.readBoolean();
	}

	public void setItem(InfoBack item) {
		this.item = item;
	}

	/**
	 * 获取我的反馈列表
	 */
	public PageData getList() {
		if (this.getCommand() != CMD_INFOBACK_LIST
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return null;
		PageData result = new PageData();
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		// totalCount goes to recordCount, but only pageCount entries are read; for example, 30 in
		// total with 10 on this page gives a 10-entry list.
		int totalCount = reader.readInt();
		int pageCount = reader.readInt();
		result.setRecordCount(totalCount);
		for (int i = 0; i < pageCount; ++i) {
			InfoBack item = getItem(reader);
			result.getList().add(item);
		}
		return result;
	}

	/**
	 * List entry layout: a long id, an int type, then the sender name, topic and send time
	 * strings. On a read failure the error is logged and null is added to the list in its place.
	 */
	private InfoBack getItem(StreamReader reader) {
		try {
			InfoBack item = new InfoBack();
			item.setInfoBackId(reader.readLong());
			item.setType(reader.readInt());
			item.setSenderName(reader.readString());
			item.setTopic(reader.readString());
			item.setSendTime(reader.readString());
			return item;
		} catch (Exception e) {
			Log.e("InfoBackCommand", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 获取反馈回复列表
	 */
	public PageData getReplyList() {
		if (this.getCommand() != CMD_INFOBACK_GET_REPLY_LIST
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return null;
		PageData result = new PageData();
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		// This list has a single count, used both as recordCount and as the number of replies to
		// read.
		int totalCount = reader.readInt();
		result.setRecordCount(totalCount);
		for (int i = 0; i < totalCount; ++i) {
			InfoBack item = getReplyItem(reader);
			result.getList().add(item);
		}
		return result;
	}

	/**
	 * Reply layout: an int sender id, then the sender name, content and send time strings.
	 */
	private InfoBack getReplyItem(StreamReader reader) {
		try {
			InfoBack item = new InfoBack();
			item.setSenderId(reader.readInt());
			item.setSenderName(reader.readString());
			item.setContent(reader.readString());
			item.setSendTime(reader.readString());
			return item;
		} catch (Exception e) {
			Log.e("InfoBackCommand", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 获取回复反馈结果
	 */
	public int getReplyResult() {
		if (this.getCommand() != CMD_INFOBACK_REPLY
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return -1;
		// No leading bytes are skipped here, so the result is the first int of the body. A
		// non-matching command returns -1.
		StreamReader reader = new StreamReader(this.getBody());
		return reader.readInt();
	}

	/**
	 * 获取我发送的反馈列表
	 */
	public PageData getSendList() {
		if (this.getCommand() != CMD_INFOBACK_GET_SEND_LIST
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return null;
		PageData result = new PageData();
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		int totalCount = reader.readInt();
		int pageCount = reader.readInt();
		result.setRecordCount(totalCount);
		for (int i = 0; i < pageCount; ++i) {
			InfoBack item = getSendItem(reader);
			result.getList().add(item);
		}
		return result;
	}

	/**
	 * Sent-list entry layout: a long id, then the state, topic and send time strings.
	 */
	private InfoBack getSendItem(StreamReader reader) {
		try {
			InfoBack item = new InfoBack();
			item.setInfoBackId(reader.readLong());
			item.setState(reader.readString());
			item.setTopic(reader.readString());
			item.setSendTime(reader.readString());
			return item;
		} catch (Exception e) {
			Log.e("InfoBackCommand", e.getMessage(), e);
			return null;
		}
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter writer = new StreamWriter();
			// The getStockCodeByte bytes lead every request body. Each block below appends fields
			// only for its own command code.
			writer.write(getStockCodeByte());
			if (this.getCommand() == CMD_INFOBACK_LIST
					|| this.getCommand() == CMD_INFOBACK_GET_SEND_LIST) {
				// Page size is written before page number for both list requests.
				writer.writeInt(this.getPageSize());
				writer.writeInt(this.getPageNum());
			}

			if (this.getCommand() == CMD_INFOBACK_GET) {
				writer.writeLong(this.getId());
			}

			if (this.getCommand() == CMD_INFOBACK_UPDATE) {
				// item must be set for the update and reply requests. If it is null, the
				// NullPointerException is caught below and null is returned.
				writer.writeString(item.getReceiverList());
				writer.writeString(item.getDepartmentList());
				writer.writeString(item.getTopic());
				writer.writeString(item.getContent());
			}

			if (this.getCommand() == CMD_INFOBACK_GET_REPLY_LIST) {
				writer.writeLong(this.getId());
			}

			if (this.getCommand() == CMD_INFOBACK_REPLY) {
				writer.writeLong(item.getInfoBackId());
				// Reply order: the feedback id, the open flag as a boolean, then the content.
				writer.writeBoolean(item.isOpen());
				writer.writeString(item.getContent());
			}

			super.setBody(writer.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			Log.e("InfoBackCommand", e.getMessage(), e);
			return null;
		}
	}
}

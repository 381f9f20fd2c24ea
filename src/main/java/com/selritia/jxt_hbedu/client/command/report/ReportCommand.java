/*
 * Encodes requests and decodes responses for report commands: writing a report, listing sent,
 * received and reply records, fetching one report, and sending a reply. For a write or reply
 * request, the caller first sets the Report with setItem and the attachment count, names and
 * paths, then calls toByteArray. Each response reader checks the command code, the response type
 * and a body, then reads after a four-byte skip. getList takes a SEND_LIST, RECV_LIST or
 * REPLY_LIST selector that picks both the header and the record layout, so it must suit the
 * command that was sent.
 */
package com.selritia.jxt_hbedu.client.command.report;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.report.Report;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * 在线报告
 * 
 */
public class ReportCommand extends DataCommand {
	public ReportCommand() {
	}

	public ReportCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	private Report item;
	private int attachmentNum;
	/**
	 * Both arrays are sized by Global.attachmentNum when the object is built. toByteArray indexes
	 * the first attachmentNum entries, so that count must not exceed the length of whichever
	 * arrays are set.
	 */
	private String[] pathArray = new String[Global.attachmentNum];
	private String[] fileNameArray = new String[Global.attachmentNum];

	/**
	 * Returns null unless the command is one of the three list codes in a response with a body.
	 * listType is not checked against the command code.
	 */
	public PageData getList(int listType) {
		if ((getCommand() == CMD_REPORT_SEND_LIST
				|| getCommand() == CMD_REPORT_RECV_LIST || getCommand() == CMD_REPORT_REPLY_LIST)
				&& getCommandType() == COMMAND_TYPE_RESPONSE && getBody() != null) {
			PageData pageData = new PageData();
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(4);
			// For REPLY_LIST the header holds only recordCount, which is also the number of
			// items that follow.
			int pageCount = -1;
			int recordCount;
			if (listType == REPLY_LIST) {
				recordCount = streamReader.readInt();
				pageCount = recordCount;
			} else {
				recordCount = streamReader.readInt();
				pageCount = streamReader.readInt();
			}
			Log.e("record", pageCount + "-->" + recordCount);
			pageData.setRecordCount(recordCount);

			// The second header int (for REPLY_LIST the only one) is the number of items to read.
			for (int i = 0; i < pageCount; i++) {
				Report report = getItem(streamReader, listType);
				pageData.getList().add(report);
			}
			return pageData;
		}
		return null;
	}

	/**
	 * These are instance constants, so naming them needs an instance. They only select decode
	 * layouts and are not written by toByteArray.
	 */
	final public int SEND_LIST = 1;
	final public int RECV_LIST = 2;
	final public int REPLY_LIST = 3;

	/**
	 * A reply record holds reply id, sender id, receiver name, time, content, and one attachment
	 * name and path. A report record holds id and title, then sender id and receiver name for
	 * received lists only, then state, time and attachment flag, a reply flag for sent lists only,
	 * and a lateness flag. For example, a SEND_LIST record reads long, string, string, string,
	 * boolean, boolean, boolean. A decode failure logs and leaves null in that slot.
	 */
	private Report getItem(StreamReader streamReader, int listType) {
		Report item = null;
		try {
			item = new Report();
			if (listType == REPLY_LIST) {
				item.setReplyId(streamReader.readLong());
				item.setSenderId(streamReader.readInt());
				item.setReceiverName(streamReader.readString());
				item.setTime(streamReader.readString());
				item.setContent(streamReader.readString());
				item.setAttachmentName(streamReader.readString());
				item.setAttachmentPath(streamReader.readString());
			} else {
				item.setReportId(streamReader.readLong());
				item.setTitle(streamReader.readString());
				if (listType == RECV_LIST) {
					item.setSenderId(streamReader.readInt());
					item.setReceiverName(streamReader.readString());
				}
				item.setState(streamReader.readString());
				item.setTime(streamReader.readString());
				item.setHaveAtt(streamReader.readBoolean());
				if (listType == SEND_LIST)
					item.setReply(streamReader.readBoolean());
				item.setIslate(streamReader.readBoolean());
			}
		} catch (Exception e) {
			Log.e("ReportCommand", e.getMessage(), e);
			item = null;
		}
		return item;
	}

	/**
	 * Unlike the other decoders, this returns an empty Report when the command is not a detail
	 * response. It returns null only if decoding throws.
	 */
	public Report getReport() {
		Report item = null;
		try {
			item = new Report();
			if (getCommand() == CMD_REPORT_GET && getCommandType() == COMMAND_TYPE_RESPONSE
					&& getBody() != null) {
				StreamReader streamReader = new StreamReader(getBody());
				streamReader.skip(4);
				item.setTitle(streamReader.readString());
				item.setSenderName(streamReader.readString());
				item.setReceiverName(streamReader.readString());
				item.setTime(streamReader.readString());
				item.setContent(streamReader.readString());
				item.setType(streamReader.readInt());
				item.setAttachmentName(streamReader.readString());
				item.setAttachmentPath(streamReader.readString());
			}
		} catch (Exception e) {
			Log.e("ReportCommand", e.getMessage(), e);
			item = null;
		}
		return item;
	}

	/**
	 * 获取发送结果
	 */
	public int sendResult() {
		// -5 is returned when this is not a write response with a body. Otherwise the server's int
		// is passed through unchanged.
		int result = -5; // 发送不成功
		if (getCommand() == CMD_REPORT_WRITE && getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null) {
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(4);
			result = streamReader.readInt();
		}
		return result;
	}

	/**
	 * True only for a reply response whose first boolean after the skip is true.
	 */
	public boolean replyResult() {
		boolean result = false;
		if (getCommand() == CMD_REPORT_SEND_REPLY && getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null) {
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(4);
			result = streamReader.readBoolean();
		}
		return result;
	}

	public static final int CMD_REPORT_SEND_LIST = 1122; // 发送列表
	public static final int CMD_REPORT_RECV_LIST = 1123; // 接收列表
	public static final int CMD_REPORT_GET = 1124; // 详细
	public static final int CMD_REPORT_WRITE = 1121;// 写报告
	public static final int CMD_REPORT_SEND_REPLY = 1125; // 写回复
	public static final int CMD_REPORT_REPLY_LIST = 1126; // 回复列表

	/**
	 * Write and reply requests dereference item, so setItem must come first; otherwise the
	 * exception is logged and null is returned. Detail and reply-list requests both send a long
	 * id. Sent and received lists send an int id, then page size and page number.
	 */
	public byte[] toByteArray() {
		try {
			StreamWriter streamWriter = new StreamWriter();
			streamWriter.write(getStockCodeByte());
			if (getCommand() == CMD_REPORT_WRITE) {
				streamWriter.writeInt(item.getType());
				streamWriter.writeString(item.getTime());
				streamWriter.writeString(item.getSecondTitle()); // 主题
				streamWriter.writeString(item.getReceiverID());
				streamWriter.writeString(item.getContent()); // 内容
				streamWriter.writeInt(getAttachmentNum()); // 发送附加数量
				// Each attachment is its name followed by writeFile on the matching path. The
				// count written just before tells the reader how many pairs follow.
				for (int i = 0; i < getAttachmentNum(); i++) {
					streamWriter.writeString(getFileNameArray()[i]);// 发送附件名称
					streamWriter.writeFile(pathArray[i]);// 发送附件路径
				}
			} else if (getCommand() == CMD_REPORT_SEND_LIST
					|| getCommand() == CMD_REPORT_RECV_LIST) {
				streamWriter.writeInt(getIdInt());
				streamWriter.writeInt(getPageSize());
				streamWriter.writeInt(getPageNum());
			} else if (getCommand() == CMD_REPORT_GET) {
				streamWriter.writeLong(getId());
			} else if (getCommand() == CMD_REPORT_SEND_REPLY) {
				streamWriter.writeLong(item.getReportId());
				streamWriter.writeString(item.getTime());
				streamWriter.writeString(item.getContent()); // 回复内容
				streamWriter.writeBoolean(item.isPublic());
				streamWriter.writeInt(getAttachmentNum());
				for (int i = 0; i < getAttachmentNum(); i++) {
					streamWriter.writeString(getFileNameArray()[i]);// 发送附件名称
					streamWriter.writeFile(pathArray[i]);// 发送附件路径
				}
			} else if (getCommand() == CMD_REPORT_REPLY_LIST) {
				streamWriter.writeLong(getId());
			}

			super.setBody(streamWriter.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			Log.e("NoticeCommand", e.getMessage(), e);
			return null;
		}
	}

	public void setItem(Report item) {
		this.item = item;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	/**
	 * A replacement array shorter than attachmentNum makes toByteArray throw while indexing, and
	 * the request then comes back null.
	 */
	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}
}

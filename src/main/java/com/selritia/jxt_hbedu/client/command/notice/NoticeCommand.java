/*
 * Encodes requests and decodes responses for the notice list and notice detail commands.
 * toByteArray writes the getStockCodeByte() prefix, plus page size and number for a list or the
 * long id for detail, and DataCommand frames it. getList and getItem decode only matching
 * responses that have a body, after skipping four bytes.
 */
package com.selritia.jxt_hbedu.client.command.notice;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.notice.Notice;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

public class NoticeCommand extends DataCommand {
	public NoticeCommand() {

	}

	public NoticeCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	private Notice item;

	/**
	 * A detail response carries no id or read flag, unlike a list record. For any other command or
	 * a missing body, the item from setItem is returned.
	 */
	public Notice getItem() {
		Notice result = item;
		if (getCommand() == CMD_NOTICE_GET && getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null) {
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(4);
			result = new Notice();
			result.setNoticeTitle(streamReader.readString());
			result.setNoticeTime(streamReader.readString());
			result.setNoticeAuthor(streamReader.readString());
			String path = "";
			// If readString yields null, concatenating onto the empty string gives the text
			// "null", so replaceAll never runs on null.
			path += streamReader.readString();
			// The regex matches one backslash, so a\b\c.doc becomes a/b/c.doc.
			path = path.replaceAll("\\\\", "/");
			result.setNoticeAttachmentPath(path);
			Log.e("noticePath", ":" + result.getNoticeAttachmentPath());
			result.setNoticeContent(streamReader.readString());
			result.setNoticeFormat(streamReader.readInt());
			result.setNoticeType(streamReader.readString());
			result.setNoticePriority(streamReader.readString());
		}
		return result;
	}

	public void setItem(Notice item) {
		this.item = item;
	}

	/**
	 * The header is the total record count, then the number of records on this page. Returns null
	 * if the command or type does not match.
	 */
	public PageData getList() {
		if (getCommand() == CMD_NOTICE_LIST && getCommandType() == COMMAND_TYPE_RESPONSE
				&& getBody() != null) {
			PageData pageData = new PageData();
			StreamReader streamReader = new StreamReader(getBody());
			streamReader.skip(4);
			int recordCount = streamReader.readInt();
			int pageShow = streamReader.readInt();
			Log.e("record-->", "" + recordCount);
			pageData.setRecordCount(recordCount);

			for (int i = 0; i < pageShow; i++) {
				Notice item = getItem(streamReader);
				pageData.getList().add(item);
			}
			return pageData;
		}
		return null;
	}

	/**
	 * A list record holds only id, title, time and read flag. A decoding exception is logged and
	 * that list slot becomes null.
	 */
	private Notice getItem(StreamReader streamReader) {
		Notice item = null;
		try {
			item = new Notice();
			item.setNoticeId(streamReader.readLong());
			item.setNoticeTitle(streamReader.readString());
			item.setNoticeTime(streamReader.readString());
			item.setIsRead(streamReader.readBoolean());
		} catch (Exception e) {
			Log.e("NoticeCommand", e.getMessage(), e);
			item = null;
		}
		return item;
	}

	public static final int CMD_NOTICE_LIST = 1100; // 列表
	public static final int CMD_NOTICE_GET = 1101; // 详细

	/**
	 * Any command other than list or detail sends only the prefix. An exception while writing
	 * yields null.
	 */
	public byte[] toByteArray() {
		byte[] result = null;
		try {
			StreamWriter streamWriter = new StreamWriter();

			streamWriter.write(getStockCodeByte());
			if (getCommand() == CMD_NOTICE_LIST) {
				streamWriter.writeInt(getPageSize());
				streamWriter.writeInt(getPageNum());
			}
			if (getCommand() == CMD_NOTICE_GET) {
				streamWriter.writeLong(getId());
			}
			super.setBody(streamWriter.toByteArray());
			result = super.toByteArray();
		} catch (Exception e) {
			Log.e("NoticeCommand", e.getMessage(), e);
		}
		return result;
	}
}

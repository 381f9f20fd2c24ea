/*
 * Serializes requests and decodes responses for mail: listing by box, detail, sending with
 * attachments, deleting and forwarding. Request data is set through the accessors, then
 * toByteArray writes the getStockCodeByte bytes and only the fields for the current command code.
 * Each response getter checks the code, the response type and the body before reading. Sending and
 * forwarding share the title, receivers, content, content type and attachment arrays, and a
 * forward also carries previously stored attachment paths ahead of the new files.
 */
package com.selritia.jxt_hbedu.client.command.mail;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.mail.Mail;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

/**
 * 邮件Protocol Command
 */
public class MailCommand extends DataCommand {
	
	public static final int CMD_MAIL_LIST = 1105;   //邮件列表
	public static final int CMD_MAIL_GET = 1106;    //获取邮件详细
	public static final int CMD_MAIL_SEND = 1107;   //发送邮件
	public static final int CMD_MAIL_DELETE = 1127;   //删除邮件
	public static final int CMD_MAIL_TRANSPOND = 2125;   //转发邮件
	/**
	 * Box selectors written into the list request as type: 0 for sent, 1 for received.
	 */
	public static final int TYPE_SEND =0;   //发件箱
	public static final int TYPE_REV =1;   //收件箱

	private String receiverList;
	private String content;
	private int contentType;
	private String title;
	private int attachmentNum;
	private int type;
	/**
	 * Both arrays start sized to Global.attachmentNum and are matched by index: entry i of
	 * fileNameArray names the file read from pathArray[i].
	 */
	private String[] pathArray = new String[Global.attachmentNum];
	private String[] fileNameArray = new String[Global.attachmentNum];
	private Mail item;
	/**
	 * The count and values of existing attachment paths sent with a forward. oldPathArrays is null
	 * until set, and oldPathNum must not exceed its length.
	 */
	private int oldPathNum;
	private String[] oldPathArrays;
	
	public MailCommand() {
		super();
	}

	public MailCommand(BaseCommand cmd) {
		super(cmd);
	}

	
	public int getOldPathNum() {
		return oldPathNum;
	}

	public void setOldPathNum(int oldPathNum) {
		this.oldPathNum = oldPathNum;
	}

	public String[] getOldPathArrays() {
		return oldPathArrays;
	}

	public void setOldPathArrays(String[] oldPathArrays) {
		this.oldPathArrays = oldPathArrays;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(String receiverList) {
		this.receiverList = receiverList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}

	/**
	 * 获取服务器发送邮件的结果
	 */
	public Boolean getSendResult() {
		// Returns false both when the command does not match and when the server reports false.
		if (this.getCommand() != CMD_MAIL_SEND
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || getBody() == null)
			return false;
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		return reader.readBoolean();
	}
	/**
	 * 获取服务器删除邮件的结果
	 */
	public int getDeleteResult() {
		// Returns 0 when the command does not match; otherwise returns the int after the 4 skipped
		// bytes.
		if (this.getCommand() != CMD_MAIL_DELETE
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || getBody() == null)
			return 0;
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		return reader.readInt();
	}

	/**
	 * 获取邮件详细
	 */
	public Mail getItem() {
		// Any other code, or a missing body, returns the stored item, which may be null.
		if (this.getCommand() != CMD_MAIL_GET
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return item;
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		Mail mail = new Mail();
		// Detail layout: an int sender id; then the sender name, title, state, send time, receiver
		// names, receiver ids and content strings; an int content type; then the attachment path,
		// copy-to and secret copy-to strings. Unlike list entries, the detail carries no mail id.
		mail.setSenderId(reader.readInt());
		mail.setSenderName(reader.readString());
		mail.setTitle(reader.readString());
		mail.setState(reader.readString());
		mail.setSendTime(reader.readString());
		mail.setReceiverList(reader.readString());
		mail.setReceiverListId(reader.readString());
		mail.setContent(reader.readString());
		mail.setContentType(reader.readInt());
		mail.setAttachmentPath(reader.readString());
		mail.setCopyTo(reader.readString());
		mail.setSecretCopyTo(reader.readString());
		return mail;
	}

	public void setItem(Mail item) {
		this.item = item;
	}

	/**
	 * 获取邮件列表
	 */
	public PageData getList() {
		if (this.getCommand() != CMD_MAIL_LIST
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return null;
		PageData result = new PageData();
		StreamReader reader = new StreamReader(this.getBody());
		reader.skip(4);
		// For example, totalCount 120 and pageCount 20 set recordCount to 120 and read 20 entries.
		int totalCount = reader.readInt();
		int pageCount = reader.readInt();
		result.setRecordCount(totalCount);
		for (int i = 0; i < pageCount; ++i) {
			Mail item = getItem(reader);
			result.getList().add(item);
		}
		return result;
	}

	/**
	 * The overload used for each list entry reads a long mail id, an int sender id, then five
	 * strings. A failed read logs only the message and returns null, and that null is still added
	 * to the list.
	 */
	private Mail getItem(StreamReader reader) {
		try {
			Mail item = new Mail();
			item.setMailId(reader.readLong()); // 邮件ID
			item.setSenderId(reader.readInt()); // 发送者Id
			item.setSenderName(reader.readString()); // 发送者name
			item.setTitle(reader.readString()); // 标题
			item.setState(reader.readString()); // 状态
			item.setSendTime(reader.readString()); // 发送时间
			item.setReceiverList(reader.readString());
			return item;
		} catch (Exception e) {
			Log.e("MailCommand", e.getMessage());
			return null;
		}
	}
	
	/**
	 * 获取转发是否成功
	 */
	public int getTranspondResult() {
		if (this.getCommand() != CMD_MAIL_TRANSPOND
				|| this.getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null)
			return -2;
		// Reads the first int of the body without skipping 4 bytes. A non-matching command returns
		// -2.
		StreamReader reader = new StreamReader(this.getBody());
		return reader.readInt();
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter writer = new StreamWriter();
			writer.write(getStockCodeByte());
			if (this.getCommand() == CMD_MAIL_LIST) {
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				// The box selector follows the paging fields; it is TYPE_SEND or TYPE_REV.
				writer.writeInt(type);
			}else if (this.getCommand() == CMD_MAIL_GET) {
				writer.writeLong(getId());
			}else if (this.getCommand() == CMD_MAIL_SEND) {
			
				writer.writeString(getTitle());
				writer.writeString(getReceiverList());
				writer.writeString(getContent());
				writer.writeInt(getContentType());
				// attachmentNum pairs follow, each a file name and then the file written by
				// writeFile from its path. An attachmentNum larger than the array lengths throws,
				// and the catch returns null.
				writer.writeInt(getAttachmentNum());
				for(int i = 0; i < getAttachmentNum(); ++i) {
					writer.writeString(getFileNameArray()[i]);
					writer.writeFile(pathArray[i]);
				}
			}else if (this.getCommand() == CMD_MAIL_DELETE) {
				Log.i("idid", "id:"+getId());
				writer.writeLong(getId());
			}else if (this.getCommand() == CMD_MAIL_TRANSPOND) {

				writer.writeString(getTitle());
				writer.writeString(getReceiverList());
				writer.writeString(getContent());
				writer.writeInt(getContentType());
				// Forward layout: the old paths go out as a count followed by that many strings,
				// then the new attachments as in a send. For example, oldPathNum 2 and
				// attachmentNum 1 give two path strings, the int 1, one name and one file.
				writer.writeInt(getOldPathNum());
				for(int i=0;i<getOldPathNum();i++)
				{
					Log.i("attPath", "come in?:"+getOldPathArrays()[i]);
					writer.writeString(getOldPathArrays()[i]);
				}
				writer.writeInt(getAttachmentNum());
				for(int i = 0; i < getAttachmentNum(); ++i) {
					writer.writeString(getFileNameArray()[i]);
					writer.writeFile(pathArray[i]);
				}
			}

			// The assembled body is stored on the parent before its toByteArray produces the final
			// bytes.
			super.setBody(writer.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			// Any exception while writing is logged by its message only, and the method returns
			// null.
			Log.e("MailCommand", e.getMessage());
			return null;
		}
	}
}

/*
 * Builds request bodies for the document-approval commands and parses their binary replies into
 * Document, Process, OptionNode, Module, SettingInfo and PageData objects. A caller sets the
 * command code and the fields that command needs (item, attachment arrays, ids, page settings).
 * toByteArray then writes the stock code and a command-specific payload as the body and hands off
 * to the parent class. When a response arrives in the same object, the getter matching its command
 * code reads the body with a StreamReader. Each getter first checks the command code, that the
 * object is a response and that a body exists, and otherwise returns null, -1 or an empty object.
 */
package com.selritia.jxt_hbedu.client.command.document;

import android.util.Log;

import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.DataCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.document.Attachment;
import com.selritia.jxt_hbedu.client.datamodel.document.Document;
import com.selritia.jxt_hbedu.client.datamodel.document.Member;
import com.selritia.jxt_hbedu.client.datamodel.document.Module;
import com.selritia.jxt_hbedu.client.datamodel.document.OptionNode;
import com.selritia.jxt_hbedu.client.datamodel.document.Process;
import com.selritia.jxt_hbedu.client.datamodel.document.SettingInfo;
import com.selritia.jxt_hbedu.client.util.io.StreamReader;
import com.selritia.jxt_hbedu.client.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

public class DocumentCommand extends DataCommand {

	/**
	 * Document whose fields are written for apply submit, pending info, send, countersign and
	 * sign-for. toByteArray dereferences it for those commands, so it must be set first; otherwise
	 * the catch makes toByteArray return null.
	 */
	private Document item;
	/**
	 * Number of attachment entries written. The loops index pathArray and fileNameArray from 0 to
	 * attachmentNum-1, so it must not exceed either array's length; a larger value throws inside
	 * toByteArray and yields null.
	 */
	private int attachmentNum;
	/**
	 * Local file paths of the attachments, parallel to fileNameArray by index; each path is handed
	 * to writeFile.
	 */
	private String[] pathArray = new String[Global.attachmentNum];
	private String[] fileNameArray = new String[Global.attachmentNum];
	
	/**
	 * Name and path of the main content; only the apply-submit payload writes them, the path
	 * through writeFile.
	 */
	private String contentName;
	private String contentPath;
	/**
	 * Written only by the flow-chart request, documentId before typeId.
	 */
	private long documentId;
	private long typeId;

	/** 事务/公文申请列表 */
	public static final int CMD_DOCUMENT_APPLY_LIST = 2191;
	/** 事务/公文申请流程图 */
	public static final int CMD_DOCUMENT_FLOW_CHART = 2192;
	/**
	 * Submits a new application; the reply is read by getApplySubmit.
	 */
	public static final int CMD_DOCUMENT_APPLY_SUBMIT = 2193;
	/** 公文审批待办列表 */
	public static final int CMD_DOCUMENT_PENDING_LIST = 2194;
	/** 获取公文正文 */
	public static final int CMD_DOCUMENT_CONTENT = 2195;
	/** 公文审批待办操作提交 */
	public static final int CMD_DOCUMENT_PENDING_INFO = 2196;
	/** 公文审批已办列表 */
	public static final int CMD_DOCUMENT_PROCESS_LIST = 2197;
	/** 公文查询列表 */
	public static final int CMD_DOCUMENT_SEARCH_LIST = 2198;
	/** 公文撤回 */
	public static final int CMD_DOCUMENT_RECALL = 2199;
	/** 模板 */
	public static final int CMD_DOCUMENT_CONTENT_MODEL = 21910;
	/** 公文发送 */
	public static final int CMD_DOCUMENT_SEND = 21911;

	/**
	 * Its reply is read by getSettingInfo.
	 */
	public static final int CMD_DOCUMENT_GET_SETTING_INFO = 21912;
	/** 发送-公文会签 */
	public static final int CMD_DOCUMENT_COUNTERSIGN = 21913;
	/** 接收-公文签收 */
	public static final int CMD_DOCUMENT_SIGN_FOR = 21914;
	/** 发送-公文退回 */
	public static final int CMD_DOCUMENT_RETURN = 21915;
	/** 公文流程分支选择获取 */
	public static final int CMD_DOCUMENT_GET_NODE_DETAIL = 21916;

	public DocumentCommand() {
		super();
	}

	public DocumentCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public Document getItem() {
		return item;
	}

	public void setItem(Document item) {
		this.item = item;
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

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(long documentId) {
		this.documentId = documentId;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	/**
	 * Reads the type list. After the four leading bytes, one int count serves both as the record
	 * total and as the number of entries read; each entry is a type id and a name.
	 */
	public PageData getApplyList() {

		if (this.getCommand() != CMD_DOCUMENT_APPLY_LIST
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return null;
		}

		PageData data = new PageData();

		StreamReader sr = new StreamReader(this.getBody());
		// Passes over the leading four bytes, the same int that the result-only getters such as
		// getApplySubmit read as their result.
		sr.skip(4);

		int recordCount = sr.readInt();
		data.setRecordCount(recordCount);

		for (int i = 0; i < recordCount; i++) {
			Document item = getApplyItem(sr);
			data.getList().add(item);
		}

		return data;
	}

	/**
	 * Reads one long type id and one string name. On any exception it logs and returns null, which
	 * the caller still adds to the list.
	 */
	private Document getApplyItem(StreamReader sr) {
		Document item = null;
		try {

			item = new Document();

			item.setTypeId(sr.readLong());
			item.setTypeName(sr.readString());

		} catch (Exception ex) {
			Log.e("DocumentCommand", ex.getMessage(), ex);
			item = null;
		}
		return item;
	}

	/**
	 * Unlike the list getters, returns an empty Process rather than null when the command, type or
	 * body check fails, so callers see only default fields.
	 */
	public Process getProcess() {
		Process process = new Process();
		if (this.getCommand() != CMD_DOCUMENT_FLOW_CHART
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return process;
		}
		StreamReader sr = new StreamReader(this.getBody());
		sr.skip(4);
		process.setIsbindProcess(sr.readBoolean());
		process.setOptionDetail(sr.readString());
		long currentNodeId =sr.readLong();
		Log.i("ggg", "id:"+currentNodeId);
		process.setCurrentNodeId(currentNodeId);
		// Count of selectable next nodes; each is read as a long id followed by a string name, so
		// a count of 2 consumes two id/name pairs.
		int optionNodeCount = sr.readInt();
		Log.i("doc", "optionNodeCount:"+optionNodeCount);
		ArrayList<OptionNode> list = new ArrayList<OptionNode>();
		for (int i = 0; i < optionNodeCount; i++) {
			OptionNode optionNode = new OptionNode();
			optionNode.setNodeId(sr.readLong());
			optionNode.setNodeName(sr.readString());
			list.add(optionNode);
		}
		process.setOptionNode(list);
		return process;
	}

	/**
	 * Reads branch details in this order: multi-transactor flag, other-transactor flag, return
	 * flag, then the transactor list. Returns an empty OptionNode when the checks fail.
	 */
	public OptionNode getOptionNode() {
		OptionNode optionNode = new OptionNode();
		if (this.getCommand() != CMD_DOCUMENT_GET_NODE_DETAIL
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return optionNode;
		}

		StreamReader sr = new StreamReader(this.getBody());
		sr.skip(4);
		optionNode.setAllowMultiTransactor(sr.readBoolean());
		optionNode.setAllowOtherTransactor(sr.readBoolean());
		optionNode.setAllowReturn(sr.readBoolean());
		
		int recordCount = sr.readInt();
		ArrayList<Member> transactorList=new ArrayList<Member>();
		for (int i = 0; i < recordCount; i++) {
			Member member = new Member();
			// Transactor ids are read as int here, not long, so each id takes four bytes in the
			// reply.
			member.setTranscatorId(sr.readInt());
			member.setTranscatorName(sr.readString());
			transactorList.add(member);
		}
		optionNode.setListMember(transactorList);
		return optionNode;
	}

	/**
	 * Result-only reply: the first int of the body is returned, read without any skip. It returns
	 * -1 when the command, type or body check fails.
	 */
	public int getApplySubmit() {
		int result = -1;
		if (this.getCommand() != CMD_DOCUMENT_APPLY_SUBMIT
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return result;
		}

		StreamReader sr = new StreamReader(this.getBody());
		result = sr.readInt();
		return result;
	}
	/**
	 * Same layout as getApplySubmit, but only for CMD_DOCUMENT_SEND replies.
	 */
	public int getSendSubmit() {
		int result = -1;
		if (this.getCommand() != CMD_DOCUMENT_SEND
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return result;
		}

		StreamReader sr = new StreamReader(this.getBody());
		result = sr.readInt();
		return result;
	}

	/**
	 * Paged reply. After the four leading bytes comes the total record count, which is stored in
	 * PageData. Next comes the count of entries actually in this body, which drives the loop. For
	 * example, a total of 45 with 10 entries in the page reads ten items and records 45.
	 */
	public PageData getPendingList() {

		if (this.getCommand() != CMD_DOCUMENT_PENDING_LIST
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return null;
		}

		PageData data = new PageData();

		StreamReader sr = new StreamReader(this.getBody());
		sr.skip(4);

		int recordCount = sr.readInt();
		int dataCount = sr.readInt();
		data.setRecordCount(recordCount);

		for (int i = 0; i < dataCount; i++) {
			Document item = getPendingItem(sr);
			data.getList().add(item);
		}

		return data;
	}

	/**
	 * Reads one pending entry in wire order: document id and current node as longs, transact type
	 * as int, then number, priority, state, name and apply time as strings. An exception gives
	 * null, which is still added.
	 */
	private Document getPendingItem(StreamReader sr) {
		Document item = null;
		try {

			item = new Document();

			item.setDocumentId(sr.readLong());
			item.setCurNode(sr.readLong());
			item.setTransactType(sr.readInt());
			item.setDocumentNum(sr.readString());
			item.setPriorityStr(sr.readString());
			item.setState(sr.readString());
			item.setDocumentName(sr.readString());
			item.setApplyTime(sr.readString());

		} catch (Exception ex) {
			Log.e("DispatchCommand", ex.getMessage(), ex);
			item = null;
		}

		return item;
	}

	/**
	 * Reads the full document: six header strings, the auditing opinion and the content path. Then
	 * comes an int attachment count followed by name/path string pairs. Returns null when the
	 * checks fail.
	 */
	public Document getContent() {

		if (this.getCommand() != CMD_DOCUMENT_CONTENT
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return null;
		}

		StreamReader sr = new StreamReader(this.getBody());
		sr.skip(4);

		Document info = new Document();

		info.setSendDepartmentName(sr.readString());
		info.setCopySendDepartmentName(sr.readString());
		info.setDocumentNum(sr.readString());
		info.setDocumentName(sr.readString());
		info.setMainTopic(sr.readString());
		info.setCheckPeople(sr.readString());

		info.setAuditingOpinion(sr.readString());
		info.setContentPath(sr.readString());
		

		int attachmentNum = sr.readInt();
		List<Attachment> listAttachment = new ArrayList<Attachment>();

		for (int i = 0; i < attachmentNum; i++) {
			Attachment attachment = new Attachment();
			attachment.setAttachmentName(sr.readString());
			attachment.setAttachmentPath(sr.readString());
			listAttachment.add(attachment);
		}

		info.setAttachments(listAttachment);

		return info;
	}

	/**
	 * Result int of a pending-approval submission, read from the first four bytes.
	 */
	public int getPendingInfo() {
		int result = -1;
		if (this.getCommand() != CMD_DOCUMENT_PENDING_INFO
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return result;
		}

		StreamReader sr = new StreamReader(this.getBody());

		result = sr.readInt();

		return result;
	}

	/**
	 * Handled list. A single count sets both the total and the loop; each entry is a node id, node
	 * name, transact time and transactor, read by getProcessItem.
	 */
	public PageData getProcessList() {

		if (this.getCommand() != CMD_DOCUMENT_PROCESS_LIST
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return null;
		}

		PageData data = new PageData();

		StreamReader sr = new StreamReader(this.getBody());
		sr.skip(4);
		int recordCount = sr.readInt();
		data.setRecordCount(recordCount);
		for (int i = 0; i < recordCount; i++) {
			OptionNode item = getProcessItem(sr);
			data.getList().add(item);
		}
		return data;
	}

	private OptionNode getProcessItem(StreamReader sr) {
		OptionNode item = null;
		try {
			item = new OptionNode();
			item.setNodeId(sr.readLong());
			item.setNodeName(sr.readString());
			item.setTransactTime(sr.readString());
			item.setTransactor(sr.readString());
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	/**
	 * Same total-then-page-count layout as getPendingList, with entries parsed by getSearchItem.
	 */
	public PageData getSearchList() {

		if (this.getCommand() != CMD_DOCUMENT_SEARCH_LIST
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return null;
		}

		PageData data = new PageData();

		StreamReader sr = new StreamReader(this.getBody());
		sr.skip(4);

		int recordCount = sr.readInt();
		int dataCount = sr.readInt();
		data.setRecordCount(recordCount);

		for (int i = 0; i < dataCount; i++) {
			Document item = getSearchItem(sr);
			data.getList().add(item);
		}

		return data;
	}

	/**
	 * Search entries differ from pending ones. They have no transact type, they add a transactor
	 * name, and they end with a boolean stored as the recall flag.
	 */
	private Document getSearchItem(StreamReader sr) {
		Document item = null;
		try {

			item = new Document();

			item.setDocumentId(sr.readLong());
			item.setCurNode(sr.readLong());
			item.setDocumentName(sr.readString());
			item.setPriorityStr(sr.readString());
			item.setApplyTime(sr.readString());
			item.setTransactorName(sr.readString());
			item.setState(sr.readString());
			item.setRecall(sr.readBoolean());

		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}

		return item;
	}

	/**
	 * Result int of a recall request; -1 when the checks fail.
	 */
	public int getRecall() {
		int result = -1;
		if (this.getCommand() != CMD_DOCUMENT_RECALL
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return result;
		}

		StreamReader sr = new StreamReader(this.getBody());

		result = sr.readInt();
		return result;
	}

	/**
	 * Template list, paged like getPendingList: the total count is stored and the page count
	 * drives the loop. Each template is a name, a file name and a file path.
	 */
	public PageData getModuleList() {
		if (this.getCommand() != CMD_DOCUMENT_CONTENT_MODEL
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return null;
		}

		PageData data = new PageData();

		StreamReader sr = new StreamReader(this.getBody());
		sr.skip(4);

		int recordCount = sr.readInt();
		int dataCount = sr.readInt();

		data.setRecordCount(recordCount);

		for (int i = 0; i < dataCount; i++) {
			Module module = getModuleItem(sr);
			data.getList().add(module);
		}

		return data;
	}

	private Module getModuleItem(StreamReader sr) {
		Module item = null;
		try {
			item = new Module();
			item.setModuleName(sr.readString());
			item.setModuleFileName(sr.readString());
			item.setModuleFilePath(sr.readString());

		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}

		return item;
	}

	/**
	 * Returns null, not an empty object, when the checks fail. Otherwise reads two flags (allow
	 * recall, default message sending) and then two opinion strings.
	 */
	public SettingInfo getSettingInfo() {
		SettingInfo settingInfo = null;
		if (this.getCommand() != CMD_DOCUMENT_GET_SETTING_INFO
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return settingInfo;
		}

		StreamReader sr = new StreamReader(this.getBody());
		sr.skip(4);

		settingInfo = new SettingInfo();

		settingInfo.setAllowRecall(sr.readBoolean());
		settingInfo.setSendMessageDefault(sr.readBoolean());
		settingInfo.setTransactOpinion(sr.readString());
		settingInfo.setSignInOpioion(sr.readString());

		return settingInfo;
	}

	/**
	 * Shared result parser for sign-for, countersign and return replies. Since && binds tighter
	 * than ||, the test is true when the code matches none of the three, the object is not a
	 * response, or the body is null.
	 */
	public int getTransResult() {
		int result = -1;
		if (this.getCommand() != CMD_DOCUMENT_SIGN_FOR
				&& this.getCommand() != CMD_DOCUMENT_COUNTERSIGN
				&& this.getCommand() != CMD_DOCUMENT_RETURN
				|| getCommandType() != COMMAND_TYPE_RESPONSE || this.getBody() == null) {
			return result;
		}

		StreamReader sr = new StreamReader(this.getBody());

		result = sr.readInt();

		return result;
	}

	/**
	 * Builds the request: stock code bytes first, then the payload chosen by the command code. Any
	 * exception, such as a null item or an attachment index past the arrays, makes it return null.
	 */
	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter sw = new StreamWriter();
			sw.write(getStockCodeByte());

			// The apply list and template requests carry no fields after the stock code.
			if (getCommand() == CMD_DOCUMENT_APPLY_LIST
					|| getCommand() == CMD_DOCUMENT_CONTENT_MODEL) {

			}
			if (getCommand() == CMD_DOCUMENT_FLOW_CHART) {
				sw.writeLong(documentId);
				sw.writeLong(typeId);
			}
			// Application payload: type, priority, department, job, header strings, next step and
			// transactor ids, and three flags. The main content follows as name plus file, then
			// the attachment count and name/file pairs. Field order must match what the receiver
			// reads.
			if (getCommand() == CMD_DOCUMENT_APPLY_SUBMIT) {
				sw.writeLong(item.getTypeId());
				sw.writeInt(item.getPriority());
				sw.writeInt(item.getDepartmentId());
				sw.writeInt(item.getJobId());
				sw.writeString(item.getSendDepartmentName());
				sw.writeString(item.getCopySendDepartmentName());
				sw.writeString(item.getMainTopic());
				sw.writeString(item.getDocumentNum());
				sw.writeString(item.getDocumentName());
				sw.writeString(item.getCheckPeople());
				sw.writeLong(item.getNextStepId());
				sw.writeString(item.getTransactorIds());
				sw.writeBoolean(item.isSendMessage());
				sw.writeBoolean(item.isSendStraight());
				// isAllow comes from the inherited command state, not from the item.
				sw.writeBoolean(this.isAllow());
				sw.writeString(this.getContentName());
				sw.writeFile(this.getContentPath());
				sw.writeInt(this.getAttachmentNum());

				// Loops on the field, so attachmentNum and both arrays must agree, and entries 0
				// to attachmentNum-1 must be filled.
				for (int i = 0; i < attachmentNum; i++) {
					sw
							.writeString(this.getFileNameArray()[i]);
					sw.writeFile(this.getPathArray()[i]);
					Log.i("docc", "pathArray:"+this.getPathArray()[i]);
				}

			}
			// Page size precedes page number for both paged queries.
			if (getCommand() == CMD_DOCUMENT_PENDING_LIST
					|| getCommand() == CMD_DOCUMENT_SEARCH_LIST) {
				sw.writeInt(getPageSize());
				sw.writeInt(getPageNum());
			}
			if (getCommand() == CMD_DOCUMENT_CONTENT) {
				sw.writeLong(this.getId());
			}
			// Writes the two inherited ids in order; the return request writes the same pair.
			if (getCommand() == CMD_DOCUMENT_GET_NODE_DETAIL) {
				sw.writeLong(this.getId());
				sw.writeLong(this.getId2());
			}
			// Pending-approval submission: node and document ids lead, then both opinions, the
			// next step and the transactors. The allow flag, the editable header strings and the
			// attachments follow.
			if (getCommand() == CMD_DOCUMENT_PENDING_INFO) {
				sw.writeLong(item.getCurNode());
				sw.writeLong(item.getDocumentId());
				sw.writeString(item.getAuditingOpinion());
				sw.writeString(item.getTransactOpinion());
				sw.writeLong(item.getNextStepId());
				sw.writeString(item.getTransactorIds());
				sw.writeBoolean(this.isAllow());
				sw.writeString(item.getDocumentNum());
				sw.writeString(item.getSendDepartmentName());
				sw.writeString(item.getCopySendDepartmentName());
				sw.writeString(item.getDocumentName());
				sw.writeString(item.getMainTopic());
				sw.writeString(item.getCheckPeople());
				sw.writeInt(this.getAttachmentNum());

				for (int i = 0; i < attachmentNum; i++) {
					sw.writeString(this.getFileNameArray()[i]);
					sw.writeFile(this.getPathArray()[i]);
				}

			}
			// Send differs from the pending submission in two ways. It writes an int execute
			// action in place of the next step id, and it adds the send-message flag before the
			// allow flag.
			if (getCommand() == CMD_DOCUMENT_SEND) {
				sw.writeLong(item.getCurNode());
				sw.writeLong(item.getDocumentId());
				sw.writeString(item.getAuditingOpinion());
				sw.writeString(item.getTransactOpinion());
				sw.writeInt(item.getExecuteAction());
				sw.writeString(item.getTransactorIds());
				sw.writeBoolean(item.isSendMessage());
				sw.writeBoolean(this.isAllow());
				sw.writeString(item.getDocumentNum());
				sw.writeString(item.getSendDepartmentName());
				sw.writeString(item.getCopySendDepartmentName());
				sw.writeString(item.getDocumentName());
				sw.writeString(item.getMainTopic());
				sw.writeString(item.getCheckPeople());
				sw.writeInt(this.getAttachmentNum());

				for (int i = 0; i < attachmentNum; i++) {
					sw.writeString(this.getFileNameArray()[i]);
					sw.writeFile(this.getPathArray()[i]);
				}

			}
			if (getCommand() == CMD_DOCUMENT_PROCESS_LIST) {
				sw.writeLong(this.getId());
			}
			if (getCommand() == CMD_DOCUMENT_RECALL) {
				sw.writeLong(this.getId());
			}
			if (getCommand() == CMD_DOCUMENT_RETURN) {
				sw.writeLong(this.getId());
				sw.writeLong(this.getId2());
			}
			// Countersign writes the current node, but no document id and no attachments.
			if (getCommand() == CMD_DOCUMENT_COUNTERSIGN) {
				sw.writeLong(item.getCurNode());
				sw.writeString(item.getAuditingOpinion());
				sw.writeString(item.getTransactOpinion());
				sw.writeBoolean(this.isAllow());
				sw.writeString(item.getDocumentNum());
				sw.writeString(item.getSendDepartmentName());
				sw.writeString(item.getCopySendDepartmentName());
				sw.writeString(item.getDocumentName());
				sw.writeString(item.getMainTopic());
				sw.writeString(item.getCheckPeople());

			}
			// Sign-for writes only the document id, both opinions and the attachments.
			if (getCommand() == CMD_DOCUMENT_SIGN_FOR) {
				sw.writeLong(item.getDocumentId());
				sw.writeString(item.getAuditingOpinion());
				sw.writeString(item.getTransactOpinion());
				sw.writeInt(this.getAttachmentNum());

				for (int i = 0; i < attachmentNum; i++) {
					sw.writeString(this.getFileNameArray()[i]);
					sw.writeFile(this.getPathArray()[i]);
				}

			}
			// Stores the payload built above as the body, then delegates to the parent's
			// toByteArray for the final bytes.
			super.setBody(sw.toByteArray());
			return super.toByteArray();

		} catch (Exception ex) {
			return null;
		}
	}

}

/*
 * Sends each document-workflow request as a DocumentCommand through one Transport and returns one
 * parsed result per call. Every public method follows the same steps: build a command, set its
 * code and parameters, submit it, pass the reply to the inherited checkValid, rewrap the reply as
 * a DocumentCommand and read one typed value from it. Any exception along that path is printed and
 * swallowed, so the getters return null and the submit-style methods return -1. The methods that
 * send files read static attachment state from Variable at call time, so that state must be filled
 * in before they are called.
 */
package com.selritia.jxt_hbedu.client.service.document;

import android.app.Activity;

import com.selritia.jxt_hbedu.client.activity.common.Variable;
import com.selritia.jxt_hbedu.client.command.BaseCommand;
import com.selritia.jxt_hbedu.client.command.document.DocumentCommand;
import com.selritia.jxt_hbedu.client.config.Global;
import com.selritia.jxt_hbedu.client.datamodel.PageData;
import com.selritia.jxt_hbedu.client.datamodel.document.Document;
import com.selritia.jxt_hbedu.client.datamodel.document.OptionNode;
import com.selritia.jxt_hbedu.client.datamodel.document.Process;
import com.selritia.jxt_hbedu.client.datamodel.document.SettingInfo;
import com.selritia.jxt_hbedu.client.service.BaseService;
import com.selritia.jxt_hbedu.client.transport.Transport;

import java.io.File;

/**
 * The only field declared here is the Transport, so no request state carries over from one call to
 * the next and the methods can be called in any order; each returns only after submit hands back
 * the reply.
 */
public class DocumentService extends BaseService {

	/**
	 * One Transport is created per service instance and reused by every method, so all requests
	 * from this service go through this one object.
	 */
	Transport transport = new Transport();

	public DocumentService(Activity hostActivity) {
		// Stores the host Activity in the field inherited from BaseService; the Transport above is
		// already created by the field initializer, so nothing else is needed before the first
		// call.
		this.activity = hostActivity;
	}

	/** 获取拟稿列表 **/
	public PageData getApplyList() {
		// Null is returned when submit, checkValid or parsing throws, so callers must treat null
		// as failure; this request carries only the command code, with no paging values.
		PageData pageData = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_APPLY_LIST);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			// The reply is rewrapped as a DocumentCommand so its typed getters can parse it, and
			// the request object built above is dropped here.
			command = new DocumentCommand(baseCommand);
			pageData = command.getApplyList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}

	/** 获取步骤详细 */
	public Process getProcessDetail(long documentId, long typeId) {
		Process process = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_FLOW_CHART);
			// The document and type ids go in their own fields here, while the node-detail and
			// return calls put their two ids in the generic id and id2 slots.
			command.setDocumentId(documentId);
			command.setTypeId(typeId);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			process = command.getProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return process;
	}

	/** 获取选项节点详细信息 */
	public OptionNode getOptionNodeDetail(long docId, long nodeId) {
		OptionNode node = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_GET_NODE_DETAIL);
			// The generic id slot carries the document id and id2 carries the node id.
			command.setId(docId);
			command.setId2(nodeId);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			node = command.getOptionNode();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return node;
	}

	/**
	 * 发送拟稿内容
	 * 
	 * @param typeId
	 *            流程类型Id
	 * @param priority
	 *            紧急程度
	 * @param departmentId
	 *            部门Id
	 * @param jobId
	 *            职务Id
	 * @param mainDepartment
	 *            主送部门
	 * @param copyDepartment
	 *            抄送部门
	 * @param topic
	 *            主题词语
	 * @param fileNum
	 *            文号
	 * @param documentName
	 *            标题
	 * @param checkPeople
	 *            审核人名字
	 * @param nextNode
	 *            下一步步骤ID
	 * @param transactorIds
	 *            传递人ID
	 * @param isSendMessage
	 *            是否同步短信
	 * @param isSendStraight
	 *            是否直接发送
	 * @param allowDocNumSame
	 *            是否允许发文字号重号
	 * @return 失败时返回-1
	 */
	public int sendApplyContent(Long typeId, int priority, int departmentId,
			int jobId, String mainDepartment, String copyDepartment,
			String topic, String fileNum, String documentName,
			String checkPeople, long nextNode, String transactorIds,
			boolean isSendMessage, boolean isSendStraight,
			boolean allowDocNumSame) {

		// This stays -1 if any step in the try throws, including an attachment count larger than
		// the arrays; otherwise it takes the value that getApplySubmit parses.
		int result = -1;
		try {

			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_APPLY_SUBMIT);

			Document item = new Document();
			item.setTypeId(typeId);
			item.setPriority(priority);
			item.setDepartmentId(departmentId);
			item.setJobId(jobId);
			item.setSendDepartmentName(mainDepartment);
			item.setCopySendDepartmentName(copyDepartment);
			item.setMainTopic(topic);
			item.setDocumentNum(fileNum);
			item.setDocumentName(documentName);
			item.setCheckPeople(checkPeople);
			item.setNextStepId(nextNode);
			item.setTransactorIds(transactorIds);
			item.setSendMessage(isSendMessage);
			item.setSendStraight(isSendStraight);
			// Both arrays are sized to the global attachment limit, not to the number of files, so
			// trailing slots stay null; with three selected files, indexes 0 to 2 get a path and a
			// name and the rest stay null.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			// Attachments come from static state in Variable, not from parameters, so fileNum and
			// fileArray must be set before this call; if fileNum exceeds Global.attachmentNum, the
			// write at that index throws ArrayIndexOutOfBoundsException and the method returns -1.
			int num = Variable.fileNum;
			File file;
			// Every index below fileNum must hold a non-null File in fileArray; a null entry
			// throws NullPointerException, which the catch turns into -1.
			for (int i = 0; i < num; ++i) {
				file = Variable.fileArray[i];

				pathArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}

			// The flag that allows a duplicate document number is set on the command itself, not
			// on the Document item.
			command.setAllow(allowDocNumSame);
			command.setItem(item);
			// The count sent is fileNum, not the array length, so it tells how many leading slots
			// are filled.
			command.setAttachmentNum(num);
			command.setPathArray(pathArray);
			command.setFileNameArray(fileNameArray);
			// Only this drafting request also sends the body content's name and path from
			// Variable; the other methods that send files attach them without any body content.
			command.setContentName(Variable.contentName);
			command.setContentPath(Variable.contentPath);

			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			result = command.getApplySubmit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/** 获取待审核列表 */
	public PageData getPendingList(int pageSize, int pageNum) {
		// pageSize and pageNum are passed on without checks, so zero or negative values reach the
		// request as given.
		PageData pageData = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_PENDING_LIST);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			pageData = command.getPendingList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}

	/** 获取待审核文档详细 */
	public Document getContent(long id) {

		// As in the other getters, null means failure; a good reply is parsed into a Document by
		// getContent.
		Document document = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_CONTENT);
			command.setId(id);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			document = command.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * 提交待审核内容
	 * 
	 * @param currentNode
	 *            步骤ID
	 * @param documentId
	 *            文档ID
	 * @param auditingOpinion
	 *            审核意见
	 * @param transactOpinion
	 *            办理意见
	 * @param nextStepId
	 *            下一步步骤ID
	 * @param transactorIds
	 *            传递人ID
	 * @param allowDocNumSame
	 *            是否允许发文字号重号
	 * @param documentNum
	 *            文号
	 * @param sendDepartment
	 *            主送部门
	 * @param copySendDepartment
	 *            抄送部门
	 * @param documentName
	 *            标题
	 * @param mainTopic
	 *            主题
	 * @param checkPeople
	 *            审核人
	 * @return 失败时返回-1
	 */
	public int sendPendingInfo(long currentNode, long documentId, String auditingOpinion,
			String transactOpinion, long nextStepId, String transactorIds,
			boolean allowDocNumSame, String documentNum, String sendDepartment,
			String copySendDepartment, String documentName, String mainTopic,
			String checkPeople) {

		// This uses the same -1 failure default as the drafting call, but it targets an existing
		// document by its current node and document id and moves it to nextStepId.
		int result = -1;
		try {

			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_PENDING_INFO);

			Document item = new Document();
			item.setCurNode(currentNode);
			item.setDocumentId(documentId);
			item.setAuditingOpinion(auditingOpinion);
			item.setTransactOpinion(transactOpinion);
			item.setNextStepId(nextStepId);
			item.setTransactorIds(transactorIds);
			item.setDocumentNum(documentNum);
			item.setSendDepartmentName(sendDepartment);
			item.setCopySendDepartmentName(copySendDepartment);
			item.setDocumentName(documentName);
			item.setMainTopic(mainTopic);
			item.setCheckPeople(checkPeople);

			// The attachment arrays are built the same way as in sendApplyContent, and they depend
			// in the same way on Variable being filled first.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			int num = Variable.fileNum;
			File file;
			for (int i = 0; i < num; ++i) {
				file = Variable.fileArray[i];

				pathArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}

			command.setAllow(allowDocNumSame);
			command.setItem(item);
			command.setAttachmentNum(num);
			command.setPathArray(pathArray);
			command.setFileNameArray(fileNameArray);

			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			// This reply is read by getPendingInfo, while the drafting and transact replies each
			// have their own reader, so the getter has to match the command code set above.
			result = command.getPendingInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * @param currentNode
	 *            步骤ID
	 * @param documentId
	 *            文档ID
	 * @param auditingOpinion
	 *            审核意见
	 * @param transactOpinion
	 *            办理意见
	 * @param executeAction
	 *            办理类型
	 * @param transactorIds
	 *            传递人ID
	 * @param sendMessage
	 *            是否同步短信
	 * @param allowDocNumSame
	 *            是否允许发文字号重号
	 * @param documentNum
	 *            文号
	 * @param sendDepartment
	 *            主送部门
	 * @param copySendDepartment
	 *            抄送部门
	 * @param documentName
	 *            标题
	 * @param mainTopic
	 *            主题
	 * @param checkPeople
	 *            审核人
	 * @return 失败时返回-1
	 */
	public int docTransact(long currentNode, long documentId, String auditingOpinion,
			String transactOpinion, int executeAction, String transactorIds, boolean sendMessage,
			boolean allowDocNumSame, String documentNum, String sendDepartment,
			String copySendDepartment, String documentName, String mainTopic,
			String checkPeople) {

		// This differs from sendPendingInfo by sending an executeAction code and the SMS flag
		// instead of a next step id, and by reading the reply with getSendSubmit.
		int result = -1;
		try {

			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_SEND);

			Document item = new Document();
			item.setCurNode(currentNode);
			item.setDocumentId(documentId);
			item.setAuditingOpinion(auditingOpinion);
			item.setTransactOpinion(transactOpinion);
			// executeAction is passed through without checks, so its allowed values are set by
			// whatever reads the request.
			item.setExecuteAction(executeAction);
			item.setTransactorIds(transactorIds);
			item.setSendMessage(sendMessage);
			item.setDocumentNum(documentNum);
			item.setSendDepartmentName(sendDepartment);
			item.setCopySendDepartmentName(copySendDepartment);
			item.setDocumentName(documentName);
			item.setMainTopic(mainTopic);
			item.setCheckPeople(checkPeople);

			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			int num = Variable.fileNum;
			File file;
			for (int i = 0; i < num; ++i) {
				file = Variable.fileArray[i];

				pathArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}

			command.setAllow(allowDocNumSame);
			command.setItem(item);
			command.setAttachmentNum(num);
			command.setPathArray(pathArray);
			command.setFileNameArray(fileNameArray);

			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			result = command.getSendSubmit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/** 获取流程详细 */
	public PageData getProcressList(long id) {
		PageData pageData = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_PROCESS_LIST);
			// Only one id is sent, in the generic slot, and the step list comes back as PageData,
			// or as null on failure.
			command.setId(id);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			pageData = command.getProcessList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}

	/**
	 * 获取查询List列表
	 * 
	 * @param pageSize
	 *            每页大小
	 * @param pageNum
	 *            页码
	 */
	public PageData getSearchList(int pageSize, int pageNum) {
		PageData pageData = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_SEARCH_LIST);
			command.setPageSize(pageSize);
			command.setPageNum(pageNum);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			pageData = command.getSearchList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}

	/** 撤回 */
	public int recall(long id) {
		// Recall needs only the id; -1 is returned if submit, checkValid or parsing throws.
		int result = -1;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_RECALL);
			command.setId(id);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			result = command.getRecall();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 办文退回传递
	 * 
	 * @param currentNode
	 *            当前步骤Id
	 * @param returnNode
	 *            退回步骤Id
	 */
	public int documentReturn(long currentNode, long returnNode) {
		int result = -1;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_RETURN);
			// The current step goes in id and the target step in id2; swapping the arguments would
			// send the pair the wrong way round.
			command.setId(currentNode);
			command.setId2(returnNode);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			// The return, countersign and sign-for replies are all read with the same
			// getTransResult reader.
			result = command.getTransResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/** 获取公文传阅模块列表 */
	public PageData getModuleList() {

		// No parameters are sent besides the command code, and the list comes back as PageData, or
		// as null if the call or its parsing failed.
		PageData pageData = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_CONTENT_MODEL);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			pageData = command.getModuleList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pageData;
	}

	/** 获取公文传阅设置信息 */
	public SettingInfo getSettingInfo() {

		// Like the module list, this request carries only the command code; null means the call or
		// its parsing failed.
		SettingInfo settingInfo = null;
		try {
			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_GET_SETTING_INFO);
			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			settingInfo = command.getSettingInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return settingInfo;
	}

	/**
	 * 公文传阅会签
	 * 
	 * @param currentNodeId
	 *            步骤Id
	 * @param auditing
	 *            审核意见
	 * @param opinion
	 *            办理意见
	 * @param allowDocNumSame
	 *            是否允许发文字号重号
	 * @param documentNum
	 *            文号
	 * @param sendDepartment
	 *            主送部门
	 * @param copySendDepartment
	 *            抄送部门
	 * @param documentName
	 *            标题
	 * @param mainTopic
	 *            主题
	 * @param checkPeople
	 *            审核人
	 * @return 失败时返回-1
	 */
	public int getCounterSignResult(long currentNodeId, String auditing,
			String opinion, boolean allowDocNumSame, String documentNum,
			String sendDepartment, String copySendDepartment, String documentName,
			String mainTopic, String checkPeople) {

		// Unlike the other methods here that submit changes, this one sends no attachments and no
		// document id: the Document carries only the current node, the two opinions and the header
		// fields.
		int result = -1;
		try {

			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_COUNTERSIGN);

			Document item = new Document();
			item.setCurNode(currentNodeId);
			item.setAuditingOpinion(auditing);
			item.setTransactOpinion(opinion);
			item.setDocumentNum(documentNum);
			item.setSendDepartmentName(sendDepartment);
			item.setCopySendDepartmentName(copySendDepartment);
			item.setDocumentName(documentName);
			item.setMainTopic(mainTopic);
			item.setCheckPeople(checkPeople);

			// The duplicate-number flag goes on the command, as in the other methods that submit
			// changes.
			command.setAllow(allowDocNumSame);
			command.setItem(item);

			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			result = command.getTransResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 代签并传递
	 * 
	 * @param docId
	 *            文档Id
	 * @param auditing
	 *            审核意见
	 * @param opinion
	 *            办理意见
	 * @return 失败时返回-1
	 */
	public int getSignForResult(long docId, String auditing, String opinion) {

		// The document is identified by its id only, with no current node and no duplicate-number
		// flag, but the attachments from Variable are still sent.
		int result = -1;
		try {

			DocumentCommand command = new DocumentCommand();
			command.setCommand(DocumentCommand.CMD_DOCUMENT_SIGN_FOR);

			Document item = new Document();
			item.setDocumentId(docId);
			item.setAuditingOpinion(auditing);
			item.setTransactOpinion(opinion);

			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			// This is the same attachment loop as in the other methods; a fileNum of zero leaves
			// both arrays all null and sends a count of 0.
			int num = Variable.fileNum;
			File file;
			for (int i = 0; i < num; ++i) {
				file = Variable.fileArray[i];

				pathArray[i] = file.getPath();
				fileNameArray[i] = file.getName();
			}

			command.setItem(item);
			command.setAttachmentNum(num);
			command.setPathArray(pathArray);
			command.setFileNameArray(fileNameArray);

			BaseCommand baseCommand = transport.submit(command);
			this.checkValid(baseCommand);
			command = new DocumentCommand(baseCommand);
			result = command.getTransResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}

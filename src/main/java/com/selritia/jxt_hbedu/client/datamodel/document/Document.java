/*
 * Serializable record of one document's workflow data: ids and names for its type, sender,
 * departments and transactors, its current and next step, opinions, time strings, content file and
 * attachments. Every member is a plain field set and read one at a time, except the option-node
 * list, which setOptionNode builds one entry per call. Numeric values sit beside separate display
 * strings (priority and priorityStr, curNode and curNodeStr) that the class never keeps in step,
 * so whoever fills one must fill the other.
 */
package com.selritia.jxt_hbedu.client.datamodel.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Document implements Serializable{
	/**
	 * A fixed serial version lets serialized copies stay readable while the set of fields stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed Long, unlike most ids here, so it is null until set, and unboxing it to a long before
	 * then throws NullPointerException. typeId and curNode behave the same way.
	 */
	private Long documentId;
	private Long typeId;
	private String typeName;
	private String documentName;
	/**
	 * Stored independently of priorityStr; setting one does not update the other.
	 */
	private int priority;
	private String priorityStr;
	private int sendDepartmentId;
	private String sendDepartmentName;
	/**
	 * A single int id held next to transactorIds, a string whose format this class neither defines
	 * nor checks.
	 */
	private int transactorId;
	private String transactorIds;
	private String transactorName;
	private String nextStep;
	
	/**
	 * Times are kept as the strings given, with no parsing or validation here.
	 */
	private String applyTime;
	private String state;
	private String sender;
	private Long curNode;
	private String curNodeStr;
	private int userId;
	private String userJob;
	
	private int copySendDepartmentId;   //抄送部门Id
	private String copySendDepartmentName; //抄送部门名称
	private long nextStepId; //下个步骤Id
	private String transactTime;
	private String mainTopic;
	private String documentNum;
	private String checkPeople;
	/**
	 * Null on a new object, unlike the list in Process.
	 */
	private ArrayList<OptionNode>optionNode; //选项节点
	private String optionDetail; //抄送给谁，如：发至提交人
	
	/**
	 * Fields named with an is prefix get accessors isX and setX without the prefix: setSendMessage
	 * writes isSendMessage.
	 */
	private boolean isSendMessage;
	private boolean isSendStraight;
	private String contentName;
	private String contentPath;
	/**
	 * Null until setAttachments is called.
	 */
	private List <Attachment> attachments;  //附件
	private String auditingOpinion; //审核意见
	private String transactOpinion; //办理意见
	private boolean isRecall; //是否可以撤回
	private int departmentId;
	private int jobId;
	/**
	 * Plain int codes whose meaning this class does not define; zero until set.
	 */
	private int executeAction;
	private int transactType;
	
	
	public Long getTypeId() {
		return typeId;
	}
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public Long getDocumentId() {
		return documentId;
	}
	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}
	public String getDocumentName() {
		return documentName;
	}
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getPriorityStr() {
		return priorityStr;
	}
	public void setPriorityStr(String priorityStr) {
		this.priorityStr = priorityStr;
	}
	public int getSendDepartmentId() {
		return sendDepartmentId;
	}
	public void setSendDepartmentId(int sendDepartmentId) {
		this.sendDepartmentId = sendDepartmentId;
	}
	public String getSendDepartmentName() {
		return sendDepartmentName;
	}
	public void setSendDepartmentName(String sendDepartmentName) {
		this.sendDepartmentName = sendDepartmentName;
	}
	public int getTransactorId() {
		return transactorId;
	}
	public void setTransactorId(int transactorId) {
		this.transactorId = transactorId;
	}
	public String getTransactorIds() {
		return transactorIds;
	}
	public void setTransactorIds(String transactorIds) {
		this.transactorIds = transactorIds;
	}
	public String getTransactorName() {
		return transactorName;
	}
	public void setTransactorName(String transactorName) {
		this.transactorName = transactorName;
	}
	public String getNextStep() {
		return nextStep;
	}
	public void setNextStep(String nextStep) {
		this.nextStep = nextStep;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public Long getCurNode() {
		return curNode;
	}
	public void setCurNode(Long curNode) {
		this.curNode = curNode;
	}
	public String getCurNodeStr() {
		return curNodeStr;
	}
	public void setCurNodeStr(String curNodeStr) {
		this.curNodeStr = curNodeStr;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserJob() {
		return userJob;
	}
	public void setUserJob(String userJob) {
		this.userJob = userJob;
	}
	public int getCopySendDepartmentId() {
		return copySendDepartmentId;
	}
	public void setCopySendDepartmentId(int copySendDepartmentId) {
		this.copySendDepartmentId = copySendDepartmentId;
	}
	public String getCopySendDepartmentName() {
		return copySendDepartmentName;
	}
	public void setCopySendDepartmentName(String copySendDepartmentName) {
		this.copySendDepartmentName = copySendDepartmentName;
	}
	public long getNextStepId() {
		return nextStepId;
	}
	public void setNextStepId(long nextStepId) {
		this.nextStepId = nextStepId;
	}
	public String getTransactTime() {
		return transactTime;
	}
	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}
	public String getMainTopic() {
		return mainTopic;
	}
	public void setMainTopic(String mainTopic) {
		this.mainTopic = mainTopic;
	}
	public String getDocumentNum() {
		return documentNum;
	}
	public void setDocumentNum(String documentNum) {
		this.documentNum = documentNum;
	}
	public String getCheckPeople() {
		return checkPeople;
	}
	public void setCheckPeople(String checkPeople) {
		this.checkPeople = checkPeople;
	}
	/**
	 * Returns the live list, or null if setOptionNode has never been called, so callers must check
	 * for null before iterating. Changes made to the returned list change this document.
	 */
	public ArrayList<OptionNode> getOptionNode() {
		return optionNode;
	}
	/**
	 * Appends one node instead of replacing the list. Calling it twice with the same node stores
	 * that node twice.
	 */
	public void setOptionNode(OptionNode member) {
		// 列表在首次添加时创建
		if (this.optionNode == null) {
			this.optionNode = new ArrayList<OptionNode>();
		}
		this.optionNode.add(member);
	}
	public String getOptionDetail() {
		return optionDetail;
	}
	public void setOptionDetail(String optionDetail) {
		this.optionDetail = optionDetail;
	}
	public boolean isSendMessage() {
		return isSendMessage;
	}
	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}
	public boolean isSendStraight() {
		return isSendStraight;
	}
	public void setSendStraight(boolean isSendStraight) {
		this.isSendStraight = isSendStraight;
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
	
	/**
	 * Returns the stored list itself, so edits through it change this document.
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}
	/**
	 * Keeps the caller's list object, not a copy.
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
	
	public String getAuditingOpinion() {
		return auditingOpinion;
	}
	public void setAuditingOpinion(String auditingOpinion) {
		this.auditingOpinion = auditingOpinion;
	}
	public String getTransactOpinion() {
		return transactOpinion;
	}
	public void setTransactOpinion(String transactOpinion) {
		this.transactOpinion = transactOpinion;
	}
	
	public boolean isRecall() {
		return isRecall;
	}
	public void setRecall(boolean isRecall) {
		this.isRecall = isRecall;
	}
	public int getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}
	public int getJobId() {
		return jobId;
	}
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}
	public int getExecuteAction() {
		return executeAction;
	}
	public void setExecuteAction(int executeAction) {
		this.executeAction = executeAction;
	}
	public int getTransactType() {
		return transactType;
	}
	public void setTransactType(int transactType) {
		this.transactType = transactType;
	}


}

/*
 * Holds every field of one dispatched document: type, ids, priority, times, people, departments,
 * state, body text and handling details such as the action, opinion and transactor list. Each
 * field has a plain getter and setter, except isRecall, which can only be set here. Nothing here
 * checks values or keeps related fields in step. Serializable with serialVersionUID fixed at 1, so
 * a stream written by a class with more or fewer fields still reads back, with missing fields left
 * at their defaults.
 */
package com.selritia.jxt_hbedu.client.datamodel.dispatch;

import java.io.Serializable;

/**
 * 公文分发
 */
public class Dispatch implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a long, while departmentId, jobId and transactorId are ints.
	 */
	private long typeId;
	private int mode;
	private String typeName;
	private long dispatchId;
	private long node;
	private int transactType;
	/**
	 * Holds a numeric priority and a separate text form in priorityStr; setting one does not
	 * update the other.
	 */
	private int priority;
	private String priorityStr;
	private String dispatchName;
	private String applyTime;
	private String endTime;
	private String applicantName;
	private String sender;
	private String state;
	private String transactor;
	/**
	 * Has a setter but no getter, so no code here reads the value back.
	 */
	private boolean isRecall;
	private String content;
	private String sendDepartment;
	private String fileNum;
	private String receiveDep;
	private int departmentId;
	private int jobId;
	/**
	 * A single transactor id is kept as an int, and the id list as one string in transactorIdList;
	 * nothing here parses or checks that list.
	 */
	private int transactorId;
	private String transactorIdList;
	private int execAction;
	private String opinion;
	private int transactorView;
	private boolean isMessageHint;
	private String auditing;

	public long getTypeId()
	{
		return typeId;
	}

	public void setTypeId(long typeId)
	{
		this.typeId = typeId;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public long getDispatchId()
	{
		return dispatchId;
	}

	public void setDispatchId(long dispatchId)
	{
		this.dispatchId = dispatchId;
	}

	public long getNode()
	{
		return node;
	}

	public void setNode(long node)
	{
		this.node = node;
	}

	public int getTransactType()
	{
		return transactType;
	}

	public void setTransactType(int transactType)
	{
		this.transactType = transactType;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public String getPriorityStr()
	{
		return priorityStr;
	}

	public void setPriorityStr(String priorityStr)
	{
		this.priorityStr = priorityStr;
	}

	public String getDispatchName()
	{
		return dispatchName;
	}

	public void setDispatchName(String dispatchName)
	{
		this.dispatchName = dispatchName;
	}

	public String getApplyTime()
	{
		return applyTime;
	}

	public void setApplyTime(String applyTime)
	{
		this.applyTime = applyTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public String getApplicantName()
	{
		return applicantName;
	}

	public void setApplicantName(String applicantName)
	{
		this.applicantName = applicantName;
	}

	public String getSender()
	{
		return sender;
	}

	public void setSender(String sender)
	{
		this.sender = sender;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getTransactor()
	{
		return transactor;
	}

	public void setTransactor(String transactor)
	{
		this.transactor = transactor;
	}

	public void setIsRecall(boolean isRecall)
	{
		this.isRecall = isRecall;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getSendDepartment()
	{
		return sendDepartment;
	}

	public void setSendDepartment(String sendDepartment)
	{
		this.sendDepartment = sendDepartment;
	}

	public String getFileNum()
	{
		return fileNum;
	}

	public void setFileNum(String fileNum)
	{
		this.fileNum = fileNum;
	}

	public String getReceiveDep()
	{
		return receiveDep;
	}

	public void setReceiveDep(String receiveDep)
	{
		this.receiveDep = receiveDep;
	}

	public int getDepartmentId()
	{
		return departmentId;
	}

	public void setDepartmentId(int departmentId)
	{
		this.departmentId = departmentId;
	}

	public int getJobId()
	{
		return jobId;
	}

	public void setJobId(int jobId)
	{
		this.jobId = jobId;
	}

	public int getTransactorId()
	{
		return transactorId;
	}

	public void setTransactorId(int transactorId)
	{
		this.transactorId = transactorId;
	}

	public String getTransactorIdList()
	{
		return transactorIdList;
	}

	public void setTransactorIdList(String transactorIdList)
	{
		this.transactorIdList = transactorIdList;
	}

	public int getExecAction()
	{
		return execAction;
	}

	public void setExecAction(int execAction)
	{
		this.execAction = execAction;
	}

	public String getOpinion()
	{
		return opinion;
	}

	public void setOpinion(String opinion)
	{
		this.opinion = opinion;
	}

	public int getTransactorView()
	{
		return transactorView;
	}

	public void setTransactorView(int transactorView)
	{
		this.transactorView = transactorView;
	}

	/**
	 * Named getIsMessageHint rather than isMessageHint, so tools that expect the usual boolean
	 * getter name will not find it.
	 */
	public boolean getIsMessageHint()
	{
		return isMessageHint;
	}

	public void setIsMessageHint(boolean isMessageHint)
	{
		this.isMessageHint = isMessageHint;
	}

	public String getAuditing()
	{
		return auditing;
	}

	public void setAuditing(String auditing)
	{
		this.auditing = auditing;
	}
}

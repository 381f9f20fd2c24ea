/*
 * Holds a step list of option nodes, a detail string, a binding flag and the current node id.
 */
package com.selritia.jxt_hbedu.client.datamodel.document;

import java.util.ArrayList;

public class Process {
	
	/**
	 * Starts empty, so getOptionNode is non-null unless setOptionNode is passed null; Document's
	 * list, by contrast, starts null.
	 */
	private ArrayList<OptionNode>optionNode = new ArrayList<OptionNode>(); //选项节点 
	private String optionDetail; //抄送给谁，如：发至提交人
	private boolean isbindProcess;
	private long currentNodeId;
	
	public ArrayList<OptionNode> getOptionNode() {
		return optionNode;
	}
	public String getOptionDetail() {
		return optionDetail;
	}
	/**
	 * Replaces the list outright, unlike Document.setOptionNode, which appends one node.
	 */
	public void setOptionNode(ArrayList<OptionNode> optionNode) {
		this.optionNode = optionNode;
	}
	public void setOptionDetail(String optionDetail) {
		this.optionDetail = optionDetail;
	}
	public boolean isIsbindProcess() {
		return isbindProcess;
	}
	public void setIsbindProcess(boolean isbindProcess) {
		this.isbindProcess = isbindProcess;
	}
	public long getCurrentNodeId() {
		return currentNodeId;
	}
	public void setCurrentNodeId(long currentNodeId) {
		this.currentNodeId = currentNodeId;
	}
	
}

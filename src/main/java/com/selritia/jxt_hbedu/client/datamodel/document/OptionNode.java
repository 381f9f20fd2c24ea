/*
 * Describes one selectable step: its id, name, time string, transactor text, a list of members and
 * three permission flags. Document and Process each keep a list of these nodes, and a node's
 * members are reached through getListMember or swapped whole with setListMember.
 */
package com.selritia.jxt_hbedu.client.datamodel.document;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionNode implements Serializable {
	
	private long nodeId;
	private String nodeName;
	private String transactTime;
	/**
	 * Starts as an empty list, so getListMember returns null only after setListMember is given
	 * null.
	 */
	private ArrayList<Member>listMember = new ArrayList<Member>();
	private String  transactor;
	/**
	 * All three flags are false until their setters run.
	 */
	private boolean isAllowMultiTransactor;
	private boolean isAllowOtherTransactor;
	private boolean isAllowReturn;
	
	public long getNodeId() {
		return nodeId;
	}
	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	/**
	 * Hands out the live list, so callers can add or remove members directly.
	 */
	public ArrayList<Member> getListMember() {
		return listMember;
	}
	public String getTransactTime() {
		return transactTime;
	}
	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}
	public String getTransactor() {
		return transactor;
	}
	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}
	public boolean isAllowMultiTransactor() {
		return isAllowMultiTransactor;
	}
	public void setAllowMultiTransactor(boolean isAllowMultiTransactor) {
		this.isAllowMultiTransactor = isAllowMultiTransactor;
	}
	public boolean isAllowOtherTransactor() {
		return isAllowOtherTransactor;
	}
	public void setAllowOtherTransactor(boolean isAllowOtherTransactor) {
		this.isAllowOtherTransactor = isAllowOtherTransactor;
	}
	/**
	 * Replaces the whole list with the caller's list object; later changes to that list show up
	 * here.
	 */
	public void setListMember(ArrayList<Member> listMember) {
		this.listMember = listMember;
	}
	public boolean isAllowReturn() {
		return isAllowReturn;
	}
	public void setAllowReturn(boolean isAllowReturn) {
		this.isAllowReturn = isAllowReturn;
	}
	
	
}

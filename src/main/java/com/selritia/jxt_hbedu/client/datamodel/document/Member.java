/*
 * Serializable pair of a transactor id and name, the element type of OptionNode's member list,
 * with plain getters and setters.
 */
package com.selritia.jxt_hbedu.client.datamodel.document;

import java.io.Serializable;

public class Member implements Serializable {
	private int transcatorId;
	private String transcatorName;
	public int getTranscatorId() {
		return transcatorId;
	}
	public void setTranscatorId(int transcatorId) {
		this.transcatorId = transcatorId;
	}
	public String getTranscatorName() {
		return transcatorName;
	}
	public void setTranscatorName(String transcatorName) {
		this.transcatorName = transcatorName;
	}
	
}

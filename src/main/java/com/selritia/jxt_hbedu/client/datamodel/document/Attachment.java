/*
 * Serializable record of one attachment's name and path.
 */
package com.selritia.jxt_hbedu.client.datamodel.document;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and changing
 * the fields changes it.
 */
public class Attachment implements Serializable {
    private String AttachmentName;
    private String AttachmentPath;
	public String getAttachmentName() {
		return AttachmentName;
	}
	public void setAttachmentName(String attachmentName) {
		AttachmentName = attachmentName;
	}
	public String getAttachmentPath() {
		return AttachmentPath;
	}
	public void setAttachmentPath(String attachmentPath) {
		AttachmentPath = attachmentPath;
	}
}

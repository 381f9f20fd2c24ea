/*
 * Serializable pair of an int version code and a download URL string; comparing the code with the
 * installed one is left to callers.
 */
package com.selritia.jxt_hbedu.client.datamodel.system;

import java.io.Serializable;

/**
 * 服务器端的版本信息
 */
public class Version implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int versionCode;
	private String downloadUrl;

	public int getVersionCode()
	{
		return versionCode;
	}

	public void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}
}

/*
 * Holds a document template's name, file name and file path. The class has setters only, with no
 * way here to read the values back.
 */
package com.selritia.jxt_hbedu.client.datamodel.document;

import java.io.Serializable;

/**
 * 公文正文模板
 */
public class Module implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String moduleName;
	private String moduleFileName;
	private String moduleFilePath;

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}

	public void setModuleFileName(String moduleFileName)
	{
		this.moduleFileName = moduleFileName;
	}

	public void setModuleFilePath(String moduleFilePath)
	{
		this.moduleFilePath = moduleFilePath;
	}
}

/*
 * Holds one department row: its id, the id of its parent department, its name and encoding, and
 * the id and name of the unit it belongs to. The class only stores and returns these values and is
 * Serializable.
 */
package com.selritia.jxt_hbedu.client.datamodel.user;

import java.io.Serializable;

/**
 * 部门
 */
public class Department implements Serializable {
	/**
	 * Kept at 1 so serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 部门Id
	 */
	private int departmentId;
	/**
	 * 上级部门ID
	 */
	private int preDepartmentId;
	/**
	 * 部门名称
	 */
	private String departmentName;
	/**
	 * 部门识别码
	 */
	private String departmentEncoding;
	/**
	 * 所属单位ID
	 */
	private int unitId;
	/**
	 * 所属单位名称
	 */
	private String unitName;

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	/**
	 * The parent link is a plain int, so an unset parent reads as 0 rather than null.
	 */
	public int getPreDepartmentId() {
		return preDepartmentId;
	}

	public void setPreDepartmentId(int preDepartmentId) {
		this.preDepartmentId = preDepartmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getDepartmentEncoding() {
		return departmentEncoding;
	}

	public void setDepartmentEncoding(String departmentEncoding) {
		this.departmentEncoding = departmentEncoding;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
}

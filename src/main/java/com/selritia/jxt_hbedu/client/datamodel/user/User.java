/*
 * Serializable person record with ids as ints and every other attribute as a string, including
 * sex, employment date and image paths. Values are stored and returned unchanged with no
 * formatting or checks, so an unset field reads null or 0.
 */
package com.selritia.jxt_hbedu.client.datamodel.user;

import java.io.Serializable;

/**
 * 人员
 */
public class User implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Utils.listToIdString joins this int id into comma lists, while Utils.listToNameString joins
	 * getUserName the same way.
	 */
	private int userId;
	private String userName;
	/**
	 * Set separately from telephone and phone; the three phone-related strings are independent,
	 * and nothing here derives one from another.
	 */
	private String phoneHide;
	private String telephone;
	/**
	 * Department and job each arrive as an id plus a name; nothing keeps an id matched to its
	 * name, so callers set both.
	 */
	private int departmentId;
	private String departmentName;
	private int jobId;
	private String jobName;
	private String iconPath;
	private String userAccount;
	private String sex;
	private String userNumber;
	private String phone;
	private String mail;
	/**
	 * Kept as text, not a date type, so its format is whatever the source supplied, and any
	 * ordering on it compares strings.
	 */
	private String employDate;
	private String photoPath;

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setPhoneHide(String phoneHide)
	{
		this.phoneHide = phoneHide;
	}

	public String getTelephone()
	{
		return telephone;
	}

	public void setTelephone(String telephone)
	{
		this.telephone = telephone;
	}

	public int getDepartmentId()
	{
		return departmentId;
	}

	public void setDepartmentId(int departmentId)
	{
		this.departmentId = departmentId;
	}

	public String getDepartmentName()
	{
		return departmentName;
	}

	public void setDepartmentName(String departmentName)
	{
		this.departmentName = departmentName;
	}

	public int getJobId()
	{
		return jobId;
	}

	public void setJobId(int jobId)
	{
		this.jobId = jobId;
	}

	public String getJobName()
	{
		return jobName;
	}

	public void setJobName(String jobName)
	{
		this.jobName = jobName;
	}

	public String getIconPath()
	{
		return iconPath;
	}

	public void setIconPath(String iconPath)
	{
		this.iconPath = iconPath;
	}

	public String getUserAccount()
	{
		return userAccount;
	}

	public void setUserAccount(String userAccount)
	{
		this.userAccount = userAccount;
	}

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public String getUserNumber()
	{
		return userNumber;
	}

	public void setUserNumber(String userNumber)
	{
		this.userNumber = userNumber;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getMail()
	{
		return mail;
	}

	public void setMail(String mail)
	{
		this.mail = mail;
	}

	public String getEmployDate()
	{
		return employDate;
	}

	public void setEmployDate(String employDate)
	{
		this.employDate = employDate;
	}

	public String getPhotoPath()
	{
		return photoPath;
	}

	public void setPhotoPath(String photoPath)
	{
		this.photoPath = photoPath;
	}
}

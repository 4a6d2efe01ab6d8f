/*
 * Holds a product install's version, setup and update times and serial number, loaded and saved by
 * ProductDAO.
 */
package com.sysadmin.domain;

import java.util.Date;

public class Product {

	private Integer id;
	private String curentVersion;
	private Date setupTime;
	/**
	 * Has a setter but no getter, unlike setupTime.
	 */
	private Date updateTime;
	private String serialNo;

	public String getCurentVersion() {
		return curentVersion;
	}

	public Date getSetupTime() {
		return setupTime;
	}

	public void setSetupTime(Date setupTime) {
		this.setupTime = setupTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
}

/*
 * Holds one system's URL and start date; the name shadows java.lang.System wherever this class is
 * imported.
 */
package com.sysadmin.domain;

import java.util.Date;

public class System {

	private Integer id;
	private String systemUrl;
	private Date startDate;

	public String getSystemUrl() {
		return systemUrl;
	}

	public void setSystemUrl(String systemUrl) {
		this.systemUrl = systemUrl;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}

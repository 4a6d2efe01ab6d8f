/*
 * Loads System rows by id; here System means the domain class, not java.lang.System.
 */
package com.sysadmin.dao.hibernate;

import com.sysadmin.domain.System;

public class SystemDAO extends BaseHibernateDAO {

	public System findById(Integer id) {
		return getSession().get(System.class, id);
	}
}

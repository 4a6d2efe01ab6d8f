/*
 * Gives every DAO one Hibernate session per thread, opened from a single factory built once at
 * class load.
 */
package com.sysadmin.dao.hibernate;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class BaseHibernateDAO {

	private static final SessionFactory sessionFactory = new Configuration().configure().buildSessionFactory();
	private static final ThreadLocal<Session> session = new ThreadLocal<Session>();

	public Session getSession() {
		Session s = session.get();
		// A closed session is replaced too, not only a missing one.
		if (s == null || !s.isOpen()) {
			s = sessionFactory.openSession();
			session.set(s);
		}
		return s;
	}
}

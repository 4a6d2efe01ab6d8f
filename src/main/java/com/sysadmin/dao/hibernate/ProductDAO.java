/*
 * Loads and stores Product rows via the thread's shared session.
 */
package com.sysadmin.dao.hibernate;

import org.hibernate.Transaction;

import com.sysadmin.domain.Product;

public class ProductDAO extends BaseHibernateDAO {

	public Product findById(Integer id) {
		return getSession().get(Product.class, id);
	}

	public void save(Product product) {
		Transaction tx = getSession().beginTransaction();
		// Same thread session as the transaction, so the save joins it.
		getSession().save(product);
		tx.commit();
	}
}

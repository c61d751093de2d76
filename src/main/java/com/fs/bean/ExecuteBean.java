package com.fs.bean;

import com.fs.bean.misc.KnSQL;

/**
 * An EntityBean that carries its own SQL.
 */
public class ExecuteBean extends EntityBean {
	private KnSQL knsql = new KnSQL();

	public KnSQL getKnSQL() {
		return knsql;
	}

	protected KnSQL getQuery() {
		return knsql;
	}
}

package com.fs.bean.gener;

import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.util.GlobalBean;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A form bean: named text fields declared by initialize, with the rows and the count left by the
 * last transport.
 */
public class BeanSchema implements BeanSchemaInterface {
	private Map<String, String> members = new LinkedHashMap<String, String>();
	private int effected = 0;
	private Vector<BeanSchema> rows = null;

	public BeanSchema() {
		initialize();
	}

	protected void initialize() {
	}

	public void addSchema(String name, int sqlType) {
		members.put(name, null);
	}

	public void addSchema(String name, int sqlType, String label) {
		addSchema(name, sqlType);
	}

	public int effectedTransactions() {
		return effected;
	}

	/**
	 * The rows of the last transport, or null when it left none.
	 */
	public Enumeration elements() {
		return rows == null ? null : rows.elements();
	}

	/**
	 * Transports this bean with the given context.
	 */
	public BeanTransport execute(GlobalBean global) throws Exception {
		return TheTransportor.transport(global, this);
	}

	public String fetchVersion() {
		return BeanSchema.class + "=$Revision: 1.0 $\n";
	}

	public BeanField getFieldByName(String name) {
		return new BeanField(members.get(name));
	}

	public String getMember(String name) {
		return members.get(name);
	}

	/**
	 * The fields in the order they were declared or read.
	 */
	public Map<String, String> getMembers() {
		return members;
	}

	public void setEffectedTransactions(int effected) {
		this.effected = effected;
	}

	public void setElements(Vector<BeanSchema> rows) {
		this.rows = rows;
	}

	public void setMember(String name, String value) {
		members.put(name, value);
	}

	public String toString() {
		return super.toString() + members;
	}
}

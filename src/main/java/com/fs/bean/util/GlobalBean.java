package com.fs.bean.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The request context: program, action, database section, user, site and date, kept as named
 * variables so that setFsVar("fsUser", ...) and the named getters share one value.
 */
public class GlobalBean implements Cloneable {
	private Map<String, String> vars = new HashMap<String, String>();
	private boolean success = false;

	public Object clone() {
		try {
			GlobalBean result = (GlobalBean) super.clone();
			result.vars = new HashMap<String, String>(vars);
			return result;
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex);
		}
	}
	public String getFsAction() {
		return vars.get("fsAction");
	}
	public String getFsDate() {
		return vars.get("fsDate");
	}
	public String getFsSection() {
		return vars.get("fsSection");
	}
	public String getFsSite() {
		return vars.get("fsSite");
	}
	/**
	 * Takes the user, site and center of the signed-on user.
	 */
	public void obtain(AccessorBean accessor) {
		setFsVar("fsUser", accessor.getFsUser());
		setFsVar("fsSite", accessor.getFsSite());
		setFsVar("fsCenter", accessor.getFsCenter());
	}
	public void setFsAction(String action) {
		setFsVar("fsAction", action);
	}
	public void setFsMessage(String message) {
		setFsVar("fsMessage", message);
	}
	public void setFsProg(String prog) {
		setFsVar("fsProg", prog);
	}
	public void setFsSection(String section) {
		setFsVar("fsSection", section);
	}
	public void setFsVar(String name, String value) {
		vars.put(name, value);
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
}

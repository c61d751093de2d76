package com.fs.bean.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-on user: user, site and center, kept as the variables fsUser, fsSite and fsCenter.
 */
public class AccessorBean {
	private Map<String, String> vars = new HashMap<String, String>();

	public String getFsCenter() {
		return vars.get("fsCenter");
	}
	public String getFsSite() {
		return vars.get("fsSite");
	}
	public String getFsUser() {
		return vars.get("fsUser");
	}
	public void setFsSite(String site) {
		setFsVar("fsSite", site);
	}
	public void setFsUser(String user) {
		setFsVar("fsUser", user);
	}
	public void setFsVar(String name, String value) {
		vars.put(name, value);
	}
}

package com.fs.dev.smart.utils;

import com.fs.bean.util.GlobalBean;
import com.fs.interfaces.RelatableInterface;

import java.sql.ResultSet;

/**
 * Base of the libraries that run their own SQL on a connection handed in.
 */
public class SmartLibrary implements RelatableInterface {
	protected GlobalBean global = null;

	public SmartLibrary() {
	}

	public SmartLibrary(RelatableInterface parent) {
	}

	/**
	 * Closes the result set, quietly; null is allowed.
	 */
	public void close(ResultSet rs) {
		if (rs == null)
			return;
		try {
			rs.close();
		} catch (Exception ex) {
			// nothing to do: the rows were read already
		}
	}

	public void setGlobalBean(GlobalBean global) {
		this.global = global;
	}
}

package com.fs.dev.aps;

import com.fs.bean.gener.BeanMap;

/**
 * SignonBeanMapper - Session signon info entity bean mapper
 *
 */
public class SignonBeanMapper extends BeanMap {
	/**
	 * Return version number.
	 *
	 * @return String : version
	 */
	public String fetchVersion() {
		return super.fetchVersion()+SignonBeanMapper.class+"=$Revision: 1.1 $\n";
	}

	/**
	 * Preparing of the all data infomation
	 *
	 */
	protected void initialize() {
		super.initialize();

		/* Class for entity data */
		mapClass("com.fs.dev.aps.SignonData");
	}
}

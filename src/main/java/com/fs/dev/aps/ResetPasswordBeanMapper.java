/*
 * Binds this mapper to ResetPasswordData through mapClass in initialize, and reports its revision
 * in fetchVersion.
 */
package com.fs.dev.aps;

import com.fs.bean.gener.BeanMap;

public class ResetPasswordBeanMapper extends BeanMap {
	public ResetPasswordBeanMapper() {
		super();
	}
	
	public String fetchVersion() {
		return
			super.fetchVersion()
			+ ResetPasswordBeanMapper.class.toString()
			+ "=$Revision: 1.0 $\n";
	}
	
	protected void initialize() {
		super.initialize();
		mapClass("com.fs.dev.aps.ResetPasswordData");
	}
}

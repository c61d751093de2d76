/*
 * A bean mapper that binds to com.fs.dev.aps.ChangePasswordData by class name during
 * initialization and adds its own revision line to the inherited version text.
 */
package com.fs.dev.aps;

import com.fs.bean.gener.BeanMap;

public class ChangePasswordBeanMapper extends BeanMap
{
	public String fetchVersion()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.fetchVersion()).append(ChangePasswordBeanMapper.class).append("=$Revision: 1.1 $\n");
		return sb.toString();
	}
	protected void initialize()
	{
		super.initialize();
		mapClass("com.fs.dev.aps.ChangePasswordData");
	}
}

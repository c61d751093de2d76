/*
 * A bean mapper that binds to com.fs.dev.aps.AccessData by class name during initialization and
 * adds its own revision line to the inherited version text.
 */
package com.fs.dev.aps;

import com.fs.bean.gener.BeanMap;

public class AccessBeanMapper extends BeanMap
{
	protected void initialize()
	{
		super.initialize();
		mapClass("com.fs.dev.aps.AccessData");
	}
	public String fetchVersion()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.fetchVersion()).append(AccessBeanMapper.class).append("=$Revision$\n");
		return sb.toString();
	}
}

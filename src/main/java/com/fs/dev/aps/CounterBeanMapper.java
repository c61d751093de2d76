package com.fs.dev.aps;

import com.fs.bean.gener.BeanMap;

public class CounterBeanMapper extends BeanMap
{
	public String fetchVersion()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.fetchVersion()).append(CounterBeanMapper.class).append("=$Revision: 1.1 $\n");
		return sb.toString();
	}
	protected void initialize()
	{
		super.initialize();
		// This mapper's data class is named as a string, so renaming CounterData must be matched
		// here.
		mapClass("com.fs.dev.aps.CounterData");
	}
}

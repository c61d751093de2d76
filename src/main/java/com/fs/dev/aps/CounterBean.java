/*
 * Declares the three text fields of the failed log-in form, which CounterData reads through its
 * column mapping; the setters write them by name.
 */
package com.fs.dev.aps;

import com.fs.bean.gener.BeanSchema;

/**
 * A failed log-in to count for a user, and whether to lock the user.
 */
public class CounterBean extends BeanSchema
{
	public String fetchVersion()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.fetchVersion()).append(CounterBean.class).append("=$Revision: 1.0 $\n");
		return sb.toString();
	}
	protected void initialize()
	{
		super.initialize();
		addSchema("user",java.sql.Types.VARCHAR, "User");
		// Held as text; CounterData reads it as an int, blank giving 0.
		addSchema("counter",java.sql.Types.INTEGER, "Counter");
		addSchema("lock",java.sql.Types.VARCHAR, "Lock");
	}
	public void setCounter(String newCounter)
	{
		setMember("counter",newCounter);
	}
	public void setLock(String newLock)
	{
		setMember("lock",newLock);
	}
	public void setUser(String newUser)
	{
		setMember("user",newUser);
	}
}

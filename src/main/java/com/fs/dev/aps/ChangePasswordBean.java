/*
 * A schema bean for a password-change form with six string-valued members: user, old password, new
 * password, confirmation, expire date and history flag. Each one is read and written by its schema
 * name through getMember and setMember. initialize registers each field with its SQL type and, for
 * all but historyflag, a display label. It then presets historyflag to "true".
 */
package com.fs.dev.aps;

import com.fs.bean.gener.BeanSchema;

public class ChangePasswordBean extends BeanSchema
{
	public String fetchVersion()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.fetchVersion()).append(ChangePasswordBean.class).append("=$Revision: 1.1 $\n");
		return sb.toString();
	}
	public String getExpiredate()
	{
		return getMember("expiredate");
	}
	public String getHistoryflag()
	{
		return getMember("historyflag");
	}
	public String getOldpassword()
	{
		return getMember("oldpassword");
	}
	public String getPassword()
	{
		return getMember("password");
	}
	public String getRepassword()
	{
		return getMember("repassword");
	}
	public String getUser()
	{
		return getMember("user");
	}
	protected void initialize()
	{
		super.initialize();
		addSchema("user",java.sql.Types.VARCHAR, "User");
		addSchema("oldpassword",java.sql.Types.VARCHAR, "Password");
		addSchema("password",java.sql.Types.VARCHAR, "New Password");
		addSchema("repassword",java.sql.Types.VARCHAR, "Confirm Password");
		addSchema("expiredate",java.sql.Types.DATE, "Expire Date");
		addSchema("historyflag",java.sql.Types.VARCHAR);
		// This runs after historyflag is registered, so every new bean starts with "true" unless a
		// caller sets another value.
		setHistoryflag("true");	
	}
	public void setExpiredate(String newExpiredate)
	{
		setMember("expiredate",newExpiredate);
	}
	public void setHistoryflag(String newHistoryflag)
	{
		setMember("historyflag",newHistoryflag);
	}
	public void setOldpassword(String newOldpassword)
	{
		setMember("oldpassword",newOldpassword);
	}
	public void setPassword(String newPassword)
	{
		setMember("password",newPassword);
	}
	public void setRepassword(String newRepassword)
	{
		setMember("repassword",newRepassword);
	}
	public void setUser(String newUser)
	{
		setMember("user",newUser);
	}
}

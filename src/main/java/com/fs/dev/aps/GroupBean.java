/*
 * A schema bean with three string fields: group, xmltext and contents. initialize registers each
 * with VARCHAR type and a display label, and each is read and written by name through getMember
 * and setMember.
 */
package com.fs.dev.aps;

import com.fs.bean.gener.BeanSchema;

public class GroupBean extends BeanSchema
{
	public String fetchVersion()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.fetchVersion()).append(GroupBean.class).append("=$Revision: 1.2 $\n");
		return sb.toString();
	}
	public String getGroup()
	{
		return getMember("group");
	}
	public String getXmltext()
	{
		return getMember("xmltext");
	}
	protected void initialize()
	{
		super.initialize();
		addSchema("group",java.sql.Types.VARCHAR, "Group");
		addSchema("xmltext",java.sql.Types.VARCHAR, "XML");
		addSchema("contents",java.sql.Types.VARCHAR, "Contents");	
	}
	public void setGroup(String newGroup)
	{
		setMember("group",newGroup);
	}
	public void setXmltext(String newXmltext)
	{
		setMember("xmltext",newXmltext);
	}
	public String getContents()
	{
		return getMember("contents");
	}
	public void setContents(String newContents)
	{
		setMember("contents",newContents);
	}
}

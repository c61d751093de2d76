/*
 * A base for record holders. The constructor calls initialize, which sets the encoding flag from
 * the jfile.encoding system property. clear, fetchResult and parse do nothing here and are meant
 * to be overridden, and toEncodeString returns toString.
 */
package com.fs.dev.aps;

import com.fs.interfaces.VersionDefinitionInterface;

import java.io.Serializable;
import java.sql.ResultSet;

public class DataTable implements VersionDefinitionInterface,Serializable
{
	private boolean encoding = false;
	public DataTable()
	{
		// initialize runs inside this constructor, so a subclass override runs before that
		// subclass's own field initializers have been assigned.
		initialize();
	}
	public void clear()
	{
	}
	public String fetchDefinition()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( new StringBuilder().append(DataTable.class).append( "\n" ).toString());
		buffer.append( new StringBuilder().append("FS-20140226-141414").append(" : ").append("initailize").append(" class.\n").toString());
		return buffer.toString();
	}
	public void fetchResult(ResultSet rs) throws Exception
	{
	}
	public String fetchVersion()
	{
		return new StringBuilder().append(DataTable.class).append("=$Revision$\n").toString();
	}
	protected void initialize()
	{
		String jencoding = System.getProperty( "jfile.encoding" );
		if ( jencoding != null ) 
			encoding = Boolean.valueOf( jencoding );
	}
	public boolean isEncoding()
	{
		return encoding;
	}
	public void parse( String text ) throws Exception
	{
	}
	public void setEncoding(boolean encoding)
	{
		this.encoding = encoding;
	}
	public String toEncodeString()
	{
		return toString();
	}
}

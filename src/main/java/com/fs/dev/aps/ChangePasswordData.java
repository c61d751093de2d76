/*
 * Changes a user's password in the tuser table. The columns are mapped to form field names (userid
 * to user, userpassword to password). obtain copies the incoming bean's values and sets
 * updateflag. validateUpdate rejects a blank userid and loads lockflag and loginfailtimes from the
 * user row. update then hands the change to PasswordLibrary.changePassword. Only when that call
 * returns null does it encrypt the password and write it with its own SQL. When the library
 * reports errno -3002, the failure count continues from the loginfailtimes that validateUpdate
 * loaded, so validateUpdate must run first for that count to be right. Every query adds a site
 * condition when the global site is non-empty.
 */
package com.fs.dev.aps;

import com.fs.bean.BeanException;
import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class ChangePasswordData extends BeanData
{
	/**
	 * This is set to true only by obtain and is exposed through isUpdateflag.
	 */
	private boolean updateflag = false;
	private String synsbaflag = "0";
	/**
	 * lockflag and loginfailtimes are filled by validateUpdate from the user row.
	 * countPasswordfailtimes then increments loginfailtimes.
	 */
	private String lockflag = "0";
	private int loginfailtimes = 0;
	public void fetchResult(ResultSet rs) throws SQLException
	{
		// Only userid and userpassword are taken from the selected row.
		super.fetchResult(rs);
		setUserid(rs.getString("userid"));
		setUserpassword(rs.getString("userpassword"));
	}
	public String fetchVersion()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.fetchVersion()).append(ChangePasswordData.class).append("=$Revision: 1.10 $\n");
		return sb.toString();
	}
	public Date getExpiredate()
	{
		return getDate("expiredate");
	}

	public String getOldpassword()
	{
		return getString("oldpassword");
	}

	public String getUserid()
	{
		return getString("userid");
	}

	public String getUserpassword()
	{
		return getString("userpassword");
	}
	
	protected void initialize() {
		super.initialize();
		setTable("tuser");
		addSchema("userid", java.sql.Types.VARCHAR);
		addSchema("userpassword", java.sql.Types.VARCHAR);
		// Each map call links a column to the bean field name that obtain looks up through mapper.
		map("userid", "user");
		map("userpassword", "password");
		addSchema("expiredate", java.sql.Types.DATE);
		map("expiredate", "expiredate");
		addSchema("oldpassword", java.sql.Types.VARCHAR);
		map("oldpassword", "oldpassword");
		addSchema("historyflag", java.sql.Types.VARCHAR);
		map("historyflag", "historyflag");
	}

	public boolean isHistoryflag()
	{
		return getBoolean("historyflag");
	}

	public boolean isUpdateflag()
	{
		return updateflag;
	}
	public static void main(String[] args)
	{
		try {
			if ( args.length > 0 ) {
				ChangePasswordData cp = new ChangePasswordData();
				for ( int i = 0, isz = args.length; i < isz; i++ ) {
					String para = args[i];
					if ( para.equalsIgnoreCase( "-u" ) ) {
						if ( args.length > i+1 ) {
							cp.setUserid( args[i+1] );
						}
					} else if ( para.equalsIgnoreCase( "-p" ) ) {
						if ( args.length > i+1 ) {
							cp.setOldpassword( args[i+1] );
						}
					} else if ( para.equalsIgnoreCase( "-n" ) ) {
						if ( args.length > i+1 ) {
							cp.setUserpassword( args[i+1] );
						}
					}
				}
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
	public boolean obtain( BeanSchemaInterface bean )
	throws Exception
	{
		if ( bean == null )
			return super.obtain( bean );
		// Each column's value is read from the bean field whose name mapper gives for that column,
		// converted to the column's Java type.
		setUserid(bean.getFieldByName(mapper("userid")).asString());
		setUserpassword(bean.getFieldByName(mapper("userpassword")).asString());
		setOldpassword(bean.getFieldByName(mapper("oldpassword")).asString());
		setExpiredate(bean.getFieldByName(mapper("expiredate")).asDate());
		setHistoryflag(bean.getFieldByName(mapper("historyflag")).asBoolean());
		setUpdateflag(true);
		return super.obtain( bean );
	}
	public int retrieve( Connection connection )
	throws Exception
	{
		KnSQL sql = new KnSQL( this );
		sql.append( "select * from " + getTable() + " where " );
		sql.append( "userid=?userid " );
		// The site clause is added only when global exists and its site is non-empty. The same
		// test decides whether the parameter is bound.
		boolean hasSite = global != null && global.getFsSite() != null && global.getFsSite().length() > 0;
		if ( hasSite ) {
			sql.append( "and site = ?site " );
		}
		sql.setParameter( "userid", getUserid() );
		if ( hasSite ) {
			sql.setParameter( "site", global.getFsSite() );
		}
		int result = 0;
		ResultSet rs = sql.executeQuery( connection );
		// Only the first matching row is read, so the result is 0 or 1.
		if ( rs.next() ) {
			result++;
			fetchResult( rs );
		}
		rs.close();
		return result;
	}
	public void setExpiredate(Date newExpiredate)
	{
		setMember("expiredate",newExpiredate);
	}
	public void setHistoryflag(boolean newHistoryflag)
	{
		setMember("historyflag",newHistoryflag);
	}
	public void setOldpassword(String newOldpassword)
	{
		setMember("oldpassword",newOldpassword);
	}
	public void setUpdateflag(boolean flag)
	{
		updateflag = flag;
	}
	public void setUserid(String newUserid)
	{
		setMember("userid",newUserid);
	}
	public void setUserpassword(String newUserpassword)
	{
		setMember("userpassword",newUserpassword);
	}
	public int update(Connection connection) throws Exception
	{
		PasswordLibrary plib = new PasswordLibrary(this);
		BeanUtility util = new BeanUtility(this);
		Date logondate = util.parseSQLDate(global.getFsDate());
		String password = getUserpassword();
		// The new password is cut to eight characters before use. For example, "abcdefghij"
		// becomes "abcdefgh".
		if (password.length() > 8)
		{
			password = password.substring(0, 8);
		}
		// The site is passed as null when global is null.
		Hashtable hat = plib.changePassword(connection, global !=null? global.getFsSite():null, getUserid(), getOldpassword(), password, logondate, isHistoryflag());
		// A non-null table means the library handled the change. The direct SQL below runs only
		// when it returns null.
		if (hat != null) {
			String result = (String)hat.get("result");
			if ("false".equalsIgnoreCase(result))
			{
				// Only errno "-3002" adds to the failure count. Any "false" result is thrown as a
				// BeanException built from the table.
				if("-3002".equals(hat.get("errno")))
				{
					countPasswordfailtimes(connection);
				}
				throw BeanException.createException("update",hat);
			}
			else
			{
				// Any other result, including a missing one, returns 1 without the SQL update.
				return 1;
			}
		}
		// The encrypted value is stored back into the member so that the userpassword parameter
		// binds the encrypted form.
		password = plib.encrypt(password);
		setUserpassword(password);
		KnSQL sql = new KnSQL(this);
		sql.append("update " + getTable() + " set ");
		sql.append("userpassword=?userpassword ");
		// passwordexpiredate is written only when an expire date is set. The same test guards the
		// parameter binding below.
		if (getExpiredate() != null){
			sql.append(", passwordexpiredate=?passwordexpiredate ");
		}
		// A successful change resets loginfailtimes to 0 and sets changeflag to '1'.
		sql.append(", loginfailtimes=?loginfailtimes, changeflag='1' ");
		sql.append("where ");
		sql.append("userid=?userid ");
		boolean hasSite = global != null && global.getFsSite() != null && global.getFsSite().length() > 0;
		if (hasSite) {
			sql.append("and site = ?site ");
		}
		sql.setParameter("userpassword", getUserpassword());
		sql.setParameter("userid", getUserid());		
		sql.setParameter("loginfailtimes", 0);		
		if (getExpiredate() != null){
			sql.setParameter("passwordexpiredate", getExpiredate());		
		}
		if (hasSite) {
			sql.setParameter("site", global.getFsSite());
		}
		return sql.executeUpdate(connection);
	}
	public boolean validateUpdate(Connection connection) throws Exception {
		if ( getUserid() == null || getUserid().trim().equals("") ) {
			// A null or blank userid is rejected with code -2008 before any query runs.
			throw new SQLException("Userid is unspecified", "userid", -2008);
		}
		synsbaflag = null;
		KnSQL sql = new KnSQL( this );
		sql.append( "select lockflag,loginfailtimes from " + getTable() + " where " );
		sql.append( "userid=?userid " );
		boolean hasSite = global != null && global.getFsSite() != null && global.getFsSite().length() > 0;
		if ( hasSite ) {
			sql.append( "and site = ?site " );
		}
		sql.setParameter( "userid", getUserid() );
		if ( hasSite ) {
			sql.setParameter( "site", global.getFsSite() );
		}
		ResultSet rs = sql.executeQuery( connection );
		// If no row matches, lockflag and loginfailtimes keep their earlier values, which are "0"
		// and 0 on a fresh instance.
		if ( rs.next() ) {
			lockflag = rs.getString( "lockflag" );
			loginfailtimes = rs.getInt( "loginfailtimes" );
		}
		rs.close();
		// synsbaflag was set to null above and is not reassigned, so sync is false and the
		// lockflag check applies. A lockflag of "1" raises error 5005.
		boolean sync = 
			( synsbaflag != null ) && 
			( synsbaflag.equals("1") || synsbaflag.equalsIgnoreCase("Y") );
		if ( ! sync ) {
			if ( "1".equals( lockflag ) )
				throw new BeanException( "validateUpdate", 5005 );
		}
		return true;
	}
	public void countPasswordfailtimes(Connection connection) throws Exception 
	{
		// For example, if validateUpdate loaded 2 and the policy allows 3, failuretimes becomes 3.
		// Since 3 >= 3, the counter bean also sets the lock.
		int failuretimes = ++loginfailtimes;
		PolicyData policy = new PolicyData();
		policy.setUserid(getUserid());
		policy.retrieve(connection);
		int maxfailure = policy.getLoginfailtime();
		CounterBean fsCounterBean = new CounterBean();
		// A policy limit of 0 or less never sets the lock.
		if (failuretimes >= maxfailure && maxfailure > 0) {
			fsCounterBean.setLock("1");
		}
		fsCounterBean.setCounter("1");
		fsCounterBean.setUser(getUserid());
		// A clone of global carries the message and action, so the shared global is not altered.
		GlobalBean fsHandler = (GlobalBean)global.clone();
		fsHandler.setFsMessage("Count Fail Password");
		fsHandler.setFsAction("update");
		fsCounterBean.execute(fsHandler);
	}
}

package com.fs.dev.aps;

import com.fs.bean.BeanException;
import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Random;

/**
 * ResetPasswordData - Reset password information
 *
 */
public class ResetPasswordData extends BeanData {
	/* Generator for the reset password code */
	public final static Random random = new SecureRandom();

	/**
	 * Sample 
	 * 
	 * @param args : list of argument
	 */
	public static void main(String[] args) {
		try {
			if(args.length>0) {
				String section = null;
				ResetPasswordData rp = new ResetPasswordData();
				for(int i=0, isz=args.length;i<isz;i++) {
					String para = args[i];
					if(para.equalsIgnoreCase("-u")) {
						if(args.length>i+1)
							rp.setUserid(args[i+1]);
					} else if(para.equalsIgnoreCase("-p")) {
						if(args.length>i+1)
							rp.setUserpassword(args[i+1]);
					} else if(para.equalsIgnoreCase("-e")) {
						if(args.length>i+1)
							rp.setPrivacy(args[i+1]);
					} else if(para.equalsIgnoreCase("-s")) {
						if(args.length>i+1)
							section = args[i+1];
					}
				}
				/* reset password */
				rp.update(DBConnection.getConnection(section));
			} else {
				System.out.println("USAGE : "+ResetPasswordData.class);
				System.out.println("\t-u\tuser id");
				System.out.println("\t-p\tpassword");
				System.out.println("\t-e\temail address");
				System.out.println("\t-s\tdata base section");
			}
		} catch(Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Initialize bean
	 */
	protected void initialize() {
		super.initialize();
		/* Session table setting */
		setTable("tuser");

		/* User id */
		addSchema("userid",Types.VARCHAR);
		/* User password */
		addSchema("userpassword",Types.VARCHAR);
		map("userid","user");
		map("userpassword","password");

		/* EXPIREDATE : Password expired date */
		addSchema("expiredate",Types.DATE);
		map("expiredate","expiredate");
		/* HISTORYFLAG : History Flag */
		addSchema("historyflag",Types.VARCHAR);
		map("historyflag","historyflag");

		/* PRIVACY : Reference ID address */
		addSchema("privacy",Types.VARCHAR);
		map("privacy","privacy");

		/* IMAGE : User image file name */
		addSchema("image",Types.VARCHAR);
		map("image","image");
		
		/* Email address */
		addSchema("email1",Types.VARCHAR);
		addSchema("email2",Types.VARCHAR);
		map("email1","email1");
		map("email2","email2");
	}

	/**
	 * Make this bean object by the search result
	 *
	 * @param rs : search result of from the data base
	 * @exception SQLException : When failed
	 */
	public void fetchResult(ResultSet rs) throws SQLException {
		super.fetchResult(rs);
		
		setUserid(rs.getString("userid"));
		setEmail1(rs.getString("email1"));
		setEmail2(rs.getString("email2"));
	}
	
	/**
	 * Return version number.
	 *
	 * @return String : version
	 */
	public String fetchVersion() {
		return super.fetchVersion()+ResetPasswordData.class+"=$Revision: 1.1 $\n";
	}
	
	/**
	 * Read E-Mail 1
	 *
	 * @return String : primary
	 */
	public String getEmail1() {
		return getString("email1");
	}
	
	/**
	 * Read E-Mail 2
	 *
	 * @return String : alternative
	 */
	public String getEmail2() {
		return getString("email2");
	}

	/**
	 * EXPIREDATE : Password expired date
	 *
	 * @return Date : EXPIREDATE
	 */
	public Date getExpiredate() {
		return getDate("expiredate");
	}
	
	/**
	 * IMAGE : User image file name
	 *
	 * @return String : IMAGE
	 */
	public String getImage() {
		return getString("image");
	}
	
	/**
	 * PRIVACY : Reference ID address
	 *
	 * @return String : PRIVACY
	 */
	public String getPrivacy() {
		return getString("privacy");
	}

	/**
	 * USERID : User ID
	 *
	 * @return String : USERID
	 */
	public String getUserid() {
		return getString("userid");
	}

	/**
	 * USERPASSWORD : Login password
	 *
	 * @return String : USERPASSWORD
	 */
	public String getUserpassword() {
		return getString("userpassword");
	}

	/**
	 * HISTORYFLAG : History Flag
	 *
	 * @return boolean : HISTORYFLAG
	 */
	public boolean isHistoryflag() {
		return getBoolean("historyflag");
	}

	/**
	 * Collect own data from servlet context.
	 * 
	 * @param bean : Bean object
	 * @exception Exception : When failed
	 */
	public boolean obtain(BeanSchemaInterface bean) throws Exception {
		if(bean==null)
			return super.obtain(bean);

		/* USERID : User ID */
		setUserid(bean.getFieldByName(mapper("userid")).asString());

		/* USERPASSWORD : Login password */
		setUserpassword(bean.getFieldByName(mapper("userpassword")).asString());

		/* EXPIREDATE : Password expired date */
		setExpiredate(bean.getFieldByName(mapper("expiredate")).asDate());
		/* HISTORYFLAG : History Flag */
		setHistoryflag(bean.getFieldByName(mapper("historyflag")).asBoolean());

		/* PRIVACY : Reference ID address */
		setPrivacy(bean.getFieldByName(mapper("privacy")).asString());
		
		/* IMAGE : User image file name */
		setImage(bean.getFieldByName(mapper("image")).asString());

		return super.obtain(bean);
	}

	/**
	 * Retrieve the data
	 * 
	 * @param connection : Data base connection 
	 * @return int : Searched object numbers
	 * @exception Exception : Error
	 */
	public int retrieve(Connection connection) throws Exception {
		/* Generate SQL command */
		KnSQL sql = new KnSQL(this);
		sql.append("select userid,email1,email2 from tuserinfo where ");
		sql.append("userid=?userid and (email1=?email1 or email2=?email2) ");
		if( getUserid()==null ||
			getUserid().trim().length()<=0 ||
			getPrivacy()==null ||
			getPrivacy().trim().length()<=0) {
			/* User ID / Privacy only */
			if( getUserid()!=null &&
				getUserid().trim().length()>0 ) {
				/* User ID only */
				sql.clear();
				sql.append("select userid,email1,email2 from tuserinfo where ");
				sql.append("userid=?userid ");
			} else if(
				getPrivacy()!=null &&
				getPrivacy().trim().length()>0 ) {
				/* Privacy only */
				sql.clear();
				sql.append("select userid,email1,email2 from tuserinfo where ");
				sql.append("email1=?email1 or email2=?email2 ");
			}
		}
		sql.setParameter("userid",getUserid());
		sql.setParameter("email1",getPrivacy());
		sql.setParameter("email2",getPrivacy());
		/* Fetch the result */
		int result = 0;
		ResultSet rs = sql.executeQuery(connection);
		if(rs.next()) {
			result++;
			fetchResult(rs);
		}
		rs.close();
		return result;
	}
	
	/**
	 * Assign E-Mail 1
	 *
	 * @param newEmail1 : primary
	 */
	public void setEmail1(String newEmail1) {
		setMember("email1",newEmail1);
	}
	
	/**
	 * Assign E-Mail 2
	 *
	 * @param newEmail2 : alternative
	 */
	public void setEmail2(String newEmail2) {
		setMember("email2",newEmail2);
	}
	
	/**
	 * Assign EXPIREDATE : Password expired date
	 *
	 * @param newExpiredate : EXPIREDATE
	 */
	public void setExpiredate(Date newExpiredate) {
		setMember("expiredate",newExpiredate);
	}
	
	/**
	 * Assign HISTORYFLAG : History Flag
	 *
	 * @param newHistoryflag : HISTORYFLAG
	 */
	public void setHistoryflag(boolean newHistoryflag) {
		setMember("historyflag",newHistoryflag);
	}

	/**
	 * Assign the user image
	 * 
	 * @param newImage : Image
	 */
	public void setImage(String newImage) {
		setMember("image",newImage);
	}
	
	/**
	 * Assign PRIVACY : Reference ID address
	 *
	 * @param newPrivacy : PRIVACY
	 */
	public void setPrivacy(String newPrivacy) {
		setMember("privacy",newPrivacy);
	}
	
	/**
	 * Assign USERID : User ID
	 *
	 * @param newUserid : USERID
	 */
	public void setUserid(String newUserid) {
		setMember("userid",newUserid);
	}
	
	/**
	 * Assign USERPASSWORD : Login password
	 *
	 * @param newUserpassword : USERPASSWORD
	 */
	public void setUserpassword(String newUserpassword) {
		setMember("userpassword",newUserpassword);
	}
	
	/**
	 * Update this object data into data base
	 * 
	 * @param connection : Data base connection 
	 * @return int : Updated objects
	 * @exception BeanException : When failed
	 * @exception Exception : Error
	 */
	public int update(Connection connection) throws Exception {
		/* Search the data base */
		int result = retrieve(connection);
		if(result>0) {
			/* Generate password */
			String code = String.format("%08X", random.nextInt());

			/* Reset password */
			setUserpassword(code);

			/* Update password */
			BeanUtility util = new BeanUtility(this);
			PasswordLibrary plib = new PasswordLibrary(this);
			Date logondate = new Date(System.currentTimeMillis());
			if(global!=null && global.getFsDate()!=null)
				logondate = util.parseSQLDate(global.getFsDate());
			plib.setConnection(connection);
			plib.getUserInformation(getUserid());
			Trace.info(this,"reset password : "+getUserid());
			boolean reply = plib.updatePassword(
				(global!=null?global.getFsSite():null),getUserid(),
				getUserpassword(),logondate,isHistoryflag());
			if(reply)
				result++;
		} else {
			throw new BeanException("ID or Privacy address does not exist",-8888);
		}
		return result;
	}
}

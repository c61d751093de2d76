/*
 * Holds one row of password and login policy from the tppwd table as named, typed members, keyed
 * by userid. initialize declares the table, each member's SQL type and a name pairing; fetchResult
 * fills members from a query row, obtain copies them from another bean, and the getters and
 * setters read and write them by the same names. retrieve loads the row for the current userid and
 * falls back to the row whose userid is DEFAULT. It then overlays the two range ip members from
 * the latest effective row of the trip table. main is a command-line runner that builds a global
 * context and runs the bean against one connection.
 */
package com.fs.dev.aps;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class PolicyData extends BeanData
{
	public PolicyData() {
		super();
	}

	/**
	 * Calls the parent first, then copies sixteen columns by name. The four ip columns are not
	 * read here; retrieve sets the two range members from a separate trip query afterwards. A NULL
	 * integer column arrives as 0, because ResultSet.getInt returns 0 for NULL, while NULL text or
	 * time columns arrive as null.
	 */
	public void fetchResult(ResultSet rs) throws SQLException
	{
		super.fetchResult(rs);
		setUserid(rs.getString("userid"));
		setCheckreservepwd(rs.getString("checkreservepwd"));
		setTimenotusedoldpwd(rs.getInt("timenotusedoldpwd"));
		setAlertbeforeexpire(rs.getInt("alertbeforeexpire"));
		setPwdexpireday(rs.getInt("pwdexpireday"));
		setNotloginafterday(rs.getInt("notloginafterday"));
		setNotchgpwduntilday(rs.getInt("notchgpwduntilday"));
		setMinpwdlength(rs.getInt("minpwdlength"));
		setAlphainpwd(rs.getInt("alphainpwd"));
		setOtherinpwd(rs.getInt("otherinpwd"));
		setMaxsamechar(rs.getInt("maxsamechar"));
		setMindiffchar(rs.getInt("mindiffchar"));
		setMaxarrangechar(rs.getInt("maxarrangechar"));
		setLoginfailtime(rs.getInt("loginfailtime"));
		setStarttime(rs.getTime("starttime"));
		setEndtime(rs.getTime("endtime"));	
	}

	/**
	 * Appends this class's name and revision marker to the string built by the parent, ending with
	 * a newline so a subclass can append its own entry on the next line.
	 */
	public String fetchVersion()
	{
		return
			super.fetchVersion()
			+ PolicyData.class.toString()
			+ "=$Revision: 1.5 $\n";
	}

	/**
	 * @return int
	 */
	public int getAlertbeforeexpire()
	{
		// Each getter reads the member stored under the same name that its setter and fetchResult
		// write. Renaming a key means changing the getter, setter, schema and map entries
		// together.
		return getInt("alertbeforeexpire");
	}

	/**
	 * @return int
	 */
	public int getAlphainpwd()
	{
		return getInt("alphainpwd");
	}

	/**
	 * @return String
	 */
	public String getCheckreservepwd()
	{
		return getString("checkreservepwd");
	}

	/**
	 * @return java.sql.Time
	 */
	public java.sql.Time getEndtime()
	{
		return getTime("endtime");
	}

	/**
	 * @return String
	 */
	public String getFromip()
	{
		// fromip and toip are filled only by obtain or the setters; neither fetchResult nor
		// retrieve writes them.
		return getString("fromip");
	}
	
	/**
	 * After retrieve this holds the from address of the latest effective trip row, not a tppwd
	 * column value.
	 */
	public String getFromrangeip() {
		return getString("fromrangeip");
	}

	/**
	 * @return int
	 */
	public int getLoginfailtime()
	{
		return getInt("loginfailtime");
	}

	/**
	 * @return int
	 */
	public int getMaxarrangechar()
	{
		return getInt("maxarrangechar");
	}

	/**
	 * @return int
	 */
	public int getMaxsamechar()
	{
		return getInt("maxsamechar");
	}

	/**
	 * @return int
	 */
	public int getMindiffchar()
	{
		return getInt("mindiffchar");
	}

	/**
	 * @return int
	 */
	public int getMinpwdlength()
	{
		return getInt("minpwdlength");
	}

	/**
	 * @return int
	 */
	public int getNotchgpwduntilday()
	{
		return getInt("notchgpwduntilday");
	}

	/**
	 * @return int
	 */
	public int getNotloginafterday()
	{
		return getInt("notloginafterday");
	}

	/**
	 * @return int
	 */
	public int getOtherinpwd()
	{
		return getInt("otherinpwd");
	}

	/**
	 * @return int
	 */
	public int getPwdexpireday()
	{
		return getInt("pwdexpireday");
	}

	/**
	 * @return java.sql.Time
	 */
	public java.sql.Time getStarttime()
	{
		return getTime("starttime");
	}

	/**
	 * @return int
	 */
	public int getTimenotusedoldpwd()
	{
		return getInt("timenotusedoldpwd");
	}

	/**
	 * @return String
	 */
	public String getToip()
	{
		return getString("toip");
	}
	
	public String getTorangeip() {
		return getString("torangeip");
	}

	/**
	 * @return String
	 */
	public String getUserid()
	{
		return getString("userid");
	}

	/**
	 * Declares the table name and the SQL type of all twenty members; the names here are the same
	 * strings that fetchResult and the accessors use.
	 */
	protected void initialize()
	{
		super.initialize();
		setTable("tppwd");
		addSchema("userid", Types.VARCHAR);
		addSchema("checkreservepwd", Types.VARCHAR);
		addSchema("timenotusedoldpwd", Types.INTEGER);
		addSchema("alertbeforeexpire", Types.INTEGER);
		addSchema("pwdexpireday", Types.INTEGER);
		addSchema("notloginafterday", Types.INTEGER);
		addSchema("notchgpwduntilday", Types.INTEGER);
		addSchema("minpwdlength", Types.INTEGER);
		addSchema("alphainpwd", Types.INTEGER);
		addSchema("otherinpwd", Types.INTEGER);
		addSchema("maxsamechar", Types.INTEGER);
		addSchema("mindiffchar", Types.INTEGER);
		addSchema("maxarrangechar", Types.INTEGER);
		addSchema("loginfailtime", Types.INTEGER);
		addSchema("fromip", Types.VARCHAR);
		addSchema("toip", Types.VARCHAR);
		addSchema("fromrangeip", Types.VARCHAR);
		addSchema("torangeip", Types.VARCHAR);
		addSchema("starttime", Types.TIME);
		addSchema("endtime", Types.TIME);		
		// userid is the only member paired with a different name, user; every other member is
		// paired with itself. obtain looks each member up through mapper.
		map("userid", "user");
		map("checkreservepwd", "checkreservepwd");
		map("timenotusedoldpwd", "timenotusedoldpwd");
		map("alertbeforeexpire", "alertbeforeexpire");
		map("pwdexpireday", "pwdexpireday");
		map("notloginafterday", "notloginafterday");
		map("notchgpwduntilday", "notchgpwduntilday");
		map("minpwdlength", "minpwdlength");
		map("alphainpwd", "alphainpwd");
		map("otherinpwd", "otherinpwd");
		map("maxsamechar", "maxsamechar");
		map("mindiffchar", "mindiffchar");
		map("maxarrangechar", "maxarrangechar");
		map("loginfailtime", "loginfailtime");
		map("fromip", "fromip");
		map("toip", "toip");
		map("fromrangeip", "fromrangeip");
		map("torangeip", "torangeip");
		map("starttime", "starttime");
		map("endtime", "endtime");		
	}
	
	/**
	 * Command-line runner: -ms picks the database section (default REFDB) and -u the user (default
	 * tso). With no arguments at all it prints usage instead.
	 */
	public static void main(String[] args) 
	{
		try {
			String section = "REFDB";
			String user = "tso";
			if (args.length > 0) {
				int isz = args.length;
				String para = null;
				// The value after a flag is taken as is. Example: args -u bob give section REFDB
				// and user bob, while args -ms -u give section -u and leave the user as tso, since
				// the trailing -u has no value.
				for (int i = 0; i < isz; i++) {
					para = args[i];
					if (para.equalsIgnoreCase("-ms")) {
						if (args.length > (i + 1)) {
							section = args[i + 1];
						}
					}
					else if (para.equalsIgnoreCase("-u")) {
						if (args.length > (i + 1)) {
							user = args[i + 1];
						}
					}
				}
				if (section != null) {
					// The global context carries the section, program id pocy001, the fsUser
					// variable and the action retrieve into the bean's init.
					GlobalBean fsGlobalBean = new GlobalBean();
					fsGlobalBean.setFsSection(section);
					fsGlobalBean.setFsProg("pocy001");
					fsGlobalBean.setFsVar("fsUser", user);
					fsGlobalBean.setFsAction("retrieve");
					/**
					 * Connection
					 */
					Connection connection = getNewConnection(section, false);
					PolicyData p = new PolicyData();
					p.init(fsGlobalBean);
					// The userid set here becomes the key that retrieve binds into its first
					// query.
					p.setUserid(user);
					// Prints the row count that execute returns, then the bean's string form.
					int rows = p.execute(connection);
					System.out.println("effected " + rows + " rows.");
					System.out.println(p);
					connection.close();
				}
				else {
					System.out.println("Section is not specified");
				}
			}
			else {
				System.out.println("USAGE : " + PolicyData.class);
				System.out.println("\t-ms\tprivate db section");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// SQL failures also print the vendor error code after the stack trace.
			if (ex instanceof SQLException) {
				System.out.println("ERROR CODE : " + ((SQLException) ex).getErrorCode());
			}
		}
	}

	/**
	 * With a null source it only delegates to the parent. Otherwise it copies all twenty members
	 * from the source bean, looking each one up by the name mapper gives for it, and then lets the
	 * parent finish.
	 */
	public boolean obtain(BeanSchemaInterface bean) throws Exception
	{
		if (bean == null)
			return super.obtain(bean);
		setUserid(bean.getFieldByName(mapper("userid")).asString());
		setCheckreservepwd(bean.getFieldByName(mapper("checkreservepwd")).asString());
		setTimenotusedoldpwd(bean.getFieldByName(mapper("timenotusedoldpwd")).asInt());
		setAlertbeforeexpire(bean.getFieldByName(mapper("alertbeforeexpire")).asInt());
		setPwdexpireday(bean.getFieldByName(mapper("pwdexpireday")).asInt());
		setNotloginafterday(bean.getFieldByName(mapper("notloginafterday")).asInt());
		setNotchgpwduntilday(bean.getFieldByName(mapper("notchgpwduntilday")).asInt());
		setMinpwdlength(bean.getFieldByName(mapper("minpwdlength")).asInt());
		setAlphainpwd(bean.getFieldByName(mapper("alphainpwd")).asInt());
		setOtherinpwd(bean.getFieldByName(mapper("otherinpwd")).asInt());
		setMaxsamechar(bean.getFieldByName(mapper("maxsamechar")).asInt());
		setMindiffchar(bean.getFieldByName(mapper("mindiffchar")).asInt());
		setMaxarrangechar(bean.getFieldByName(mapper("maxarrangechar")).asInt());
		setLoginfailtime(bean.getFieldByName(mapper("loginfailtime")).asInt());
		setFromip(bean.getFieldByName(mapper("fromip")).asString());
		setToip(bean.getFieldByName(mapper("toip")).asString());
		setFromrangeip(bean.getFieldByName(mapper("fromrangeip")).asString());
		setTorangeip(bean.getFieldByName(mapper("torangeip")).asString());
		setStarttime(bean.getFieldByName(mapper("starttime")).asTime());
		setEndtime(bean.getFieldByName(mapper("endtime")).asTime());
		return super.obtain(bean);
	}

	/**
	 * retrieve
	 */
	public int retrieve(Connection connection) throws Exception
	{
		// Returns 1 when a policy row was loaded, either the user's own or the DEFAULT row, and 0
		// when neither exists; in that case the policy members keep their earlier values. Only the
		// first row of each query is read.
		KnSQL sql = new KnSQL(this);
		sql.append("select * from " + getTable() + " where ");
		sql.append("userid=?userid ");
		sql.setParameter("userid", getUserid());
		int result = 0;
		ResultSet rs = sql.executeQuery(connection);
		if (rs.next()) {
			result++;
			fetchResult(rs);
		}
		rs.close();
		// Fallback: a user with no row of their own gets the shared row whose userid is DEFAULT.
		// Example: userid alice with no row runs this query, and if a DEFAULT row exists the
		// result becomes 1.
		if (result == 0) {
			// clear is called before each new statement is appended to the same KnSQL object; this
			// query binds no parameter.
			sql.clear();
			sql.append("select * from " + getTable() + " where ");
			sql.append("userid='DEFAULT' ");
			rs = sql.executeQuery(connection);
			if (rs.next()) {
				result++;
				fetchResult(rs);
			}
			rs.close();
		}
		
		// Today's date from the system clock is the cutoff for the trip lookup.
		java.sql.Date effdate = new java.sql.Date(System.currentTimeMillis());
		sql.clear();
		sql.append("select * from trip ");
		sql.append("where effdate <= ?effdate ");
		// Descending order makes the first row the most recent one already in effect; a row dated
		// tomorrow is excluded by the where clause.
		sql.append("order by effdate desc ");
		sql.setParameter("effdate", effdate);
		rs = sql.executeQuery(connection);
		// The trip row does not count towards the returned result. If no row qualifies, the two
		// range members keep whatever they already held.
		if (rs.next()) {
			setFromrangeip(rs.getString("fromip"));
			setTorangeip(rs.getString("toip"));
		}
		rs.close();	
		return result;
	}
	
	/**
	 * @param newAlertbeforeexpire int
	 */
	public void setAlertbeforeexpire(int newAlertbeforeexpire)
	{
		setMember("alertbeforeexpire", newAlertbeforeexpire);
	}

	/**
	 * @param newAlphainpwd int
	 */
	public void setAlphainpwd(int newAlphainpwd)
	{
		setMember("alphainpwd", newAlphainpwd);
	}

	/**
	 * @param newCheckreservepwd String
	 */
	public void setCheckreservepwd(String newCheckreservepwd)
	{
		setMember("checkreservepwd", newCheckreservepwd);
	}

	/**
	 * @param newEndtime java.sql.Time
	 */
	public void setEndtime(java.sql.Time newEndtime)
	{
		setMember("endtime", newEndtime);
	}

	/**
	 * @param newFromip String
	 */
	public void setFromip(String newFromip)
	{
		setMember("fromip", newFromip);
	}

	/**
	 * @param newLoginfailtime int
	 */
	public void setLoginfailtime(int newLoginfailtime)
	{
		setMember("loginfailtime", newLoginfailtime);
	}

	/**
	 * @param newMaxarrangechar int
	 */
	public void setMaxarrangechar(int newMaxarrangechar)
	{
		setMember("maxarrangechar", newMaxarrangechar);
	}

	/**
	 * @param newMaxsamechar int
	 */
	public void setMaxsamechar(int newMaxsamechar)
	{
		setMember("maxsamechar", newMaxsamechar);
	}

	/**
	 * @param newMindiffchar int
	 */
	public void setMindiffchar(int newMindiffchar)
	{
		setMember("mindiffchar", newMindiffchar);
	}

	/**
	 * @param newMinpwdlength int
	 */
	public void setMinpwdlength(int newMinpwdlength)
	{
		setMember("minpwdlength", newMinpwdlength);
	}

	/**
	 * @param newNotchgpwduntilday int
	 */
	public void setNotchgpwduntilday(int newNotchgpwduntilday)
	{
		setMember("notchgpwduntilday", newNotchgpwduntilday);
	}

	/**
	 * @param newNotloginafterday int
	 */
	public void setNotloginafterday(int newNotloginafterday)
	{
		setMember("notloginafterday", newNotloginafterday);
	}

	/**
	 * @param newOtherinpwd int
	 */
	public void setOtherinpwd(int newOtherinpwd)
	{
		setMember("otherinpwd", newOtherinpwd);
	}

	/**
	 * @param newPwdexpireday int
	 */
	public void setPwdexpireday(int newPwdexpireday)
	{
		setMember("pwdexpireday", newPwdexpireday);
	}

	/**
	 * @param newStarttime java.sql.Time
	 */
	public void setStarttime(java.sql.Time newStarttime)
	{
		setMember("starttime", newStarttime);
	}

	/**
	 * @param newTimenotusedoldpwd int
	 */
	public void setTimenotusedoldpwd(int newTimenotusedoldpwd)
	{
		setMember("timenotusedoldpwd", newTimenotusedoldpwd);
	}

	/**
	 * @param newToip String
	 */
	public void setToip(String newToip)
	{
		setMember("toip", newToip);
	}

	/**
	 * @param newUserid String
	 */
	public void setUserid(String newUserid)
	{
		// retrieve reads this value as its query key, so set it before a retrieve runs.
		setMember("userid", newUserid);
	}
	
	/**
	 * @param newFromrangeip String
	 */
	public void setFromrangeip(String newFromrangeip) {
		// retrieve overwrites this member whenever the trip table has a row dated on or before
		// today.
		setMember("fromrangeip", newFromrangeip);
	}
	
	/**
	 * @param newTorangeip String
	 */
	public void setTorangeip(String newTorangeip) {
		// Paired with setFromrangeip; in retrieve both values come from the same trip row.
		setMember("torangeip", newTorangeip);
	}
}

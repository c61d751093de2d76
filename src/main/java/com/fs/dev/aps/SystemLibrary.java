/*
 * Supplies the database routines of a course and testing application: registration, payment and
 * class access checks, a group-hierarchy comparison between two users, id-to-text lookup maps,
 * score counting and banding, and copies of live testing, tested and gaming rows into history
 * tables. Nearly every method builds a KnSQL statement with ?name placeholders bound through
 * setParameter, runs it on a Connection the caller supplies, and releases each ResultSet through
 * the inherited close. Only the overloads that take a section name open and close a connection of
 * their own. The one piece of instance state is the weights cache, which createWeight fills, the
 * connection-taking weightScore reads and clear drops. Session timing relies on updateFirstIn
 * stamping firsttime before updateLastOut deducts the elapsed minutes from usagetime, which
 * checkRegistry later tests.
 */
package com.fs.dev.aps;

import com.fs.bean.BeanException;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.smart.utils.SmartLibrary;
import com.fs.interfaces.RelatableInterface;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Methods call an inherited close on each ResultSet, and every KnSQL statement is created with
 * this instance as its owner. The only mutable field is the weights cache, so threads that share
 * one instance also share that cache.
 */
public class SystemLibrary extends SmartLibrary {
	/**
	 * Percent limits for the fixed six-band grading in weightScore. ZERO also stands in for a null
	 * usagetime in the registry checks, so a missing value counts as used up and leads to 7002.
	 */
	public static final BigDecimal ZERO = new BigDecimal(0);
	public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);
	public static final BigDecimal NINETY = new BigDecimal(90);
	public static final BigDecimal EIGHTY = new BigDecimal(80);
	public static final BigDecimal SEVENTY = new BigDecimal(70);
	public static final BigDecimal SIXTY = new BigDecimal(60);
	public static final BigDecimal FIFTY = new BigDecimal(50);
	
	/**
	 * Score bands keyed by weightlevel, loaded from tweight by createWeight and reused until clear
	 * sets the field back to null. Null means not loaded, and createWeight also reloads when the
	 * map is empty.
	 */
	private Map<Integer,TWeight> weights = null;
	
	/**
	 * Default Constructor
	 */
	public SystemLibrary() {
		super();
	}

	/**
	 * Override Constructor with GlobalBean
	 * @param global GlobalBean
	 */
	public SystemLibrary(GlobalBean global) {
		super();
		// Attaches the caller's GlobalBean through the inherited setter once the base object is
		// built.
		this.setGlobalBean(global);
	}
	
	/**
	 * Override Contructor with RelatableInterface
	 * @param parent RelatableInterface
	 */
	public SystemLibrary(RelatableInterface parent) {
		super(parent);
	}
	
	/**
	 * Command-line harness. With -action sort it sorts three sample rows by mydate and prints
	 * them. Otherwise it opens a connection for the -ms section and prints the checkHierarchy
	 * result, or the checkPosition result when -hier is followed by a value other than true.
	 * Without flags it runs the hierarchy check with userid tso and owner tas.
	 */
	public static void main(String []args) {
		try {
			boolean hierarchy = true;
			String section = null;
			String userid = "tso";
			String	ownerid = "tas";
			String action = null;
			boolean reverse= false;
			// Each value flag reads the argument after it when one exists. The loop still visits
			// that value on the next pass, so a value that spells a flag name, as in -user
			// -reverse, is also taken as that flag.
			if(args.length > 0) {
				int isz = args.length;
				for(int i = 0; i < isz; i++) {
					String para = args[i];
					if(para.equalsIgnoreCase("-ms")) {
						if(args.length > (i + 1))
							section = args[i + 1];
					}else if(para.equalsIgnoreCase("-user")) {
						if(args.length > (i + 1))
							userid = args[i + 1];
					}else if(para.equalsIgnoreCase("-owner")) {
						if(args.length > (i + 1))
							ownerid = args[i + 1];
					}else if(para.equalsIgnoreCase("-hier")) {
						// -hier alone, or as the last argument, keeps the hierarchy check. Any
						// following value is run through Boolean.valueOf, which gives true only
						// for true in any letter case, so -hier yes selects checkPosition.
						hierarchy = true;
						if(args.length > (i + 1))
							hierarchy = Boolean.valueOf(args[i + 1]);
					}else if(para.equalsIgnoreCase("-action")) {
						if(args.length > (i + 1))
							action = args[i + 1];
					}else if(para.equalsIgnoreCase("-reverse")) {
						// Only the sort action reads this flag; with it the sample prints the
						// latest date first.
						reverse = true;
					}
				}
			}
			SystemLibrary lib = new SystemLibrary();
			// The sample dates are yyyy-mm-dd strings, so plain string order equals date order:
			// ascending gives 2013-01-03, 2013-01-05, 2013-01-10.
			if("sort".equals(action)) {
				List<DataContent> list = new Vector();
				DataContent dc = new DataContent();
				dc.getDataMap().put("mydate", "2013-01-03");
				list.add(dc);
				dc = new DataContent();
				dc.getDataMap().put("mydate", "2013-01-10");
				list.add(dc);
				dc = new DataContent();
				dc.getDataMap().put("mydate", "2013-01-05");
				list.add(dc);
				lib.sort(list, reverse, "mydate");
				System.out.println("sort list = " + list);
			}else {
				// Without an -ms flag, section is still null when it is passed to
				// DBConnection.getConnection.
				Connection conn = DBConnection.getConnection(section);
				
				int result = 0;
				// In the position branch, ownerid is used as the name of the owner group, not as a
				// user id.
				if(hierarchy)
					result = lib.checkHierarchy(conn, userid, ownerid);
				else
					result = lib.checkPosition(conn, userid, ownerid);
				
				System.out.println("check " + userid + " of " + ownerid + " = " + result);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Compares the class of the student with the class of the tested course, and throws
	 * BeanException 7011 Class Locked when the course class sorts after the student class. Every
	 * other case returns true: null arguments, a student with no tstudent row, or a course without
	 * a class.
	 */
	public boolean checkClass(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			String	sclassid = null;
			String	cclassid = null;
			KnSQL sql = new KnSQL(this); 
			sql.append("select classid ");
			sql.append("from tstudent ");
			sql.append("where site = ?site ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", test.site);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			// Only the first matching tstudent row is read; further rows for the same site and
			// user are ignored.
			if(rs.next()) {
				sclassid = rs.getString("classid");
			}
			close(rs);
			// A blank or missing student class ends the check before the course is looked up.
			if(sclassid != null && sclassid.trim().length() > 0) {
				sql.clear();
				sql.append("select classid ");
				sql.append("from tcourse ");
				sql.append("where courseid = ?courseid ");
				sql.setParameter("site", test.site);
				sql.setParameter("courseid", test.courseid);
				rs = sql.executeQuery(connection);
				if(rs.next()) {
					cclassid = rs.getString("classid");
				}
				close(rs);
				if(cclassid != null && cclassid.trim().length() > 0) {
					Trace.debug("checkClass(" + cclassid + "," + sclassid + ") = " + cclassid.compareTo(sclassid));
					// String.compareTo compares characters, not numbers. Course P2 against student
					// P1 is positive and throws. Course 10 against student 9 is negative and
					// passes, because the character 1 sorts before 9.
					if(cclassid.compareTo(sclassid) > 0)
						throw new BeanException("Class Locked",7011);
				}
			}
			close(rs);
		}
		// Failure is reported only by the exception, so the method never returns false.
		return true;
	}
	
	/**
	 * Check user's group hierarchy with owner
	 * @param connection SQL Connection
	 * @param userid User Id
	 * @param ownerid Owner Id
	 * @return Hierarchy Level (0=Equal,-1=None,1=Upper,2=Lower,3 Same Group)
	 * @exception Exception Error
	 */
	public int checkHierarchy(Connection connection, String userid, String ownerid) throws Exception {
		// Result codes: -2 for a blank userid, -3 for a blank ownerid, 0 for the same id, 3 for
		// identical group lists, 1 or 2 from the hierarchy walk, and -1 otherwise. Group names
		// come from tusergrp rows; blank names are skipped on both sides.
		if(userid != null && userid.trim().length() > 0) {
			if(ownerid != null && ownerid.trim().length() > 0) {
				if(userid.equals(ownerid))
					return 0;
				Vector<String> ulist = new Vector();
				Vector<String> olist = new Vector();
				KnSQL sql = new KnSQL(this);
				sql.append("select * from tusergrp where userid = ?userid");
				sql.setParameter("userid", userid);
				ResultSet rs = sql.executeQuery(connection);
				while(rs.next()) {
					String groupname = rs.getString("groupname");
					if(groupname != null && groupname.trim().length() > 0)
						ulist.add(groupname);
				}
				close(rs);
				// The same statement is run again with only the userid parameter rebound, so the
				// owner's groups are read with identical SQL.
				sql.setParameter("userid", ownerid);
				rs = sql.executeQuery(connection);
				while(rs.next()) {
					String groupname = rs.getString("groupname");
					if(groupname != null && groupname.trim().length() > 0)
						olist.add(groupname);
				}
				close(rs);
				Trace.debug(this,"user groups = " + ulist + ", owner groups = " + olist);
				// A user with no groups always ends at -1, whatever groups the owner has.
				if(ulist.size() > 0) {
					// Compares the printed forms of the two Vectors. The lists match only when
					// they hold the same names in the order the rows came back, so [a, b] against
					// [b, a] does not give 3. An owner with no groups prints [] and never matches
					// a non-empty user list.
					if(ulist.toString().equals(olist.toString()))
						return 3;
					// Reads and builds the whole tgroup table on each call that gets this far, so
					// repeated checks repeat that read.
					THierarchy h = createHierarchy(connection);
					if(h != null) {
						TGroup ug,og;
						// For each user group in turn, code 1 is tested against every owner group
						// before code 2 is tested for that same user group. With user groups U1
						// then U2, a code-2 match on U1 is returned before a code-1 match on U2 is
						// looked at.
						for(String usergroup : ulist) {
							for(String ownergroup : olist) {
								System.out.println("owner group=" + ownergroup + " : " + usergroup);
								// Code 1 comes from the owner group's own TGroup answering isSuper
								// for the user group name. Owner groups missing from the hierarchy
								// are skipped.
								og = h.find(ownergroup);
								if(og != null) {
									if(og.isSuper(usergroup))
										return 1;
								}
							}
							// Code 2 asks instead whether an owner group answers isSuper for the
							// supergroup of the user group, so the user group must itself be in
							// the hierarchy.
							ug = h.find(usergroup);
							if(ug != null) {
								for(String ownergroup : olist) {
									og = h.find(ownergroup);
									System.out.println("ownergroup=" + ownergroup + " : " + ug.supergroup);
									if(og != null) {
										if(og.isSuper(ug.supergroup))
											return 2;
									}
								}
							}
						}
					}
				}
			}else
				return -3; // No Owner
		}else
			return -2; // No User
		// Reached when the user has no groups, the hierarchy is null, or no pair of groups passed
		// either test.
		return -1;
	}

	/**
	 * Check user's group hierarchy with owner
	 * @param section Database Section
	 * @param userid User Id
	 * @param ownerid Owner Id
	 * @return Hierarchy Level (0=Equal,-1=None,1=Upper,2=Lower,3 Same Group)
	 * @exception Exception Error
	 */
	public int checkHierarchy(String section, String userid, String ownerid) throws Exception {
		// Opens a connection for the named section; try-with-resources closes it once the check
		// returns or throws.
		try(Connection connection = DBConnection.getConnection(section)) {
			return checkHierarchy(connection, userid, ownerid);
		}
	}
	
	/**
	 * Check user's group hierarchy with owner
	 * @param connection SQL Connection
	 * @param userid User Id
	 * @param ownergroup Manage Group
	 * @return Hierarchy Level (1=Upper,-1=None)
	 * @exception Exception Error
	 */
	public int checkPosition(Connection connection, String userid, String ownergroup) throws Exception {
		// Returns 1 when the named owner group answers isSuper for the supergroup of any group of
		// the user, and -1 otherwise. Blank inputs give -2 or -3 as in checkHierarchy. Here the
		// third argument is a group name, not a user id.
		if(userid != null && userid.trim().length() > 0) {
			if(ownergroup != null && ownergroup.trim().length() > 0) {
				Vector<String> ulist = new Vector();
				KnSQL sql = new KnSQL(this);
				sql.append("select * from tusergrp where userid = ?userid");
				sql.setParameter("userid", userid);
				ResultSet rs = sql.executeQuery(connection);
				while(rs.next()) {
					String groupname = rs.getString("groupname");
					if(groupname != null && groupname.trim().length() > 0)
						ulist.add(groupname);
				}
				close(rs);
				Trace.debug(this,"user groups = " + ulist);
				if(ulist.size() > 0) {
					THierarchy h = createHierarchy(connection);
					if(h != null) {
						// The owner group is looked up once. If it is not in the hierarchy, no
						// user group can give 1 and the loop falls through to -1.
						TGroup og = h.find(ownergroup);
						TGroup ug;
						for(String usergroup : ulist) {
							ug = h.find(usergroup);
							if(ug != null) {
								if(og != null) {
									if(og.isSuper(ug.supergroup))
										return 1;
								}
							}
						}
					}
				}
			}else
				return -3; // No Owner
		}else
			return -2; // No User
		return -1;
	}
	
	/**
	 * Check user's group hierarchy with owner
	 * @param section Database Section
	 * @param userid User Id
	 * @param ownergroup Managing Cluster
	 * @return Hierarchy Level (1=Upper,-1=None)
	 * @exception Exception Error
	 */
	public int checkPosition(String section, String userid, String ownergroup) throws Exception {
		// Opens and closes its own connection, as the section overload of checkHierarchy does.
		try(Connection connection = DBConnection.getConnection(section)) {
			return checkPosition(connection, userid, ownergroup);
		}
	}
	
	/**
	 * Decides whether test.site needs a registration check. When it does and checkRegistration
	 * finds nothing, it throws BeanException 7012. Every other path returns true.
	 */
	public boolean checkRegister(TTesting test, Connection connection) throws Exception {
		String sitelist = getSiteConfig(connection, test.site);
		// A non-blank REGISTER/SITE entry in tsiteconfig turns checking on. Without one, checking
		// depends on the payflag of the site through isPaymentable.
		boolean checking = (sitelist != null && sitelist.trim().length() > 0);
		if(!checking)
			checking = isPaymentable(connection, test.site);
		if(checking) {
			// With a site list, only a site that BeanUtility.isInset reports as a member of that
			// list is checked, and any other site passes. Without a list, a payable site is
			// checked in every case.
			if(sitelist != null && sitelist.trim().length() > 0) {
				BeanUtility butil = new BeanUtility();
				if(butil.isInset(test.site, sitelist.toString())) {
					boolean result = this.checkRegistration(test, connection);
					if(!result) {
						throw new BeanException("Course not register",7012);
					}
				}
			}else {
				boolean result = this.checkRegistration(test, connection);
				if(!result) {
					throw new BeanException("Course not register",7012);
				}
			}
		}
		return true;
	}
	
	/**
	 * Makes the same decision as checkRegister, but matches the registration by test.clsid and
	 * test.subjectid through checkRegistrationBySubject instead of by test.courseid.
	 */
	public boolean checkRegisterBySubject(TTesting test, Connection connection) throws Exception {
		String sitelist = getSiteConfig(connection, test.site);
		boolean checking = (sitelist != null && sitelist.trim().length() > 0);
		if(!checking)
			checking = isPaymentable(connection, test.site);
		if(checking) {
			if(sitelist != null && sitelist.trim().length() > 0) {
				BeanUtility butil = new BeanUtility();
				if(butil.isInset(test.site, sitelist.toString())) {
					boolean result = this.checkRegistrationBySubject(test, connection);
					if(!result) {
						throw new BeanException("Course not register",7012);
					}
				}
			}else {
				boolean result = this.checkRegistrationBySubject(test, connection);
				if(!result) {
					throw new BeanException("Course not register",7012);
				}
			}
		}
		return true;
	}
	
	/**
	 * True when a tregister row exists for the site, course and user, whatever its status or usage
	 * time. Only when none exists does it try the item level, which can throw 7001 for a locked
	 * topic. Null arguments give false.
	 */
	public boolean checkRegistration(TTesting test, Connection connection) throws Exception {
		boolean found = false;
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this); 
			sql.append("select registerstatus,usagetime,registerdate ");
			sql.append("from tregister ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next()) {
				found = true;
			}
			close(rs);
			if(!found) {
				found = checkRegistrationItem(test, connection);
			}
		}
		return found;
	}
	
	/**
	 * Looks for any tregister row whose course tcourse places in the class and subject of the
	 * test, and falls back to checkRegistrationItemBySubject when there is none.
	 */
	public boolean checkRegistrationBySubject(TTesting test, Connection connection) throws Exception {
		boolean found = false;
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this); 
			sql.append("select tregister.registerstatus,tregister.usagetime,tregister.registerdate ");
			sql.append("from tregister,tcourse ");
			sql.append("where tregister.site = ?site ");
			sql.append("and tregister.userid = ?userid ");
			sql.append("and tregister.courseid = tcourse.courseid ");
			sql.append("and tcourse.classid = ?classid ");
			sql.append("and tcourse.subjectid = ?subjectid ");
			sql.setParameter("site", test.site);
			sql.setParameter("userid", test.userid);
			sql.setParameter("classid", test.clsid);
			sql.setParameter("subjectid", test.subjectid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next()) {
				found = true;
			}
			close(rs);
			if(!found) {
				found = checkRegistrationItemBySubject(test, connection);
			}
		}
		return found;
	}
	
	/**
	 * Looks for the course as an item inside a registered package, joining tregister rows to
	 * tregisteritem where the package courseid equals the item registerid. A row with registype C
	 * marks the course found without checking topics. Any other row counts only when its topicid
	 * equals test.topicid, and the first such row supplies the status.
	 */
	public boolean checkRegistrationItem(TTesting test, Connection connection) throws Exception {
		boolean found = false;
		if(test != null && connection != null) {
			String registerflag = "";
			KnSQL sql = new KnSQL(this);
			sql.append("select tregister.registerstatus,tregister.usagetime,tregister.registerdate,tregister.coursetype,tregisteritem.topicid,tregisteritem.registype ");
			sql.append("from tregister,tregisteritem ");
			sql.append("where tregister.site = ?site ");
			sql.append("and tregister.userid = ?userid ");
			sql.append("and tregister.courseid = tregisteritem.registerid ");
			sql.append("and tregisteritem.courseid = ?courseid ");
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			while(rs.next()) {
				String registype = rs.getString("registype");
				// The loop continues rather than breaks here, so a later row can still match the
				// topic and bring status L.
				if("C".equals(registype)) {
					found = true;
					continue;
				}
				String topicid = rs.getString("topicid");
				// Trace: rows C, then topic T1 with status L, and test.topicid T1 give found true
				// and then 7001. Rows of type C alone give true. A lone T2 row gives false.
				if(topicid.equals(test.topicid)) {
					found = true;
					registerflag = rs.getString("registerstatus");
					break;
				}
			}
			close(rs);
			// Only a topic-matching row can lock the course, because C rows never set
			// registerflag.
			if("L".equals(registerflag)) 
				throw new BeanException("Course Locked",7001);
		}
		return found;
	}
	
	/**
	 * Same walk as checkRegistrationItem, with the item courses chosen through tcourse by
	 * test.clsid and test.subjectid.
	 */
	public boolean checkRegistrationItemBySubject(TTesting test, Connection connection) throws Exception {
		boolean found = false;
		if(test != null && connection != null) {
			String registerflag = "";
			KnSQL sql = new KnSQL(this);
			sql.append("select tregister.registerstatus,tregister.usagetime,tregister.registerdate,tregister.coursetype,tregisteritem.topicid,tregisteritem.registype ");
			sql.append("from tregister,tregisteritem,tcourse ");
			sql.append("where tregister.site = ?site ");
			sql.append("and tregister.userid = ?userid ");
			sql.append("and tregister.courseid = tregisteritem.registerid ");
			sql.append("and tregisteritem.courseid = tcourse.courseid ");
			sql.append("and tcourse.classid = ?classid ");
			sql.append("and tcourse.subjectid = ?subjectid ");
			sql.setParameter("site", test.site);
			sql.setParameter("userid", test.userid);
			sql.setParameter("classid", test.clsid);
			sql.setParameter("subjectid", test.subjectid);
			ResultSet rs = sql.executeQuery(connection);
			while(rs.next()) {
				String registype = rs.getString("registype");
				if("C".equals(registype)) {
					found = true;
					continue;
				}
				String topicid = rs.getString("topicid");
				if(topicid.equals(test.topicid)) {
					found = true;
					registerflag = rs.getString("registerstatus");
					break;
				}
			}
			close(rs);
			if("L".equals(registerflag)) 
				throw new BeanException("Course Locked",7001);
		}
		return found;
	}
	
	/**
	 * Enforces payment limits, returning true at once for a site that is not payable. Otherwise a
	 * P-type tregister row must exist and be neither locked (7001) nor out of usage time (7002).
	 * Without such a row, the item-level check decides. Null arguments give false.
	 */
	public boolean checkRegistry(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			if(!isPaymentable(connection, test.site))
				return true;
			boolean found = false;
			BigDecimal usagetime = null;
			String registerflag = "";
			KnSQL sql = new KnSQL(this); 
			sql.append("select registerstatus,usagetime,registerdate ");
			sql.append("from tregister ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and userid = ?userid ");
			sql.append("and coursetype = 'P' ");
			sql.append("order by registerdate desc ");
			sql.setParameter("site", test.site);
			// A non-blank test.registerid replaces test.courseid, so a test run inside a package
			// is checked against the package registration. Several methods below make the same
			// substitution.
			if(test.registerid != null && test.registerid.trim().length() > 0) {
				sql.setParameter("courseid", test.registerid);
			}else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			// Rows come latest registerdate first. Each row overwrites the status and usage time,
			// and the loop stops at the first L row. The outcome therefore reflects a locked row
			// if there is one, or else the oldest row. Example: status A with usage 0, then status
			// A with usage 30, leaves 30 and passes.
			while(rs.next()) {
				found = true;
				registerflag = rs.getString("registerstatus");
				usagetime = rs.getBigDecimal("usagetime");
				if(usagetime == null)
					usagetime = ZERO;
				if("L".equals(registerflag))
					break;
			}
			close(rs);
			// A lock is reported before usage time. A found row with a null usagetime counts as
			// zero and throws 7002. With no row, the item-level result is returned, and it is
			// false when no topic matches.
			if(found) {
				if("L".equals(registerflag)) {
					throw new BeanException("Course Locked",7001);
				}else if(usagetime.compareTo(ZERO) <= 0) {
					throw new BeanException("Course Over Time",7002);
				}
			}else
				return checkRegistryItem(test, connection);
			return true;
		}
		return false;
	}
	
	/**
	 * Subject form of checkRegistry. The P-type registration is found through tcourse by class and
	 * subject, with the same overwrite-until-L loop and the same exceptions, and it falls back to
	 * checkRegistryItemBySubject.
	 */
	public boolean checkRegistryBySubject(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			if(!isPaymentable(connection, test.site))
				return true;
			boolean found = false;
			BigDecimal usagetime = null;
			String registerflag = "";
			KnSQL sql = new KnSQL(this); 
			sql.append("select tregister.registerstatus,tregister.usagetime,tregister.registerdate ");
			sql.append("from tregister,tcourse ");
			sql.append("where tregister.site = ?site ");
			sql.append("and tregister.userid = ?userid ");
			sql.append("and tregister.coursetype = 'P' ");
			sql.append("and tregister.courseid = tcourse.courseid ");
			sql.append("and tcourse.classid = ?classid ");
			sql.append("and tcourse.subjectid = ?subjectid ");
			sql.append("order by registerdate desc ");
			sql.setParameter("site", test.site);
			sql.setParameter("userid", test.userid);
			sql.setParameter("classid", test.clsid);
			sql.setParameter("subjectid", test.subjectid);
			ResultSet rs = sql.executeQuery(connection);
			while(rs.next()) {
				found = true;
				registerflag = rs.getString("registerstatus");
				usagetime = rs.getBigDecimal("usagetime");
				if(usagetime == null)
					usagetime = ZERO;
				if("L".equals(registerflag))
					break;
			}
			close(rs);
			if(found) {
				if("L".equals(registerflag)) {
					throw new BeanException("Course Locked",7001);
				}else if(usagetime.compareTo(ZERO) <= 0) {
					throw new BeanException("Course Over Time",7002);
				}
			}else
				return checkRegistryItemBySubject(test, connection);
			return true;
		}
		return false;
	}
	
	/**
	 * Item-level payment check. Unlike checkRegistrationItem, it skips C rows outright, so only a
	 * package row that lists this topic counts. The first such row, latest by registerdate,
	 * decides: L throws 7001, usage zero or less throws 7002, anything else returns true. No
	 * matching row gives false.
	 */
	public boolean checkRegistryItem(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			boolean found = false;
			BigDecimal usagetime = null;
			String registerflag = "";
			KnSQL sql = new KnSQL(this);
			sql.append("select tregister.registerstatus,tregister.usagetime,tregister.registerdate,tregisteritem.topicid,tregisteritem.registype ");
			sql.append("from tregister,tregisteritem ");
			sql.append("where tregister.site = ?site ");
			sql.append("and tregister.userid = ?userid ");
			sql.append("and tregister.coursetype = 'P' ");
			sql.append("and tregister.courseid = tregisteritem.registerid ");
			sql.append("and tregisteritem.courseid = ?courseid ");
			sql.append("order by registerdate desc ");
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) {
				sql.setParameter("courseid", test.registerid);
			}else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			while(rs.next()) {
				String registype = rs.getString("registype");
				if("C".equals(registype)) {
					continue;
				}
				String topicid = rs.getString("topicid");
				// Trace: rows for topics T1 then T2, with test.topicid T2, status A and usagetime
				// 15, return true. The same row with a null usagetime becomes ZERO and throws
				// 7002.
				if(topicid.equals(test.topicid)) {
					found = true;
					registerflag = rs.getString("registerstatus");
					usagetime = rs.getBigDecimal("usagetime");
					if(usagetime == null)
						usagetime = ZERO;
					break;
				}
			}
			close(rs);
			if(found) {
				if("L".equals(registerflag)) {
					throw new BeanException("Course Locked",7001);
				}else if(usagetime.compareTo(ZERO) <= 0) {
					throw new BeanException("Course Over Time",7002);
				}
			}else
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Subject form of checkRegistryItem. Courses come from tcourse by test.clsid and
	 * test.subjectid, so test.registerid plays no part here.
	 */
	public boolean checkRegistryItemBySubject(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			boolean found = false;
			BigDecimal usagetime = null;
			String registerflag = "";
			KnSQL sql = new KnSQL(this);
			sql.append("select tregister.registerstatus,tregister.usagetime,tregister.registerdate,tregisteritem.topicid,tregisteritem.registype ");
			sql.append("from tregister,tregisteritem,tcourse ");
			sql.append("where tregister.site = ?site ");
			sql.append("and tregister.userid = ?userid ");
			sql.append("and tregister.coursetype = 'P' ");
			sql.append("and tregister.courseid = tregisteritem.registerid ");
			sql.append("and tregisteritem.courseid = tcourse.courseid ");
			sql.append("and tcourse.classid = ?classid ");
			sql.append("and tcourse.subjectid = ?subjectid ");
			sql.append("order by registerdate desc ");
			sql.setParameter("site", test.site);
			sql.setParameter("userid", test.userid);
			sql.setParameter("classid", test.clsid);
			sql.setParameter("subjectid", test.subjectid);
			ResultSet rs = sql.executeQuery(connection);
			while(rs.next()) {
				String registype = rs.getString("registype");
				if("C".equals(registype)) {
					continue;
				}
				String topicid = rs.getString("topicid");
				if(topicid.equals(test.topicid)) {
					found = true;
					registerflag = rs.getString("registerstatus");
					usagetime = rs.getBigDecimal("usagetime");
					if(usagetime == null)
						usagetime = ZERO;
					break;
				}
			}
			close(rs);
			if(found) {
				if("L".equals(registerflag)) {
					throw new BeanException("Course Locked",7001);
				}else if(usagetime.compareTo(ZERO) <= 0) {
					throw new BeanException("Course Over Time",7002);
				}
			}else
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * True when at least one ttestinghistory row with hisflag 1 exists for this site, course or
	 * package, lesson, topic and user. False when none exists or an argument is null.
	 */
	public boolean checkRepeated(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			boolean found = false;
			KnSQL sql = new KnSQL(this);
			sql.append("select count(*) as counter ");
			sql.append("from ttestinghistory ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.append("and hisflag = '1' ");
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) {
				sql.setParameter("courseid", test.registerid);
			}else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next()) {
				found = (rs.getInt("counter") > 0);
			}
			close(rs);
			if(found) 
				return true;
		}
		return false;
	}
	
	public boolean checkTesting(TTesting test, Connection connection, String testtype) throws Exception {
		return this.checkTesting(test, connection, testtype, "U");
	}
	
	/**
	 * Reports whether a live ttesting row exists for the key with the given type and status. A
	 * blank status falls back to U, and the three-argument form passes U too.
	 */
	public boolean checkTesting(TTesting test, Connection connection, String testtype, String teststatus) throws Exception {
		if(test != null && connection != null) {
			if(teststatus == null || teststatus.trim().length() <= 0)
				teststatus = "U";
			boolean found = false;
			KnSQL sql = new KnSQL(this);
			sql.append("select teststatus ");
			sql.append("from ttesting ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.append("and teststatus = ?teststatus ");
			sql.append("and testtype = ?testtype ");
			sql.setParameter("teststatus", teststatus);
			sql.setParameter("testtype", testtype);
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) {
				sql.setParameter("courseid", test.registerid);
			}else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next()) {
				found = true;
			}
			close(rs);
			return found;
		}
		return false;
	}
	
	/**
	 * Drops the weights cache, so the next connection-taking weightScore reloads tweight and picks
	 * up changed bands.
	 */
	public void clear() {
		if(weights != null) {
			weights.clear();
		}
		weights = null;
	}
	
	/**
	 * Assessment creation
	 * @param connection SQL Connection
	 * @param site User site 
	 * @return Map Assessment
	 * @exception Exception Error
	 */
	public Map<String,String> createAssessment(Connection connection, String site) throws Exception {
		return this.createAssessment(connection, site, null);
	}
	
	/**
	 * Assessment creation
	 * @param connection SQL Connection
	 * @param site User site
	 * @param center User Center
	 * @return Map Assessment
	 * @exception Exception Error
	 */
	public Map<String,String> createAssessment(Connection connection, String site, String center) throws Exception {
		// Maps assessid to assesstitle, turning a null title into an empty string and skipping
		// rows with a null id. A blank site reads every row. A center that differs from site
		// widens the filter to either site.
		Map<String,String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select assessid,assesstitle ");
		knsql.append("from tassessment ");
		if(site != null && site.length() > 0) {
			knsql.append("where site = ?site ");
			knsql.setParameter("site", site);
			// The extra condition is joined with or. For example, site S1 and center C1 give:
			// where site = S1 or site = C1.
			if(center != null && center.trim().length() > 0 && !center.equals(site)) {
				knsql.append("or site = ?center ");
				knsql.setParameter("center", center);
			}
		}
		knsql.append("order by assessid ");
		ResultSet rs = knsql.executeQuery(connection);
		// The result is a HashMap, so callers get lookups by id, not the id order of the query.
		while (rs.next()) {
			String key = rs.getString("assessid");
			String value = rs.getString("assesstitle");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * fieldname picks which selected column becomes the value; for example, iconfile maps each
	 * typeid to its icon file. A name outside typeid, typetitle, iconfile and usertype makes
	 * getString throw SQLException.
	 */
	public Map<String, String> createBlogType(Connection connection, String fieldname) throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.clear();
		knsql.append("select typeid,typetitle,iconfile,usertype ");
		knsql.append("from tblogtype ");
		knsql.append("order by typeid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("typeid");
			String value = rs.getString(fieldname);
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Maps each catid to catname, skipping null ids and turning null names into empty strings.
	 */
	public Map<String, String> createCategory(Connection connection, String site)
	throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select catid,catname ");
		knsql.append("from tcategory ");
		knsql.append("order by catid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("catid");
			String value = rs.getString("catname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Same shape as createCategory, with iconfile as the value and no ordering clause.
	 */
	public Map<String, String> createCategoryIcon(Connection connection, String site)
	throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select catid,iconfile ");
		knsql.append("from tcategory ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("catid");
			String value = rs.getString("iconfile");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Class Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @return Map Class 
	 * @exception Exception Error
	 */
	public Map<String, String> createClass(Connection connection, String site)
	throws Exception {
		// The TreeMap keeps keys in String order, so class ids come back sorted by character, with
		// 10 before 9. Only rows with classflag 1 are included.
		Map<String, String> result = new TreeMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select classid,classname ");
		knsql.append("from tclass ");
		knsql.append("where classflag='1' ");
		knsql.append("order by classid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("classid");
			String value = rs.getString("classname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Covers every class, including those that createClass leaves out by classflag.
	 */
	public Map<String, String> createClassIcon(Connection connection, String site) throws Exception {
		Map<String, String> result = new TreeMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select classid,iconfile ");
		knsql.append("from tclass ");
		knsql.append("order by classid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("classid");
			String value = rs.getString("iconfile");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Shortname Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @return Map Class 
	 * @exception Exception Error
	 */
	public Map<String, String> createClassShortName(Connection connection, String site)
	throws Exception {
		// Short names of classes with classflag 1, kept sorted by classid in the TreeMap.
		Map<String, String> result = new TreeMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select classid,shortname ");
		knsql.append("from tclass ");
		knsql.append("where classflag='1' ");
		knsql.append("order by classid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("classid");
			String value = rs.getString("shortname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Course Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @return Map Course 
	 * @exception Exception Error
	 */
	public Map<String, String> createCourse(Connection connection, String site) throws Exception {
		return this.createCourse(connection, site, null);
	}
	
	/**
	 * Course Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @param center User Center
	 * @return Map Course 
	 * @exception Exception Error
	 */
	public Map<String, String> createCourse(Connection connection, String site, String center) throws Exception {
		// Maps courseid to coursename for the site, or for site or center when they differ. A
		// blank site reads every course.
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select courseid,coursename ");
		knsql.append("from tcourse ");
		if(site != null && site.length() > 0) {
			knsql.append("where site = ?site ");
			knsql.setParameter("site", site);
			if(center != null && center.length() > 0 && !center.equals(site)) {
				knsql.append(" or site = ?center ");
				knsql.setParameter("center", center);
			}
		}
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("courseid");
			String value = rs.getString("coursename");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Examination Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @return Map Examination 
	 * @exception Exception Error
	 */
	public Map<String, String> createExamination(Connection connection, String site) throws Exception {
		return this.createExamination(connection, site, null);
	}
	
	/**
	 * Examination Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @param center User center
	 * @return Map Examination 
	 * @exception Exception Error
	 */
	public Map<String, String> createExamination(Connection connection, String site, String center) throws Exception {
		// Exam titles keyed by examid, filtered by site and optional center as in createCourse.
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select examid,examtitle ");
		knsql.append("from texam ");
		if(site != null && site.length() > 0) {
			knsql.append("where site = ?site ");
			knsql.setParameter("site", site);
			if(center != null && center.length() > 0 && !center.equals(site)) {
				knsql.append(" or site = ?center ");
				knsql.setParameter("center", center);
			}
		}
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("examid");
			String value = rs.getString("examtitle");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Exercise Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @return Map Exercise 
	 * @exception Exception Error
	 */
	public Map<String, String> createExercise(Connection connection, String site) throws Exception {
		return this.createExercise(connection, site, null);
	}
	
	/**
	 * Exercise Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @param center User Center
	 * @return Map Exercise 
	 * @exception Exception Error
	 */
	public Map<String, String> createExercise(Connection connection, String site, String center) throws Exception {
		// Exercise titles keyed by exerciseid, with the same site and center filter.
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select exerciseid,exercisetitle ");
		knsql.append("from texercise ");
		if(site != null && site.length() > 0) {
			knsql.append("where site = ?site ");
			knsql.setParameter("site", site);
			if(center != null && center.length() > 0 && !center.equals(site)) {
				knsql.append(" or site = ?center ");
				knsql.setParameter("center", center);
			}
		}
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("exerciseid");
			String value = rs.getString("exercisetitle");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Maps every gameid in tgame to its gametitle.
	 */
	public Map<String, String> createGameTitle(Connection connection, String fieldname) throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.clear();
		knsql.append("select gameid,gametitle ");
		knsql.append("from tgame ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("gameid");
			String value = rs.getString("gametitle");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Maps each gametype code in tgametype to its gamename.
	 */
	public Map<String, String> createGameType(Connection connection, String fieldname) throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.clear();
		knsql.append("select gametype,gamename ");
		knsql.append("from tgametype ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("gametype");
			String value = rs.getString("gamename");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Group Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @return Map Group 
	 * @exception Exception Error
	 */
	public Map<String, String> createGroup(Connection connection, String site) throws Exception {
		return this.createGroup(connection, site, null);
	}
	
	/**
	 * Group Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @param center User Center
	 * @return Map Group 
	 * @exception Exception Error
	 */
	public Map<String, String> createGroup(Connection connection, String site, String center) throws Exception {
		// Group descriptions keyed by group name, with the same site and center filter as the
		// other create methods.
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select groupname,description ");
		knsql.append("from tgroup ");
		if(site != null && site.length() > 0) {
			knsql.append("where site = ?site ");
			knsql.setParameter("site", site);
			if(center != null && center.length() > 0 && !center.equals(site)) {
				knsql.append(" or site = ?center ");
				knsql.setParameter("center", center);
			}
		}
		knsql.append("order by groupname ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("groupname");
			String value = rs.getString("description");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Hierarchy Creation
	 * @param connection SQL Connection
	 * @return Group Hierarchy 
	 * @exception Exception Error
	 */
	public THierarchy createHierarchy(Connection connection) throws Exception {
		// Reads every tgroup row into a TGroup through fetchResult, adds each one, and calls build
		// once after the last add. checkHierarchy and checkPosition then look groups up by name
		// with find. As built here, the result is never null.
		THierarchy result = new THierarchy();
		KnSQL sql = new KnSQL(this);
		sql.append("select * from tgroup ");
		ResultSet rs = sql.executeQuery(connection);
		while(rs.next()) {
			TGroup g = new TGroup();
			g.fetchResult(rs);
			result.add(g);
		}
		close(rs);
		result.build();
		return result;
	}
	
	/**
	 * Course Level Creation
	 * @param connection SQL Connection
	 * @param site User Site 
	 * @return Map Course Level
	 * @exception Exception Error
	 */
	public Map<String, String> createLevel(Connection connection, String site)
	throws Exception {
		// Levels from tlevel, kept sorted by levelid in the TreeMap.
		Map<String, String> result = new TreeMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select levelid,leveltitle ");
		knsql.append("from tlevel ");
		knsql.append("order by levelid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("levelid");
			String value = rs.getString("leveltitle");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Payment Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @return Map Payment
	 * @exception Exception Error
	 */
	public Map<String, String> createPaytype(Connection connection, String site) throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select paytype,paytypedesc ");
		knsql.append("from tpaytype ");
		knsql.append("order by paytype ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("paytype");
			String value = rs.getString("paytypedesc");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Role Creation
	 * @param connection SQL Connection
	 * @param site User Site 
	 * @return Map Role 
	 * @exception Exception Error
	 */
	public Map<String, String> createRole(Connection connection, String site)
	throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select roleid,rolename ");
		knsql.append("from trole ");
		knsql.append("order by roleid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("roleid");
			String value = rs.getString("rolename");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Room Creation
	 * @param connection SQL Connection
	 * @param site User Site 
	 * @return Map Room 
	 * @exception Exception Error
	 */
	public Map<String, String> createRoom(Connection connection, String site) throws Exception {
		// Keys join classid and roomid with a hyphen, so class P1 room 01 gives P1-01 and room ids
		// can repeat across classes. There is no null-key check: a null column becomes the text
		// null, as in null-01.
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select classid,roomid,roomname ");
		knsql.append("from troom ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("classid") + "-" + rs.getString("roomid");
			String value = rs.getString("roomname");
			result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * School Creation
	 * @param connection SQL Connection
	 * @param site User Site 
	 * @return Map School 
	 * @exception Exception Error
	 */
	public Map<String, String> createSchool(Connection connection, String site) throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select schoolid,schoolname ");
		knsql.append("from tschool ");
		knsql.append("order by schoolid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("schoolid");
			String value = rs.getString("schoolname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * School Creation by Group
	 * @param connection SQL Connection
	 * @param site Site Group 
	 * @return Map School 
	 * @exception Exception Error
	 */
	public Map<String, String> createSchoolByGroup(Connection connection, String site) throws Exception {
		// Lists the schools in one school group: the site argument is used as the schoolgroup
		// value, and the map holds schoolid to schoolname.
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select tschoolgrouper.schoolgroup,tschool.schoolid,tschool.schoolname ");
		knsql.append("from tschool,tschoolgrouper ");
		knsql.append("where tschoolgrouper.schoolgroup = ?schoolgroup ");
		knsql.append("and tschoolgrouper.schoolid = tschool.schoolid ");
		knsql.setParameter("schoolgroup", site);
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("schoolid");
			String value = rs.getString("schoolname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * School Creation by User
	 * @param connection SQL Connection
	 * @param userid User Id 
	 * @return Map School 
	 * @exception Exception Error
	 */
	public Map<String, String> createSchoolControlByUser(Connection connection, String userid) throws Exception {
		// Schools the user can reach: tschoolctrl gives the user's school groups, and
		// tschoolgrouper gives their member schools. A school found through several groups appears
		// once, because its id is the key.
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select tschoolgrouper.schoolgroup,tschool.schoolid,tschool.schoolname ");
		knsql.append("from tschool,tschoolgrouper,tschoolctrl ");
		knsql.append("where tschoolctrl.userid = ?userid ");
		knsql.append("and tschoolctrl.schoolgroup = tschoolgrouper.schoolgroup ");
		knsql.append("and tschoolgrouper.schoolid = tschool.schoolid ");
		knsql.setParameter("userid", userid);
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("schoolid");
			String value = rs.getString("schoolname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	public Map<String, String> createSchoolGroup(Connection connection, String site) throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select schoolgroup,schoolgroupname ");
		knsql.append("from tschoolgroup ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("schoolgroup");
			String value = rs.getString("schoolgroupname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * School groups assigned to the user through tschoolctrl, keyed by group id.
	 */
	public Map<String, String> createSchoolGroupByUser(Connection connection, String userid) throws Exception {
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select tschoolgroup.schoolgroup,tschoolgroup.schoolgroupname ");
		knsql.append("from tschoolgroup,tschoolctrl ");
		knsql.append("where tschoolctrl.userid = ?userid ");
		knsql.append("and tschoolctrl.schoolgroup = tschoolgroup.schoolgroup ");
		knsql.setParameter("userid", userid);
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("schoolgroup");
			String value = rs.getString("schoolgroupname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Same join as createSchoolControlByUser, but kept per group, with each schoolgroup's map
	 * created on its first row. Example: rows (G1,S1), (G1,S2), (G2,S1) give G1 to {S1,S2} and G2
	 * to {S1}.
	 */
	public Map<String, Map<String, String>>	createSchoolGroupControlByUser(Connection connection, String userid) throws Exception {
		Map<String, Map<String, String>> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select tschoolgrouper.schoolgroup,tschool.schoolid,tschool.schoolname ");
		knsql.append("from tschool,tschoolgrouper,tschoolctrl ");
		knsql.append("where tschoolctrl.userid = ?userid ");
		knsql.append("and tschoolctrl.schoolgroup = tschoolgrouper.schoolgroup ");
		knsql.append("and tschoolgrouper.schoolid = tschool.schoolid ");
		knsql.setParameter("userid", userid);
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String group = rs.getString("schoolgroup");
			Map<String, String> scmap = result.get(group);
			if(scmap == null) {
				scmap = new HashMap();
				result.put(group, scmap);
			}
			String key = rs.getString("schoolid");
			String value = rs.getString("schoolname");
			if (key != null)
				scmap.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Subject Creation
	 * @param connection SQL Connection
	 * @param site User Site
	 * @return Map Subject
	 * @exception Exception Error
	 */
	public Map<String, String> createSubject(Connection connection, String site) throws Exception {
		// Subject names keyed by subjectid.
		Map<String, String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select subjectid,subjectname ");
		knsql.append("from tsubject ");
		knsql.append("order by subjectid ");
		ResultSet rs = knsql.executeQuery(connection);
		while (rs.next()) {
			String key = rs.getString("subjectid");
			String value = rs.getString("subjectname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Returns the weights cache, loading tweight on first use. Each row becomes a TWeight through
	 * fetchResult, keyed by its weightlevel in a TreeMap, so the bands iterate in ascending level
	 * order. A later row with the same level replaces an earlier one.
	 */
	public Map<Integer, TWeight> createWeight(Connection connection) throws Exception {
		// An empty cache is reloaded, so a tweight table with no rows is queried again on every
		// call.
		if(weights == null || weights.isEmpty()) {
			if(connection != null) {
				weights = new TreeMap();
				KnSQL sql = new KnSQL(this);
				sql.append("select * from tweight ");
				ResultSet rs = sql.executeQuery(connection);
				while(rs.next()) {
					TWeight w = new TWeight();
					w.fetchResult(rs);
					weights.put(new Integer(w.weightlevel), w);
				}
				close(rs);
				return weights;
			}
		}else
			return weights;
		// Reached only when nothing is cached and no connection was given.
		return null;
	}
	
	/**
	 * Deletes the live tgaming rows for site, game and user and returns the count. Null arguments
	 * give 0 without a query.
	 */
	public int deleteGaming(TGaming game, Connection connection) throws Exception {
		if(game != null && connection != null) {
			KnSQL sql = new KnSQL(this); 
			sql.append("delete from tgaming ");
			sql.append("where site = ?site ");
			sql.append("and gameid = ?gameid ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", game.site);
			sql.setParameter("gameid", game.gameid);
			sql.setParameter("userid", game.userid);
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * Delete Tested records by Test
	 * @param test Test data
	 * @param connection SQL Connection
	 * @return Integer rows
	 * @exception Exception Error
	 */
	public int deleteTested(TTesting test, Connection connection) throws Exception {
		// Removes the answer rows of one test from ttested. It filters on test.courseid directly,
		// whereas moveTestedToHistory uses registerid when set, so the two select the same rows
		// only when registerid is blank or equals courseid.
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this); 
			sql.append("delete from ttested ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			return sql.executeUpdate(connection);
		}
		return 0;
	}

	/**
	 * Delete Testing records by Test
	 * @param test Test data
	 * @param connection SQL Connection
	 * @return Integer rows
	 * @exception Exception Error
	 */
	public int deleteTesting(TTesting test, Connection connection) throws Exception {
		// Removes the live ttesting rows for the key, also by test.courseid alone.
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this); 
			sql.append("delete from ttesting ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * Get Course Owners
	 * @param test Test data
	 * @param connection SQL Connection
	 * @return Owner List (UserId1,UserId2,....)
	 * @exception Exception Error
	 */
	public String getCourseOwners(TTesting test, Connection connection) throws Exception {
		// Builds a comma-separated list of user ids that are staff with ownered 1 in a course
		// context with coursestatus A. Ids repeated across periods appear once, in first-seen
		// order, so rows a, b, a give a,b. No rows give an empty string; null arguments give null.
		if(test != null && connection != null) {
			Map<String,String> umap = new HashMap();
			boolean found = false;
			StringBuffer result = new StringBuffer();
			KnSQL sql = new KnSQL(this);
			sql.append("select tcoursestaff.userid ");
			sql.append("from tcoursestaff,tcoursecontext ");
			sql.append("where tcoursestaff.site = tcoursecontext.site ");
			sql.append("and tcoursestaff.courseid = tcoursecontext.courseid ");
			sql.append("and tcoursestaff.periodid = tcoursecontext.periodid ");
			sql.append("and tcoursestaff.site = ?site ");
			sql.append("and tcoursestaff.courseid = ?courseid ");
			sql.append("and tcoursestaff.ownered = '1' ");
			sql.append("and tcoursecontext.coursestatus = 'A' ");
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			ResultSet rs = sql.executeQuery(connection);
			while(rs.next()) {
				String userid = rs.getString("userid");
				if(userid != null) {
					// umap remembers the ids already written, and found decides whether a comma
					// goes before the next id.
					if(umap.get(userid) == null) {
						if(found)
							result.append(",");
						result.append(userid);
						found = true;
					}
					umap.put(userid, userid);
				}
			}
			umap.clear();
			umap = null;
			close(rs);
			return result.toString();
		}
		return null;
	}
	
	/**
	 * Get Current User Mail
	 * @param test Test data
	 * @param connection SQL Connection
	 * @return Unread mails and pending assignments
	 * @throws Exception Error
	 */
	public TUserMail getCurrentMail(TTesting test, Connection connection) throws Exception {
		// Counts unread mails, where both readdate and readtime are null, and open assignments for
		// a user. Null arguments return a TUserMail with its default counts.
		TUserMail result = new TUserMail();
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this);
			sql.append("select count(*) as counter ");
			sql.append("from tmailset ");
			sql.append("where site = ?site ");
			sql.append("and touserid = ?userid ");
			sql.append("and readdate is null and readtime is null ");
			sql.setParameter("site", test.site);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			if (rs.next())
				result.mails = rs.getInt("counter");
			close(rs);
			// Usertype T, in any case, counts assignments the user gave out that have a reply but
			// no approval. Any other type counts assignments given to the user that have no reply
			// yet.
			if("T".equalsIgnoreCase(test.usertype)) {
				sql.clear();
				sql.append("select count(*) as counter ");
				sql.append("from tassignset ");
				sql.append("where site = ?site ");
				sql.append("and assigner = ?userid ");
				sql.append("and approvedate is null and approvetime is null ");
				sql.append("and replydate is not null and replytime is not null ");
				sql.setParameter("site", test.site);
				sql.setParameter("userid", test.userid);
				rs = sql.executeQuery(connection);
				if (rs.next())
					result.assignments = rs.getInt("counter");
			}else {
				sql.clear();
				sql.append("select count(*) as counter ");
				sql.append("from tassignset ");
				sql.append("where site = ?site ");
				sql.append("and userid = ?userid ");
				sql.append("and replydate is null and replytime is null ");
				sql.setParameter("site", test.site);
				sql.setParameter("userid", test.userid);
				rs = sql.executeQuery(connection);
				if (rs.next())
					result.assignments = rs.getInt("counter");
			}
			close(rs);
		}
		return result;
	}
	
	/**
	 * Counts the tlessoncontent rows that reference the attachment name; a null connection or name
	 * gives 0.
	 */
	public int getLessonFiles(Connection connection, String attachfile) throws Exception {
		if(connection == null)
			return 0;
		if(attachfile == null)
			return 0;
		int result = 0;
		KnSQL sql = new KnSQL(this);
		sql.append("select count(*) as counter from tlessoncontent ");
		sql.append("where attachfile = ?attachfile ");
		sql.setParameter("attachfile", attachfile);
		ResultSet rs = sql.executeQuery(connection);
		if(rs.next()) 
			result = rs.getInt("counter");
		close(rs);
		return result;
	}
	
	/**
	 * One-entry map for the school, or an empty map when no row matches or its id is null.
	 */
	public Map<String,String> getSchool(Connection connection, String schoolid) throws Exception {
		Map<String,String> result = new HashMap();
		KnSQL knsql = new KnSQL(this);
		knsql.append("select schoolid,schoolname ");
		knsql.append("from tschool ");
		knsql.append("where schoolid = ?schoolid ");
		knsql.setParameter("schoolid", schoolid);
		ResultSet rs = knsql.executeQuery(connection);
		if (rs.next()) {
			String key = rs.getString("schoolid");
			String value = rs.getString("schoolname");
			if (key != null)
				result.put(key, (value == null ? "" : value));
		}
		close(rs);
		return result;
	}
	
	/**
	 * Returns every tschool column under its lower-cased name, with nulls as empty strings, then
	 * adds names from the province, amphur and district tables. Each lookup runs only when the
	 * level above has a code, and a looked-up column overwrites a school column of the same name.
	 */
	public Map<String,String> getSchoolInfo(Connection connection, String schoolid) throws Exception {
		Map<String,String> result = new HashMap();
		KnSQL sql = new KnSQL(this);
		sql.append("select * ");
		sql.append("from tschool ");
		sql.append("where schoolid = ?schoolid ");
		sql.setParameter("schoolid", schoolid);
		ResultSet rs = sql.executeQuery(connection);
		if (rs.next()) {
			ResultSetMetaData met = rs.getMetaData();
			int isz = met.getColumnCount();
			for(int i = 1; i <= isz; i++) {
				String colname = met.getColumnName(i);
				String colvalue = rs.getString(colname);
				result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
			}
		}
		close(rs);
		// The codes are read back from the map, so they are the school's own province, amphur and
		// district values. The province lookup adds zoneid and provincetname.
		String province = result.get("province");
		if(province != null && province.trim().length() > 0) {
			sql.clear();
			sql.append("select zoneid,provincetname from tprovince ");
			sql.append("where provincecode = ?province ");
			sql.setParameter("province", province);
			rs = sql.executeQuery(connection);
			if (rs.next()) {
				ResultSetMetaData met = rs.getMetaData();
				int isz = met.getColumnCount();
				for(int i = 1; i <= isz; i++) {
					String colname = met.getColumnName(i);
					String colvalue = rs.getString(colname);
					result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
				}
			}
			close(rs);
			// The amphur code is matched within its province, and the district code within both,
			// so all the enclosing codes are bound each time.
			String amphur = result.get("amphur");
			if(amphur != null && amphur.trim().length() > 0) {
				sql.clear();
				sql.append("select amphurname from tamphur ");
				sql.append("where provincecode = ?province ");
				sql.append("and amphurcode = ?amphur ");
				sql.setParameter("province", province);
				sql.setParameter("amphur", amphur);
				rs = sql.executeQuery(connection);
				if (rs.next()) {
					ResultSetMetaData met = rs.getMetaData();
					int isz = met.getColumnCount();
					for(int i = 1; i <= isz; i++) {
						String colname = met.getColumnName(i);
						String colvalue = rs.getString(colname);
						result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
					}
				}
				close(rs);
				String district = result.get("district");
				if(district != null && district.trim().length() > 0) {
					sql.clear();
					sql.append("select districtname from tdistrict ");
					sql.append("where provincecode = ?province ");
					sql.append("and amphurcode = ?amphur ");
					sql.append("and districtcode = ?district ");
					sql.setParameter("province", province);
					sql.setParameter("amphur", amphur);
					sql.setParameter("district", district);
					rs = sql.executeQuery(connection);
					if (rs.next()) {
						ResultSetMetaData met = rs.getMetaData();
						int isz = met.getColumnCount();
						for(int i = 1; i <= isz; i++) {
							String colname = met.getColumnName(i);
							String colvalue = rs.getString(colname);
							result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
						}
					}
					close(rs);
				}
			}
		}
		return result;
	}
	
	public int getScores(TTesting test, Connection connection) throws Exception {
		return this.getScores(test, connection, "C");
	}
	
	/**
	 * Sets test.markunits to the number of correct rows of the given questoption, C by default,
	 * and test.testunits to the number of distinct questions of that option. The return value
	 * starts at markunits and adds one for each Q question whose net mark is positive.
	 */
	public int getScores(TTesting test, Connection connection, String questoption) throws Exception {
		int result = 0;
		if(test != null && connection != null) {
			// Cleared first, so counts from an earlier call on the same TTesting object do not
			// carry over.
			test.testunits = 0;
			test.markunits = 0;
			if(questoption == null || questoption.trim().length() <= 0)
				questoption = "C";
			KnSQL sql = new KnSQL(this);
			sql.append("select count(*) as maxmarks from ttested ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.append("and questoption = ?questoption ");
			sql.append("and corrected = '1' ");
			sql.setParameter("questoption", questoption);
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next()) {
				result = rs.getInt("maxmarks");
				test.markunits = result;
			}
			close(rs);
			sql.clear();
			// Counts distinct questid over all rows of the option, correct or not, which gives the
			// number of questions answered.
			sql.append("select count(distinct questid) as maxunits from ttested ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.append("and questoption = ?questoption ");
			sql.setParameter("questoption", questoption);
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			rs = sql.executeQuery(connection);
			if(rs.next()) {
				test.testunits = rs.getInt("maxunits");
			}
			close(rs);
			// a question scores when its correct answers outnumber its wrong ones
			Map<String,Integer> map = new HashMap();
			// Every group row of (questid, corrected) adds its marks count when corrected is "1"
			// and subtracts it otherwise, including null. For example, rows "1","1","1","0" give
			// +2, and rows "1","0" give 0.
			sql.clear();
			sql.append("select count(*) as marks,questid,corrected from ttested ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.append("and questoption = 'Q' ");
			sql.append("group by questid,corrected ");
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			rs = sql.executeQuery(connection);
			while(rs.next()) {
				String questid = rs.getString("questid");
				String corrected = rs.getString("corrected");
				if(questid != null) {
					Integer mark = new Integer(rs.getInt("marks"));
					if(!"1".equals(corrected))
						mark = new Integer(-rs.getInt("marks"));
					Integer score = map.get(questid);
					if(score == null)
						score = new Integer(0);
					map.put(questid, new Integer(score.intValue() + mark.intValue()));
				}
			}
			close(rs);
			// Example: questoption C with 4 correct rows, and Q questions q1 at +2 and q2 at 0,
			// returns 4 + 1 = 5 with markunits 4. The Q query does not use questoption, so with
			// questoption Q the correct Q rows count in both parts.
			for(Integer i : map.values()) {
				if(i != null && i.intValue() > 0)
					result++;
			}
			map.clear();
			map = null;
		}
		return result;
	}
	
	/**
	 * Returns the colvalue of the first REGISTER/SITE entry for the site in tsiteconfig, or null
	 * when there is none.
	 */
	public String getSiteConfig(Connection connection, String site) throws Exception {
		String result = null;
		KnSQL sql = new KnSQL(this);
		sql.append("select * ");
		sql.append("from tsiteconfig ");
		sql.append("where site = ?site ");
		sql.append("and category = 'REGISTER' ");
		sql.append("and colname = 'SITE' ");
		sql.setParameter("site", site);
		ResultSet rs = sql.executeQuery(connection);
		if(rs.next()) {
			result = rs.getString("colvalue");
		}
		close(rs);
		return result;
	}
	
	/**
	 * Gathers a student profile into one map: tname and ename as name plus surname joined by a
	 * space, userbranch, all tuserinfo and tstudent columns, then school, area, class and room
	 * names. Missing text becomes an empty string, so a user with neither name part gets a single
	 * space. A null userid or connection returns an empty map.
	 */
	public Map getStudentInfo(String userid, String site, Connection connection) throws Exception {
		Map result = new HashMap();
		if(userid != null && connection != null) {
			KnSQL sql = new KnSQL(this);
			sql.append("select userbranch,usertname,usertsurname,userename,useresurname from tuser ");
			sql.append("where site = ?site ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", site);
			sql.setParameter("userid", userid);
			ResultSet rs = sql.executeQuery(connection);
			if (rs.next()) {
				String userbranch = rs.getString("userbranch");
				String username = rs.getString("usertname");
				String usersurname = rs.getString("usertsurname");
				// The buffer is emptied with setLength(0) between the two name forms, so ename
				// does not start with the text of tname.
				StringBuffer buf = new StringBuffer();
				buf.append(username == null ? "" : username);
				buf.append(" ");
				buf.append(usersurname == null ? "" : usersurname);
				result.put("tname", buf.toString());
				username = rs.getString("userename");
				usersurname = rs.getString("useresurname");
				buf.setLength(0);
				buf.append(username == null ? "" : username);
				buf.append(" ");
				buf.append(usersurname == null ? "" : usersurname);
				result.put("ename", buf.toString());
				result.put("userbranch", (userbranch == null ? "" : userbranch));
			}
			close(rs);
			sql.clear();
			sql.append("select cardid,gender from tuserinfo ");
			sql.append("where site = ?site ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", site);
			sql.setParameter("userid", userid);
			rs = sql.executeQuery(connection);
			if(rs.next()) {
				ResultSetMetaData met = rs.getMetaData();
				int isz = met.getColumnCount();
				for(int i = 1; i <= isz; i++) {
					String colname = met.getColumnName(i);
					String colvalue = rs.getString(colname);
					result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
				}
			}
			close(rs);
			sql.clear();
			sql.append("select studentid,schoolid,schoolname,classid,roomid from tstudent ");
			sql.append("where site = ?site ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", site);
			sql.setParameter("userid", userid);
			rs = sql.executeQuery(connection);
			if(rs.next()) {
				ResultSetMetaData met = rs.getMetaData();
				int isz = met.getColumnCount();
				for(int i = 1; i <= isz; i++) {
					String colname = met.getColumnName(i);
					String colvalue = rs.getString(colname);
					result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
				}
			}
			close(rs);
			// The school and class lookups use the ids just read from tstudent, so a student
			// without a tstudent row gets neither.
			String schoolid = (String)result.get("schoolid");
			if(schoolid != null && schoolid.trim().length() > 0) {
				String province = null;
				sql.clear();
				// This query also returns schoolname, which replaces any schoolname already taken
				// from tstudent.
				sql.append("select schoolname,schoolbranch,areaid,district,amphur,province,country from tschool ");
				sql.append("where schoolid = ?schoolid ");
				sql.setParameter("schoolid", schoolid);
				rs = sql.executeQuery(connection);
				if(rs.next()) {
					// province is taken straight from the tschool row, while amphur and district
					// are read back from the map, where the tschool values were just stored.
					province = rs.getString("province");
					ResultSetMetaData met = rs.getMetaData();
					int isz = met.getColumnCount();
					for(int i = 1; i <= isz; i++) {
						String colname = met.getColumnName(i);
						String colvalue = rs.getString(colname);
						result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
					}
				}
				close(rs);
				if(province != null && province.trim().length() > 0) {
					sql.clear();
					sql.append("select zoneid,provincetname from tprovince ");
					sql.append("where provincecode = ?province ");
					sql.setParameter("province", province);
					rs = sql.executeQuery(connection);
					if(rs.next()) {
						ResultSetMetaData met = rs.getMetaData();
						int isz = met.getColumnCount();
						for(int i = 1; i <= isz; i++) {
							String colname = met.getColumnName(i);
							String colvalue = rs.getString(colname);
							result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
						}
					}
					close(rs);
					String amphur = (String)result.get("amphur");
					if(amphur != null && amphur.trim().length() > 0) {
						sql.clear();
						sql.append("select amphurname from tamphur ");
						sql.append("where provincecode = ?province ");
						sql.append("and amphurcode = ?amphur ");
						sql.setParameter("province", province);
						sql.setParameter("amphur", amphur);
						rs = sql.executeQuery(connection);
						if(rs.next()) {
							ResultSetMetaData met = rs.getMetaData();
							int isz = met.getColumnCount();
							for(int i = 1; i <= isz; i++) {
								String colname = met.getColumnName(i);
								String colvalue = rs.getString(colname);
								result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
							}
						}
						close(rs);
						String district = (String)result.get("district");
						if(district != null && district.trim().length() > 0) {
							sql.clear();
							sql.append("select districtname from tdistrict ");
							sql.append("where provincecode = ?province ");
							sql.append("and amphurcode = ?amphur ");
							sql.append("and districtcode = ?district ");
							sql.setParameter("province", province);
							sql.setParameter("amphur", amphur);
							sql.setParameter("district", district);
							rs = sql.executeQuery(connection);
							if(rs.next()) {
								ResultSetMetaData met = rs.getMetaData();
								int isz = met.getColumnCount();
								for(int i = 1; i <= isz; i++) {
									String colname = met.getColumnName(i);
									String colvalue = rs.getString(colname);
									result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
								}
							}
							close(rs);
						}
					}
				}
			}
			// The class name comes from tclass, then the room name from troom for that class and
			// room.
			String classid = (String)result.get("classid");
			if(classid != null && classid.trim().length() > 0) {
				sql.clear();
				sql.append("select classname from tclass ");
				sql.append("where classid = ?classid ");
				sql.setParameter("classid", classid);
				rs = sql.executeQuery(connection);
				if(rs.next()) {
					ResultSetMetaData met = rs.getMetaData();
					int isz = met.getColumnCount();
					for(int i = 1; i <= isz; i++) {
						String colname = met.getColumnName(i);
						String colvalue = rs.getString(colname);
						result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
					}
				}
				close(rs);
				String roomid = (String)result.get("roomid");
				if(roomid != null && roomid.trim().length() > 0) {
					sql.clear();
					sql.append("select roomname from troom ");
					sql.append("where classid = ?classid ");
					sql.append("and roomid = ?roomid ");
					sql.setParameter("classid", classid);
					sql.setParameter("roomid", roomid);
					rs = sql.executeQuery(connection);
					if(rs.next()) {
						ResultSetMetaData met = rs.getMetaData();
						int isz = met.getColumnCount();
						for(int i = 1; i <= isz; i++) {
							String colname = met.getColumnName(i);
							String colvalue = rs.getString(colname);
							result.put(colname.toLowerCase(), (colvalue == null ? "" : colvalue));
						}
					}
					close(rs);
				}
			}
		}
		return result;
	}
	
	/**
	 * Get User Name
	 * @param userid User
	 * @param site Site
	 * @param connection SQL Connection
	 * @return User Name
	 */
	public String getUserName(String userid, String site, Connection connection)
	throws Exception {
		// Appends usertname, a space and usertsurname for each matching tuser row. One row gives
		// First Last, no row gives an empty string, and a null userid or connection gives null.
		if (userid != null && connection != null) {
			StringBuffer result = new StringBuffer();
			KnSQL sql = new KnSQL(this);
			sql.append("select usertname,usertsurname from tuser ");
			sql.append("where site = ?site ");
			sql.append("and userid = ?userid ");
			sql.setParameter("site", site);
			sql.setParameter("userid", userid);
			ResultSet rs = sql.executeQuery(connection);
			while (rs.next()) {
				String username = rs.getString("usertname");
				String usersurname = rs.getString("usertsurname");
				result.append(username == null ? "" : username);
				result.append(" ");
				result.append(usersurname == null ? "" : usersurname);
			}
			close(rs);
			return result.toString();
		}
		return null;
	}
	
	/**
	 * Insert History Gamimg
	 * @param game Game Data
	 * @param connection SQL Connection
	 * @return Integer
	 * @exception Exception Error
	 */
	public int insertGamingToHistory(TGaming game, Connection connection) throws Exception {
		// Writes a new tgaminghistory row from the values in game, not from tgaming. hisseqno is
		// one more than the largest stored for the site, game and user.
		if(game != null && connection != null) {
			long hisseqno = 0;
			KnSQL sql = new KnSQL(this);
			sql.append("select max(hisseqno) maxno from tgaminghistory ");
			sql.append("where site = ?site and gameid = ?gameid and userid = ?userid ");
			sql.setParameter("site", game.site);
			sql.setParameter("gameid", game.gameid);
			sql.setParameter("userid", game.userid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next())
				hisseqno = rs.getLong("maxno");
			close(rs);
			// getLong returns 0 when max() is SQL NULL, so the first entry for a game and user
			// gets hisseqno 1.
			hisseqno++;
			sql.clear();
			sql.append("insert into tgaminghistory(hisid,hisno,hisseqno,hisflag,");
			sql.append("site,gameid,userid,ownerid,assignerid,");
			sql.append("gamestatus,gametype,gamelevel,units,testunits,starttime,endtime");
			// The scored column and its value are added together only when game.scored is set, so
			// the column list and the value list stay the same length.
			if(game.scored != null)
				sql.append(",scored");
			sql.append(") ");
			// hisno and hisseqno go into the SQL text as literals, not as bound parameters.
			sql.append("values(?hisid," + game.hisno + "," + hisseqno + ",?hisflag,");
			sql.append("?site,?gameid,?userid,?ownerid,?assignerid,");
			sql.append("?gamestatus,?gametype,?gamelevel,?units,?testunits,?starttime,?endtime");
			if(game.scored != null) {
				sql.append(",?scored");
				sql.setParameter("scored", game.scored);
			}
			sql.append(")");
			sql.setParameter("hisid", game.hisid);
			sql.setParameter("hisflag", game.hisflag);
			sql.setParameter("site", game.site);
			sql.setParameter("gameid", game.gameid);
			sql.setParameter("userid", game.userid);
			sql.setParameter("ownerid", game.ownerid);
			sql.setParameter("assignerid", game.assignerid);
			sql.setParameter("gamestatus", game.gamestatus);
			sql.setParameter("gametype", game.gametype);
			sql.setParameter("gamelevel", game.gamelevel);
			sql.setParameter("units", game.units);
			sql.setParameter("testunits", game.testunits);
			// starttime and endtime get the same instant; updateGamingHistory later replaces
			// endtime by hisid.
			long current = System.currentTimeMillis();
			Timestamp timestamp = new Timestamp(current);
			sql.setParameter("starttime", timestamp);
			sql.setParameter("endtime", timestamp);
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * Starts a lesson history entry. hisseqno is counted per site, course or package, lesson and
	 * user. The row records the current time as Timestamp start and end, and as millisecond
	 * firsttime and lasttime, which updateLessonHistory moves forward.
	 */
	public int insertLessonHistory(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			long hisseqno = 0;
			KnSQL sql = new KnSQL(this);
			sql.append("select max(hisseqno) maxno from tlessonhistory ");
			sql.append("where site = ?site and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid and userid = ?userid ");
			sql.setParameter("site", test.site);
			// The registerid substitution appears in both the sequence query and the insert, so
			// the new number continues the series it is stored in.
			if(test.registerid != null && test.registerid.trim().length() > 0) 
				sql.setParameter("courseid", test.registerid);
			else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next())
				hisseqno = rs.getLong("maxno");
			close(rs);
			hisseqno++;
			sql.clear();
			sql.append("insert into tlessonhistory(hisid,hisno,hisseqno,hisflag,");
			sql.append("site,courseid,lessonid,chapterid,userid,assignerid,starttime,endtime,firsttime,lasttime,roomid,clsid) ");
			sql.append("values(?hisid," + test.hisno + "," + hisseqno + ",?hisflag,");
			sql.append("?site,?courseid,?lessonid,?chapterid,?userid,?assignerid,?starttime,?endtime,?firsttime,?lasttime,?roomid,?clsid)");
			sql.setParameter("hisid", test.hisid);
			sql.setParameter("hisflag", test.hisflag);
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0)
				sql.setParameter("courseid", test.registerid);	
			else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("chapterid", test.chapterid);
			sql.setParameter("userid", test.userid);
			sql.setParameter("assignerid", test.assignerid);
			long current = System.currentTimeMillis();
			Timestamp timestamp = new Timestamp(current);
			sql.setParameter("starttime", timestamp);
			sql.setParameter("endtime", timestamp);
			sql.setParameter("firsttime", current);
			sql.setParameter("lasttime", current);
			sql.setParameter("roomid", test.roomid);
			sql.setParameter("clsid", test.clsid);
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * True when the site's count of usertype S users plus the requested units exceeds the units
	 * value in tcomp. Example: 48 plus 3 against 50 is over, 47 plus 3 is not. With no tcomp row
	 * the quota is 0, so any positive total is over; a null connection gives false.
	 */
	public boolean isOverQuota(String site, int units, Connection connection) throws Exception {
		if(connection != null) {
			int quota = 0;
			int counter = 0;
			KnSQL sql = new KnSQL(this);
			sql.append("select count(*) as counter ");
			sql.append("from tuser ");
			sql.append("where site = ?site and usertype = 'S' ");
			sql.setParameter("site", site);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next()) {
				counter = rs.getInt("counter");
			}
			close(rs);
			sql.clear();
			sql.append("select units ");
			sql.append("from tcomp ");
			sql.append("where site = ?site ");
			sql.setParameter("site", site);
			rs = sql.executeQuery(connection);
			if(rs.next()) {
				quota = rs.getInt("units");
			}
			close(rs);
			if((counter + units) > quota)
				return true;
		}
		return false;
	}
	
	/**
	 * True only when the site's tcomp row has payflag 1. A blank site, a null connection or a
	 * missing row gives false.
	 */
	public boolean isPaymentable(Connection connection, String site) throws Exception {
		boolean result = false;
		if(site != null && site.trim().length() > 0 && connection != null) {
			KnSQL sql = new KnSQL(this); 
			sql.append("select payflag ");
			sql.append("from tcomp ");
			sql.append("where site = ?site ");
			sql.setParameter("site", site);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next()) {
				result = "1".equals(rs.getString("payflag")); 
			}
			close(rs);
		}
		return result;
	}
	
	/**
	 * Copies the live tgaming row into tgaminghistory in one insert-select. Stored values are kept
	 * except hisid, hisno, hisseqno, hisflag, testunits, an optional scored and an optional
	 * status, which come from game. Returns the number of rows copied, which is 0 when no tgaming
	 * row matches.
	 */
	public int moveGamingToHistory(TGaming game, Connection connection) throws Exception {
		if(game != null && connection != null) {
			long hisseqno = 0;
			KnSQL sql = new KnSQL(this);
			sql.append("select max(hisseqno) maxno from tgaminghistory ");
			sql.append("where site = ?site and gameid = ?gameid and userid = ?userid ");
			sql.setParameter("site", game.site);
			sql.setParameter("gameid", game.gameid);
			sql.setParameter("userid", game.userid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next())
				hisseqno = rs.getLong("maxno");
			close(rs);
			hisseqno++;
			sql.clear();
			sql.append("insert into tgaminghistory(hisid,hisno,hisseqno,hisflag,");
			sql.append("site,gameid,userid,ownerid,assignerid,");
			sql.append("gamestatus,");
			sql.append("gametype,gamelevel,units,testunits,starttime,endtime");
			if(game.scored != null)
				sql.append(",scored");
			sql.append(",classid,subjectid,courseid,roomid,clsid) ");
			sql.append("select ?hisid," + game.hisno + "," + hisseqno + ",?hisflag,");
			sql.append(	"site,gameid,userid,ownerid,assignerid,");
			// a given status replaces the stored one
			if(game.gamestatus != null && game.gamestatus.trim().length() > 0) {
				sql.append("?gamestatus,");
				sql.setParameter("gamestatus", game.gamestatus);
			}else
				sql.append("gamestatus,");
			// testunits and scored are written as literal text from game, and scored is listed
			// only when set, keeping the insert and select column lists aligned.
			sql.append("gametype,gamelevel,units," + game.testunits + ",starttime,endtime");
			if(game.scored != null)
				sql.append("," + game.scored);
			sql.append(",classid,subjectid,courseid,roomid,clsid ");
			sql.append("from tgaming ");
			sql.append("where site = ?site ");
			sql.append("and gameid = ?gameid ");
			sql.append("and userid = ?userid ");
			sql.setParameter("hisid", game.hisid);
			sql.setParameter("hisflag", game.hisflag);
			sql.setParameter("site", game.site);
			sql.setParameter("gameid", game.gameid);
			sql.setParameter("userid", game.userid);
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * First bumps question hit counts from the current answers, then copies every ttested row of
	 * the test into ttestedhistory under the given hisid and hisno. The ttested rows stay in
	 * place; deleteTested is the method here that removes them.
	 */
	public int moveTestedToHistory(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			// updateHitQuest filters on test.courseid, while the copy below uses registerid when
			// it is set.
			this.updateHitQuest(test, connection);
			KnSQL sql = new KnSQL(this);
			sql.append("insert into ttestedhistory(hisid,hisno,hisflag,");
			sql.append("site,courseid,lessonid,topicid,userid,");
			sql.append("questid,choiceid,matchid,seqno,marks,corrected,questoption,answering,descriptions,comments,testno) ");
			sql.append("select ?hisid," + test.hisno + ",?hisflag,");
			sql.append("site,courseid,lessonid,topicid,userid,");
			sql.append("questid,choiceid,matchid,seqno,marks,corrected,questoption,answering,descriptions,comments,testno ");
			sql.append("from ttested ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.setParameter("hisid", test.hisid);
			sql.setParameter("hisflag", test.hisflag);
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) 
				sql.setParameter("courseid", test.registerid);
			else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("topicid", test.topicid);
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * Passes a null testtype, which skips updateHitCount.
	 */
	public int moveTestingToHistory(TTesting test, Connection connection) throws Exception {
		return this.moveTestingToHistory(test, connection, null);
	}
	
	/**
	 * Move testing to History
	 * @param test Test data
	 * @param connection SQL Connection
	 * @return Integer total rows
	 * @exception Exception Error
	 */
	public int moveTestingToHistory(TTesting test, Connection connection, String testtype) throws Exception {
		// Bumps the exam or exercise hit count when testtype is given, then copies the live
		// ttesting row into ttestinghistory in one insert-select.
		if(test != null && connection != null) {
			if(testtype != null)
				this.updateHitCount(test, connection, testtype);
			long hisseqno = 0;
			KnSQL sql = new KnSQL(this);
			// The sequence number is counted per site, course or package, topic and user, without
			// lessonid, although the copied row is selected by lessonid as well.
			sql.append("select max(hisseqno) maxno from ttestinghistory ");
			sql.append("where site = ?site and courseid = ?courseid ");
			sql.append("and topicid = ?topicid and userid = ?userid ");
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) 
				sql.setParameter("courseid", test.registerid);
			else	
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("userid", test.userid);
			ResultSet rs = sql.executeQuery(connection);
			if(rs.next())
				hisseqno = rs.getLong("maxno");
			close(rs);
			hisseqno++;
			sql.clear();
			sql.append("insert into ttestinghistory(hisid,hisno,hisseqno,hisflag,testunits,");
			sql.append("site,courseid,lessonid,topicid,userid,");
			sql.append("assignerid,ownerid,");
			sql.append("teststatus,");
			sql.append("testtype,testlevel,testoption,timeoption,assessed,pretested,units,totalscored,roomid,clsid,starttime,endtime,testno");
			if(test.scored != null)
				sql.append(",scored");
			sql.append(") ");
			// test.hisno, hisseqno and test.testunits go in as literal text, as does test.scored
			// when set; the other values come from the ttesting row.
			sql.append("select ?hisid," + test.hisno + "," + hisseqno + ",?hisflag," + test.testunits + ",");
			sql.append(	"site,courseid,lessonid,topicid,userid,");
			sql.append("assignerid,ownerid,");
			// a given status replaces the stored one
			if(test.teststatus != null && test.teststatus.trim().length() > 0) {
				sql.append("?teststatus,");
				sql.setParameter("teststatus", test.teststatus);
			}else
				sql.append("teststatus,");
			sql.append("testtype,testlevel,testoption,timeoption,assessed,pretested,units,totalscored,roomid,clsid,starttime,endtime,testno");
			if(test.scored != null)
				sql.append("," + test.scored);
			sql.append(" ");
			sql.append("from ttesting ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and lessonid = ?lessonid ");
			sql.append("and topicid = ?topicid ");
			sql.append("and userid = ?userid ");
			sql.setParameter("hisid", test.hisid);
			sql.setParameter("hisflag", test.hisflag);
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) 
				sql.setParameter("courseid", test.registerid);
			else	
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("topicid", test.topicid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("userid", test.userid);
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * Sorts datalist in place by the joined string values of the given keys, comparing with
	 * String.compareTo and negating the result when reverse is set. Null elements sort first, or
	 * last when reversed.
	 */
	public void sort(List<DataContent> datalist, final boolean reverse, final String... keys) {
		if(datalist != null && keys != null) {
			Collections.sort(datalist,new Comparator<DataContent>() {
				@Override
				public int compare(DataContent bean1, DataContent bean2) {
					if(bean1 == null && bean2 == null)
						return 0;
					if(bean1 != null && bean2 == null) 
						return reverse ? -1 : 1;
					if(bean1 == null && bean2 != null)
						return reverse ? 1 : -1;
					
					if(keys != null) {
						StringBuilder key1 = null;
						StringBuilder key2 = null;
						// Values are joined without a separator, so two keys with values 1 and 23
						// compare equal to values 12 and 3, since both give 123. Null keys are
						// skipped, and when every key is null the elements compare equal.
						for(String k : keys) {
							if(k != null) {
								if(key1 == null)
									key1 = new StringBuilder();
								if(key2 == null)
									key2 = new StringBuilder();
								key1.append(bean1.getString(k));
								key2.append(bean2.getString(k));
							}
						}
						if(key1 != null && key2 != null) {
							int result = key1.toString().compareTo(key2.toString());
							return (reverse ? -result : result);
						}
					}
					return 0;
				}
				@Override
				public boolean equals(Object bean) {
					return true;
				}
			});			
		}
	}
	
	/**
	 * Update First in Session
	 * @param test Test data
	 * @param connection SQL Connection
	 * @return Integer rows
	 * @exception Exception Error
	 */
	public int updateFirstIn(TTesting test, Connection connection) throws Exception {
		// Marks a session start on registrations with status A. The first update fills firstdate,
		// lastdate, firsttime and lasttime, but only on a row whose firstdate is still null.
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this);
			sql.append("update tregister set firstdate = ?firstdate, lastdate = ?lastdate, firsttime = ?firsttime, lasttime = ?lasttime ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and userid = ?userid ");
			sql.append("and registerstatus = 'A' ");
			sql.append("and firstdate is null ");
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) 
				sql.setParameter("courseid", test.registerid);
			else	
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			sql.setParameter("firstdate", timestamp);
			sql.setParameter("lastdate", timestamp);
			sql.setParameter("firsttime", System.currentTimeMillis());
			sql.setParameter("lasttime", System.currentTimeMillis());
			int rows = sql.executeUpdate(connection);
			// When firstdate was already set, the second update keeps it and resets lastdate,
			// firsttime and lasttime. firsttime thus marks the start of the current session, from
			// which updateLastOut computes usage. Each currentTimeMillis call is separate, so
			// firsttime and lasttime can differ slightly.
			if(rows <= 0) {
				sql.clear();
				sql.append("update tregister set lastdate = ?lastdate, firsttime = ?firsttime, lasttime = ?lasttime ");
				sql.append("where site = ?site ");
				sql.append("and courseid = ?courseid ");
				sql.append("and userid = ?userid ");
				sql.append("and registerstatus = 'A' ");
				sql.setParameter("site", test.site);
				if(test.registerid != null && test.registerid.trim().length() > 0) 
					sql.setParameter("courseid", test.registerid);
				else
					sql.setParameter("courseid", test.courseid);
				sql.setParameter("userid", test.userid);
				sql.setParameter("lastdate", new Timestamp(System.currentTimeMillis()));
				sql.setParameter("firsttime", System.currentTimeMillis());
				sql.setParameter("lasttime", System.currentTimeMillis());
				rows = sql.executeUpdate(connection);
			}
			return rows;
		}
		return 0;
	}
	
	/**
	 * Update History Gaming
	 * @param game Game Data
	 * @param connection SQL Connection
	 * @return Integer rows
	 */
	public int updateGamingHistory(TGaming game, Connection connection) throws Exception {
		// Stamps the current time as endtime on the tgaminghistory row with game.hisid.
		if(game != null && connection != null) {
			KnSQL sql = new KnSQL(this);
			sql.append("update tgaminghistory set endtime = ?endtime ");
			sql.append("where hisid = ?hisid"); 
			sql.setParameter("hisid", game.hisid);
			sql.setParameter("endtime", new Timestamp(System.currentTimeMillis()));
			return sql.executeUpdate(connection);
		}
		return 0;
	}

	/**
	 * Adds one to the hitcount of the exam (type E) or exercise (type X) whose id is the test's
	 * topic, joined through the live ttesting row of that type. Any other testtype leaves the
	 * tables untouched.
	 */
	public void updateHitCount(TTesting test, Connection connection, String testtype) throws Exception {
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this);
			if("E".equals(testtype)) {
				sql.append("update texam,ttesting ");
				sql.append("set texam.hitcount = texam.hitcount + 1 ");
				sql.append("where texam.examid = ttesting.topicid ");
				sql.append("and texam.courseid = ttesting.courseid ");
				sql.append("and ttesting.site = ?site ");
				sql.append("and ttesting.courseid = ?courseid ");
				sql.append("and ttesting.lessonid = ?lessonid ");
				sql.append("and ttesting.topicid = ?topicid ");
				sql.append("and ttesting.userid = ?userid ");
				// testtype goes into the SQL as a literal, but only inside the E and X branches,
				// so it is always one of those two letters.
				sql.append("and ttesting.testtype = '" + testtype + "' ");
				sql.setParameter("site", test.site);
				sql.setParameter("courseid", test.courseid);
				sql.setParameter("userid", test.userid);
				sql.setParameter("lessonid", test.lessonid);
				sql.setParameter("topicid", test.topicid);
				sql.executeUpdate(connection);
			}else if("X".equals(testtype)) {
				sql.append("update texercise,ttesting ");
				sql.append("set texercise.hitcount = texercise.hitcount + 1 ");
				sql.append("where texercise.exerciseid = ttesting.topicid ");
				sql.append("and texercise.courseid = ttesting.courseid ");
				sql.append("and texercise.lessonid = ttesting.lessonid ");
				sql.append("and ttesting.site = ?site ");
				sql.append("and ttesting.courseid = ?courseid ");
				sql.append("and ttesting.lessonid = ?lessonid ");
				sql.append("and ttesting.topicid = ?topicid ");
				sql.append("and ttesting.userid = ?userid ");
				sql.append("and ttesting.testtype = '" + testtype + "' ");
				sql.setParameter("site", test.site);
				sql.setParameter("courseid", test.courseid);
				sql.setParameter("userid", test.userid);
				sql.setParameter("lessonid", test.lessonid);
				sql.setParameter("topicid", test.topicid);
				sql.executeUpdate(connection);
			}
		}
	}
	
	/**
	 * Runs two updates over the test's ttested answers. The first adds one to hitcount of each
	 * question answered; the second adds one to hitright of the questions with corrected 1.
	 */
	public void updateHitQuest(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this);
			sql.append("update tquest,ttested ");
			sql.append("set tquest.hitcount = tquest.hitcount + 1 ");
			sql.append("where tquest.questid = ttested.questid ");
			sql.append("and ttested.site = ?site ");
			sql.append("and ttested.courseid = ?courseid ");
			sql.append("and ttested.lessonid = ?lessonid ");
			sql.append("and ttested.topicid = ?topicid ");
			sql.append("and ttested.userid = ?userid ");
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("topicid", test.topicid);
			sql.executeUpdate(connection);
			sql.clear();
			sql.append("update tquest,ttested ");
			sql.append("set tquest.hitright = tquest.hitright + 1 ");
			sql.append("where tquest.questid = ttested.questid ");
			sql.append("and ttested.corrected = '1' ");
			sql.append("and ttested.site = ?site ");
			sql.append("and ttested.courseid = ?courseid ");
			sql.append("and ttested.lessonid = ?lessonid ");
			sql.append("and ttested.topicid = ?topicid ");
			sql.append("and ttested.userid = ?userid ");
			sql.setParameter("site", test.site);
			sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			sql.setParameter("lessonid", test.lessonid);
			sql.setParameter("topicid", test.topicid);
			sql.executeUpdate(connection);
		}
	}
	
	/**
	 * Update Last out in Session
	 * @param test Test data
	 * @param connection SQL Connection
	 * @return Integer rows
	 * @exception Exception Error
	 */
	public int updateLastOut(TTesting test, Connection connection) throws Exception {
		// Marks the session end on registrations with status A. Then, for coursetype P only, it
		// takes the session's elapsed minutes off usagetime. Returns the row count of the first
		// update only.
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this);
			sql.append("update tregister set lastdate = ?lastdate, lasttime = ?lasttime ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and userid = ?userid ");
			sql.append("and registerstatus = 'A' ");
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) 
				sql.setParameter("courseid", test.registerid);
			else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			sql.setParameter("lastdate", new Timestamp(System.currentTimeMillis()));
			sql.setParameter("lasttime", System.currentTimeMillis());
			int rows = sql.executeUpdate(connection);
			sql.clear();
			// Minutes are (lasttime - firsttime) / 60000, both in milliseconds. A session from
			// 1,000,000 to 2,800,000 lasts 1,800,000 ms, which is 30 minutes, so usagetime 120
			// becomes 90. checkRegistry throws 7002 once usagetime reaches zero or less.
			sql.append("update tregister set usagetime = usagetime - ((lasttime-firsttime)/60000) ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and userid = ?userid ");
			sql.append("and registerstatus = 'A' ");
			sql.append("and coursetype = 'P' ");
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0) 
				sql.setParameter("courseid", test.registerid);
			else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			sql.executeUpdate(connection);
			return rows;
		}
		return 0;
	}
	
	/**
	 * Moves the end of the lesson history entry to now, as Timestamp endtime and as millisecond
	 * lasttime.
	 */
	public int updateLessonHistory(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null) {
			KnSQL sql = new KnSQL(this);
			sql.append("update tlessonhistory set endtime = ?endtime, lasttime = ?lasttime ");
			sql.append("where hisid = ?hisid"); 
			sql.setParameter("hisid", test.hisid);
			sql.setParameter("endtime", new Timestamp(System.currentTimeMillis()));
			sql.setParameter("lasttime", System.currentTimeMillis());
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * Adds test.scored to the running scored total of status-A registrations. A null scored
	 * returns 0 without a query.
	 */
	public int updateScore(TTesting test, Connection connection) throws Exception {
		if(test != null && connection != null && test.scored != null) {
			KnSQL sql = new KnSQL(this);
			sql.append("update tregister set scored = scored + ?scored ");
			sql.append("where site = ?site ");
			sql.append("and courseid = ?courseid ");
			sql.append("and userid = ?userid ");
			sql.append("and registerstatus = 'A' ");
			sql.setParameter("scored", test.scored);
			sql.setParameter("site", test.site);
			if(test.registerid != null && test.registerid.trim().length() > 0)
				sql.setParameter("courseid", test.registerid);
			else
				sql.setParameter("courseid", test.courseid);
			sql.setParameter("userid", test.userid);
			return sql.executeUpdate(connection);
		}
		return 0;
	}
	
	/**
	 * Turns score over totalscore into a band from 1 to 6 on fixed percent limits, and returns 0
	 * only when an argument is null.
	 */
	public int weightScore(BigDecimal score, BigDecimal totalscore) {
		if(score != null && totalscore != null) {
			// The result keeps the scale of score times 100. For whole-number scores the percent
			// is therefore rounded to a whole number: 2 of 3 gives 66.67, stored as 67; 1 of 3
			// gives 33. A zero totalscore throws ArithmeticException.
			BigDecimal percent = score.multiply(ONE_HUNDRED).divide(totalscore, RoundingMode.HALF_UP);

			// Bands: 50 or less gives 1; above 50 up to 60 gives 2; up to 70 gives 3; up to 80
			// gives 4; up to 90 gives 5; above 90 gives 6. Example: 2 of 3 rounds to 67, which
			// lies in (60, 70], so the band is 3.
			if(FIFTY.compareTo(percent) >= 0)
				return 1;
			if(FIFTY.compareTo(percent) < 0 && SIXTY.compareTo(percent) >= 0)
				return 2;
			if(SIXTY.compareTo(percent) < 0 && SEVENTY.compareTo(percent) >= 0)
				return 3;
			if(SEVENTY.compareTo(percent) < 0 && EIGHTY.compareTo(percent) >= 0)
				return 4;
			if(EIGHTY.compareTo(percent) < 0 && NINETY.compareTo(percent) >= 0)
				return 5;
			if(NINETY.compareTo(percent) < 0)
				return 6;
		}
		return 0;
	}
	
	/**
	 * Uses the tweight bands when a connection is given. It falls back to the fixed bands when
	 * there is no connection, no cache, or no band that holds the percent.
	 */
	public int weightScore(BigDecimal score, BigDecimal totalscore, Connection connection) throws Exception {
		if(connection == null)
			return weightScore(score, totalscore);
		if(score != null && totalscore != null) {
			// Only a null cache is loaded here. An empty cached map is kept, and every score then
			// falls to the fixed bands.
			if(weights == null)
				weights = createWeight(connection);
			if(weights != null) {
				BigDecimal percent = score.multiply(ONE_HUNDRED).divide(totalscore, RoundingMode.HALF_UP);
				TWeight w;
				for(Iterator iter = weights.values().iterator(); iter.hasNext(); ) {
					w = (TWeight)iter.next();
					// Bands are checked in ascending weightlevel order with both limits inclusive,
					// so the lowest level whose range holds the percent wins. Example: level 1 at
					// [0,49] and level 2 at [50,100] give 2 for 67. With whole-number scores the
					// percent is whole, so such limits leave no gap.
					if(percent.compareTo(w.weightmin) >= 0 && percent.compareTo(w.weightmax) <= 0) 
						return w.weightlevel;
				}
				return weightScore(score, totalscore);
			}else
				return weightScore(score, totalscore);
		}
		return 0;
	}
}

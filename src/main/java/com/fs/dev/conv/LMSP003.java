/*
 * Converts rows of the lesson table into tlesson rows on the private connection. post loads term 1
 * courses keyed by class code and subject code, then reads every lesson. It maps each lesson's
 * numeric class id to one or more class codes and its subject id to a subject code, and inserts
 * one row for each class code that has a matching course. The class-range flag set by
 * readArguments changes how class ids 10 to 12 map, and it must be set before post because init
 * reads it there.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.HashMap;
import java.util.Map;

public class LMSP003 extends JPost {
	/**
	 * A term 1 course, which post finds under a key such as S10-MAT; only its courseid goes into
	 * the inserted lesson.
	 */
	class TCourse {
		public String courseid = null;
		public String classid = null;
		public String subjectid = null;
		
		public void fetchResult(ResultSet rs) throws Exception {
			this.courseid = rs.getString("courseid");
			this.classid = rs.getString("classid");
			this.subjectid = rs.getString("subjectid");
		}
		
		public String toString() {
			return super.toString() + "{courseid=" + this.courseid + ",classid=" + this.classid + ",subjectid=" + this.subjectid + "}";
		}
	}

	/**
	 * Default site written to each row unless -site supplies another.
	 */
	private String site = "00";
	/**
	 * Read by init. When true, class ids 10 to 12 each map to one code (P61, S31 or S61) instead
	 * of three.
	 */
	private boolean classranged = false;
	private Map<String, String[]> clsmap = new HashMap<String, String[]>();
	private Map<String, String> submap = new HashMap<String, String>();
	
	public LMSP003() {
		super("LMSP003");
		setSection("ELMS");
	}
	
	/**
	 * Starts the conversion when given arguments and prints usage without them. Failures are
	 * printed, with the vendor error code added for SQL errors.
	 */
	public static void main(String args[]) {
		try {
			if (args.length > 0) {
				LMSP003 post = new LMSP003();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage(LMSP003.class);
			}
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Keys term 1 courses by class code and then subject code; on a duplicate key, the later row
	 * wins.
	 */
	private Map<String, TCourse> createCoursePart(Connection connection) throws Exception {
        Map<String, TCourse> result = new HashMap<String, TCourse>();
		KnSQL sql = new KnSQL(this);
		sql.append("select courseid,classid,subjectid ");
		sql.append("from tcourse ");
		sql.append("where termid=1 ");
		ResultSet rs = sql.executeQuery(connection);
    	while (rs.next()) {
			TCourse tc = new TCourse();
			tc.fetchResult(rs);
			result.put(tc.classid + "-" + tc.subjectid, tc);
		}
		rs.close();
		return result;
	}

	//initialization
	private void init() {
		// Filled at the start of each post. With the flag on, the ranged entries for 10 to 12
		// overwrite the three-code arrays.
		clsmap.put("1", new String[]{"P40"});
		clsmap.put("2", new String[]{"P50"});
		clsmap.put("3", new String[]{"P60"});
		clsmap.put("4", new String[]{"S10"});
		clsmap.put("5", new String[]{"S20"});
		clsmap.put("6", new String[]{"S30"});
		clsmap.put("7", new String[]{"S40"});
		clsmap.put("8", new String[]{"S50"});
		clsmap.put("9", new String[]{"S60"});
		clsmap.put("10", new String[]{"P40", "P50", "P60"});
		clsmap.put("11", new String[]{"S10", "S20", "S30"});
		clsmap.put("12", new String[]{"S40", "S50", "S60"});
		if (isClassRanged()) {
			clsmap.put("10", new String[]{"P61"});
			clsmap.put("11", new String[]{"S31"});
			clsmap.put("12", new String[]{"S61"});
		}
		submap.put("1", "THI");
		submap.put("2", "SOC");
		submap.put("3", "SCI");
		submap.put("4", "MAT");
		submap.put("5", "ENG");
		submap.put("7", "BIO");
		submap.put("8", "CHM");
		submap.put("9", "PSI");
	}

	public String getSite() {
		return site;
	}

	/**
	 * Prepares one insert with site, user and owner set once and reuses it for every lesson,
	 * resetting the other parameters before each executeUpdate. Returns null.
	 */
	public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception {
		this.init();
		
        Map<String, TCourse> crsmap = this.createCoursePart(privateConn);

        KnSQL knsql = new KnSQL(this);
		knsql.append("insert into tlesson(site,courseid,lessonid,lessonname,");
		knsql.append("ownerid,userid,createdate,createtime,");
		knsql.append("editdate,edittime,seqno,refid,clsid,clscode,lessoncontents) ");
		knsql.append("values(?site,?courseid,?lessonid,?lessonname,");
		knsql.append("?ownerid,?userid,?createdate,?createtime,");
		knsql.append("?editdate,?edittime,?seqno,?refid,?clsid,?clscode,?lessoncontents) ");
		knsql.setParameter("site", this.getSite());
		knsql.setParameter("userid", this.getCurrentUser());
		knsql.setParameter("ownerid", "genius");
		// Captured once and used for both the create and edit stamps of every row.
		Date   editdate = new Date(System.currentTimeMillis());
		Time   edittime = new Time(System.currentTimeMillis());
		KnSQL sql = new KnSQL(this);
		// All lessons are read, with no filter on class or subject.
		sql.append("select * ");
		sql.append("from lesson ");
		ResultSet rs = sql.executeQuery(privateConn);
		while (rs.next()) {
	    	int lessonid = rs.getInt("lessonid");
	    	String lessonname = rs.getString("lessonname");
	    	int classid = rs.getInt("classid");
	    	int subjectid = rs.getInt("subjectid");
	    	int seqno = rs.getInt("lessonchapter");
	    	
			// Example: class id 12 without -range yields S40, S50 and S60, giving one insert per
			// code that has a matching course.
			String clsids[] = clsmap.get(classid + "");
			for (String clsid: clsids) {
		    	String key = clsid + "-" + submap.get(subjectid + "");
		    	TCourse tc = crsmap.get(key);
		    	System.out.println("pid=" + lessonid + ", key=" + key + ", tc=" + tc);
		    	// A lesson with no term 1 course for its class and subject is not converted.
		    	if (tc == null) continue;

		    	String pid = lessonid + "";
	        	
	        	// lesson id is zero-padded to 6 digits
	        	String keyid = "LS-" + BeanUtility.getPadding("0", 6 - pid.length()) + pid;
	        	
	        	// Lesson 42, for instance, becomes LS-000042.
	        	knsql.setParameter("lessonid", keyid);
	        	knsql.setParameter("courseid", tc.courseid);
				knsql.setParameter("createdate", editdate);
				knsql.setParameter("createtime", edittime);
				knsql.setParameter("editdate", editdate);
				knsql.setParameter("edittime", edittime);
				knsql.setParameter("seqno", seqno);
				// refid and clsid keep the source ids and clscode holds the mapped class code; the
				// lesson name also fills lessoncontents.
				knsql.setParameter("refid", lessonid);
				knsql.setParameter("clsid",  classid);
				knsql.setParameter("clscode", clsid);
				knsql.setParameter("lessonname", lessonname);
				knsql.setParameter("lessoncontents", lessonname);
	        	knsql.executeUpdate(privateConn);
			}
		}
		rs.close();
		return null;
    }
    
    /**
     * Reads -site and -range, case-insensitively, then hands the full list to the superclass. A
     * value is used only when a next argument exists and does not begin with '-'. A bare -range
     * sets ranging on, and a following value other than true, in any case, sets it off.
     */
    public void readArguments(String args[]) throws Exception {
		if (args == null) { return; }
        if (args.length > 0) {
    		int sz = args.length;
    		for (int i = 0; i < sz; i++) {
    			String para = args[i];
				if (para.equalsIgnoreCase("-site")) {
					if (args.length > (i + 1) && args[i + 1].charAt(0) != '-') {
						setSite(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-range")) {
					setClassRanged(true);
					if (args.length > (i + 1) && args[i + 1].charAt(0) != '-') {
						setClassRanged(Boolean.valueOf(args[i + 1]).booleanValue());
					}
				}
    		}
        }
        super.readArguments(args);
    }
    
	public void setSite(String site) {
		this.site = site;
	}
	
	public void setClassRanged(boolean ranged) {
		classranged = ranged;
	}
	
	public boolean isClassRanged() {
		return classranged;
	}
}

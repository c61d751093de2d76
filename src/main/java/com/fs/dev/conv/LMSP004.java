/*
 * Converts lesson chapter rows from the lessoncontent table into tlessoncontent rows, reading and
 * writing through the same private connection. post first groups tlesson rows by lesson key. Then,
 * for each lessoncontent row, it builds the "LS-" key and the attachment file name and inserts one
 * row for every tlesson entry under that key. A single parameterised insert is reused for all
 * rows: the site, user and owner values are set once before the loop and the rest are overwritten
 * per row. init reads the range flag at the start of post, so the flag only has an effect if it is
 * set before post runs.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LMSP004 extends JPost {

	/**
	 * Holds the three columns read from one tcourse row.
	 */
	class TCourse {

		public String courseid;

		public String classid;

		public String subjectid;

		public void fetchResult(ResultSet rs) throws Exception {
			this.courseid = rs.getString("courseid");
			this.classid = rs.getString("classid");
			this.subjectid = rs.getString("subjectid");
		}

		@Override
		public String toString() {
			return super.toString() + "{courseid=" + this.courseid + ",classid="
					+ this.classid + ",subjectid=" + this.subjectid + "}";
		}

	}

	/**
	 * Holds one tlesson row; several of these can share a lessonid, each with its own course and
	 * class values.
	 */
	class TLesson {

		public String courseid;

		public String clscode;

		public String lessonid;

		public int clsid;

		public void fetchResult(ResultSet rs) throws Exception {
			this.courseid = rs.getString("courseid");
			this.clscode = rs.getString("clscode");
			this.lessonid = rs.getString("lessonid");
			this.clsid = rs.getInt("clsid");
		}

		@Override
		public String toString() {
			return super.toString() + "{courseid=" + this.courseid
					+ ",clscode=" + this.clscode + ",lessonid=" + this.lessonid
					+ "}";
		}

	}

	/**
	 * Written into the site column of every inserted row; the "-site" argument replaces this
	 * default.
	 */
	private String site = "00";

	/**
	 * When true, init replaces the entries for class ids 10, 11 and 12 with a single code each.
	 */
	private boolean classranged = false;

	/**
	 * Maps a numeric class id, held as text, to one or more class codes.
	 */
	private Map<String, String[]> clsmap = new HashMap<>();

	private Map<String, String> submap = new HashMap<>();

	public LMSP004() {
		super("LMSP004");
		this.setSection("ELMS");
	}

	/**
	 * Runs the conversion with the given command line arguments,
	 * accepting "-site" and "-range" besides the common ones.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// With no arguments only the usage text is printed; otherwise running validation and
		// pooling are switched off before mainpost gets the arguments.
		try {
			if (args.length > 0) {
				LMSP004 post = new LMSP004();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage(LMSP004.class);
			}
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Reads every tcourse row keyed by courseid; a later row with the same courseid replaces the
	 * earlier one.
	 */
	Map<String, TCourse> createCoursePart(Connection connection)
			throws Exception {
		Map<String, TCourse> result = new HashMap<String, TCourse>();
		KnSQL sql = new KnSQL(this);
		sql.append("select courseid,classid,subjectid ");
		sql.append("from tcourse ");
		ResultSet rs = sql.executeQuery(connection);
		while (rs.next()) {
			TCourse tc = new TCourse();
			tc.fetchResult(rs);
			result.put(tc.courseid, tc);
		}
		rs.close();
		return (result);
	}

	/**
	 * Groups tlesson rows by lessonid, so a lesson used by several courses gets a list with one
	 * entry per course, kept in the order the query returned them.
	 */
	private Map<String, List<TLesson>> createLessonPart(Connection connection)
			throws Exception {
		Map<String, List<TLesson>> result = new HashMap<String, List<TLesson>>();
		KnSQL sql = new KnSQL(this);
		sql.append("select courseid,lessonid,clscode,clsid ");
		sql.append("from tlesson ");
		ResultSet rs = sql.executeQuery(connection);
		while (rs.next()) {
			TLesson tl = new TLesson();
			tl.fetchResult(rs);
			List<TLesson> list = result.get(tl.lessonid);
			if (list == null) {
				list = new Vector();
				result.put(tl.lessonid, list);
			}
			list.add(tl);
		}
		rs.close();
		return (result);
	}

	/**
	 * Because put overwrites, ranged mode turns "10" from three codes into the single code "P61",
	 * and does the same for "11" and "12".
	 */
	private void init() {
		this.clsmap.put("1", new String[] { "P40" });
		this.clsmap.put("2", new String[] { "P50" });
		this.clsmap.put("3", new String[] { "P60" });
		this.clsmap.put("4", new String[] { "S10" });
		this.clsmap.put("5", new String[] { "S20" });
		this.clsmap.put("6", new String[] { "S30" });
		this.clsmap.put("7", new String[] { "S40" });
		this.clsmap.put("8", new String[] { "S50" });
		this.clsmap.put("9", new String[] { "S60" });
		this.clsmap.put("10", new String[] { "P40", "P50", "P60" });
		this.clsmap.put("11", new String[] { "S10", "S20", "S30" });
		this.clsmap.put("12", new String[] { "S40", "S50", "S60" });

		if (this.isClassRanged()) {
			this.clsmap.put("10", new String[] { "P61" });
			this.clsmap.put("11", new String[] { "S31" });
			this.clsmap.put("12", new String[] { "S61" });
		}

		this.submap.put("1", "THI");
		this.submap.put("2", "SOC");
		this.submap.put("3", "SCI");
		this.submap.put("4", "MAT");
		this.submap.put("5", "ENG");
		this.submap.put("7", "BIO");
		this.submap.put("8", "CHM");
		this.submap.put("9", "PSI");
	}

	public String getSite() {
		return site;
	}

	/**
	 * Always returns null; its whole effect is the inserts into tlessoncontent.
	 */
	public String post(Connection privateConn, Connection centerConn,
			Connection globalConn, Map transientVar) throws Exception {
		this.init();
		Map<String, List<TLesson>> lesmap = this
				.createLessonPart(privateConn);
		KnSQL knsql = new KnSQL(this);
		knsql.append("insert into tlessoncontent(site,courseid,lessonid,chapterid,chaptername,");
		knsql.append("attachfile,ownerid,userid,createdate,createtime,");
		knsql.append("editdate,edittime,refid,clsid,clscode,chaptercontents) ");
		knsql.append("values(?site,?courseid,?lessonid,?chapterid,?chaptername,");
		knsql.append("?attachfile,?ownerid,?userid,?createdate,?createtime,");
		knsql.append("?editdate,?edittime,?refid,?clsid,?clscode,?chaptercontents) ");

		knsql.setParameter("site", this.getSite());
		knsql.setParameter("userid", this.getCurrentUser());

		knsql.setParameter("ownerid", "genius");

		// Taken once before the loop, so every row inserted by this run carries the same create
		// and edit date and time.
		java.sql.Date editdate = new java.sql.Date(System.currentTimeMillis());
		java.sql.Time edittime = new Time(System.currentTimeMillis());

		KnSQL sql = new KnSQL(this);
		sql.append("select * ");
		sql.append("from lessoncontent ");
		ResultSet rs = sql.executeQuery(privateConn);
		while (rs.next()) {
			int lessonid = rs.getInt("lessonid");
			int chapterid = rs.getInt("sublessonchapter");
			String chaptername = rs.getString("sublessonname");
			int sublessonid = rs.getInt("sublessonid");
			int hasfile = rs.getInt("hasfile");
			int indexfile = rs.getInt("indexfile");
			String lessonfile = null;
			// Example: sublessonid 15, indexfile 3 and hasfile 1 give "15_3.flv"; hasfile 2 gives
			// "15_3.pps"; any other value leaves attachfile null.
			if (hasfile == 1) {
				lessonfile = sublessonid + "_" + indexfile + ".flv";
			} else if (hasfile == 2) {
				lessonfile = sublessonid + "_" + indexfile + ".pps";
			}
			// lesson key is "LS-" followed by the lesson id zero-padded to 6 digits
			String pid = "" + lessonid;
			// Example: lessonid 42 gives pid "42", which is 2 characters, so 4 zeros are added,
			// giving "LS-000042"; this must match the lessonid form held in tlesson for the lookup
			// to succeed.
			String keyid = "LS-"
					+ BeanUtility.getPadding("0", 6 - pid.length()) + pid;
			List<TLesson> list = lesmap.get(keyid);
			// A chapter of a lesson with no tlesson row is not converted.
			if (list == null) continue;
			// Each tlesson entry gets its own insert, which copies one chapter into every course
			// that uses the lesson; refid keeps the numeric source lesson id, and the chapter name
			// fills both chaptername and chaptercontents.
			for (TLesson tl : list) {
				String courseid = tl.courseid;
				System.out.println("pid=" + lessonid + ", " + "lessonid="
						+ keyid + ", " + "courseid=" + courseid);
				knsql.setParameter("lessonid", keyid);
				knsql.setParameter("courseid", courseid);
				knsql.setParameter("chapterid", chapterid);
				knsql.setParameter("createdate", editdate);
				knsql.setParameter("createtime", edittime);
				knsql.setParameter("editdate", editdate);
				knsql.setParameter("edittime", edittime);
				knsql.setParameter("refid", lessonid);
				knsql.setParameter("clsid", tl.clsid);
				knsql.setParameter("clscode", tl.clscode);
				knsql.setParameter("chaptername", chaptername);
				knsql.setParameter("attachfile", lessonfile);
				knsql.setParameter("chaptercontents", chaptername);
				knsql.executeUpdate(privateConn);
			}
		}
		rs.close();

		return (null);
	}

	@Override
	public void readArguments(String args[]) throws Exception {
		if (args == null)
			return;
		if (args.length > 0) {
			int sz = args.length;
			for (int i = 0; i < sz; i++) {
				String para = args[i];
				if (para.equalsIgnoreCase("-site")) {
					if (args.length > i + 1 && args[i + 1].charAt(0) != '-')
						this.setSite(args[i + 1]);
				} else if (para.equalsIgnoreCase("-range")) {
					this.setClassRanged(true);
					if (args.length > i + 1 && args[i + 1].charAt(0) != '-')
						this.setClassRanged(Boolean.valueOf(args[i + 1]));
				}
			}
		}
		super.readArguments(args);
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setClassRanged(boolean ranged) {
		this.classranged = ranged;
	}

	public boolean isClassRanged() {
		return (this.classranged);
	}

}

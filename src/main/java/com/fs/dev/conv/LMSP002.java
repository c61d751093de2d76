/*
 * Converts rows of the exercise table into texercise rows on the private connection. post first
 * loads four lookups from that connection: content counts and time limits per problem, term 1
 * courses keyed by class code and subject code, a lesson per course, and rate counts per problem.
 * It then reads class 4, subject 4 exercises and maps each numeric class to one or more class
 * codes and the subject to a code. For every class code with a matching course it inserts three
 * rows, one per exercise level. Site and the class-range flag come from command-line arguments,
 * and the flag must be set before post runs because init reads it.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.post.JPost;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LMSP002 extends JPost {
	public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

	/**
	 * Per-problem totals from the content grouping query: counter is the number of content rows
	 * for the problem and becomes the exercise's set units, and timelimit becomes its time
	 * interval.
	 */
	class TContent {
		public int problemid = 0;
		public int counter = 0;
		public int timelimit = 0;
		
		public void fetchResult(ResultSet rs) throws Exception {
			this.problemid = rs.getInt("problemid");
			this.counter = rs.getInt("counter");
			this.timelimit = rs.getInt("timelimit");
		}
	}
	
	/**
	 * One term 1 course row. post finds it by class code and subject code, such as S10-MAT, and
	 * uses its courseid both for the inserted exercise and for the lesson lookup.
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
	 * Rate counts for one problem, holding one TWeightLevel per distinct rate. The TreeMap keeps
	 * the levels ordered by rate, and adding a second level with the same rate replaces the first.
	 */
	class TWeight {
		public String problemid = null;
		
		private Map<Integer, TWeightLevel> weightMap = new TreeMap<Integer, TWeightLevel>();
		
		public void add(TWeightLevel level) {
			this.weightMap.put(level.rate, level);
		}
		
		public int weightLevel() {
			Integer key = this.weightMap.keySet().iterator().next();
			TWeightLevel min = this.weightMap.get(key);
			TWeightLevel max = new TWeightLevel();
			for (TWeightLevel twl: this.weightMap.values()) {
				if (max.ratecount < twl.ratecount) {
					max = twl;
				}
				if (min.ratecount > twl.ratecount) {
					min = twl;
				}
			}
			if (max.ratecount > min.ratecount) {
				if (max.rate == 10) {
					return 1;
				} else if (max.rate == 20) {
					return 2;
				} else if (max.rate == 30) {
					return 3;
				}
				// default
				return 1;
			} else if (max.ratecount == min.ratecount) {
				return 2;
			}
			// default
			return 1;
		}

		/**
		 * Turns the counts at rates 10, 20 and 30 into whole percentages, and a missing rate
		 * counts as 0. Integer division rounds each share down, and any shortfall from 100 is
		 * added to the first level. For example, counts 1, 1 and 1 give 33 each, which leaves a
		 * difference of 1, so the result is {34, 33, 33}.
		 */
		public int[] weightPercents() {
			TWeightLevel level1 = this.weightMap.get(10);
			TWeightLevel level2 = this.weightMap.get(20);
			TWeightLevel level3 = this.weightMap.get(30);

			if (level1 == null) {
				level1 = new TWeightLevel();
			}
			if (level2 == null) {
				level2 = new TWeightLevel();
			}
			if (level3 == null) {
				level3 = new TWeightLevel();
			}

			int sum = level1.ratecount + level2.ratecount + level3.ratecount;
			int lv1 = (level1.ratecount * 100) / sum;
			int lv2 = (level2.ratecount * 100) / sum;
			int lv3 = (level3.ratecount * 100) / sum;
			int dif = 100 - (lv1 + lv2 + lv3);
			if (dif > 0) {
				lv1 += dif;
			}
			return new int[]{lv1, lv2, lv3};
		}
	}

	/**
	 * One row of the rate grouping query, giving how many content rows of a problem carry a given
	 * rate.
	 */
	class TWeightLevel extends TWeight {
		public int rate = 0;
		public int ratecount = 0;
		
		TWeightLevel() { super(); }
		
		public void fetchResult(ResultSet rs) throws Exception {
			this.problemid = rs.getString("problemid");
			this.rate = rs.getInt("rate");
			this.ratecount = rs.getInt("ratecount");
		}
		
		public String toString() {
			return super.toString() + "{problemid=" + this.problemid + ",rate=" + this.rate + ",ratecount=" + this.ratecount + "}";
		}
	}

	/**
	 * Set from the -range argument and read only in init. When true, class ids 10 to 12 each map
	 * to a single class code instead of three.
	 */
	private boolean classranged = false;
	/**
	 * Written to every inserted row, and replaced by the value that follows -site.
	 */
	private String site = "00";
	/**
	 * Maps a numeric class id, as a string, to the class codes an exercise of that class is copied
	 * to. init fills it.
	 */
	private Map<String, String[]> clsmap = new HashMap<String, String[]>();
	/**
	 * Maps a numeric subject id, as a string, to the subject code used in course keys.
	 */
	private Map<String, String> submap = new HashMap<String, String>();
	
	public LMSP002() {
		super("LMSP002");
		setSection("ELMS");
	}
	
	/**
	 * Runs the conversion when given arguments and prints usage otherwise. Errors are printed
	 * rather than rethrown, and for SQL errors the vendor error code is printed as well.
	 */
	public static void main(String args[]) {
		try {
			if (args.length > 0) {
				LMSP002 post = new LMSP002();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage(LMSP002.class);
			}
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Counts content rows per problem and keys the result by problem id as a string, the same form
	 * post uses when it looks a problem up.
	 */
	private Map<String, TContent> createCounterPart(Connection connection) throws Exception {
        Map<String, TContent> result = new HashMap<String, TContent>();
		KnSQL sql = new KnSQL(this);
		sql.append("select count(*) as counter,problemid,timelimit ");
		sql.append("from exercisecontent ");
		sql.append("group by problemid ");
		ResultSet rs = sql.executeQuery(connection);
    	while (rs.next()) {
			TContent tc = new TContent();
			tc.fetchResult(rs);
			result.put(tc.problemid + "", tc);
		}
		rs.close();
		return result;
	}

	/**
	 * Keys term 1 courses by class code and subject code, such as S10-MAT. If two rows share a
	 * key, the later one is kept.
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

	/**
	 * Maps each course id to a lesson id. A course with several lessons keeps the last one
	 * returned.
	 */
	private Map<String, String> createLessonPart(Connection connection) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
		KnSQL sql = new KnSQL(this);
		sql.append("select courseid,lessonid ");
		sql.append("from tlesson ");
		ResultSet rs = sql.executeQuery(connection);
    	while (rs.next()) {
	    	String lessonid = rs.getString("lessonid");
	    	String courseid = rs.getString("courseid");
			result.put(courseid, lessonid);
		}
		rs.close();
		return result;
	}

	/**
	 * Groups content rows by problem and rate and gathers the counts into one TWeight per problem,
	 * creating it on the first row seen for that problem.
	 */
	private Map<String, TWeight> createWeightLevel(Connection connection) throws Exception {
        Map<String, TWeight> result = new HashMap<String, TWeight>();
		KnSQL sql = new KnSQL(this);
		sql.append("select problemid,rate,count(*) as ratecount ");
		sql.append("from exercisecontent ");
		sql.append("group by problemid,rate ");
		ResultSet rs = sql.executeQuery(connection);
    	while (rs.next()) {
	    	String pid = rs.getString("problemid");
	    	TWeight tw = result.get(pid);
	    	if (tw == null) {
	    		tw = new TWeight();
	    		tw.problemid = pid;
	    		result.put(tw.problemid, tw);
	    	}
	    	TWeightLevel twl = new TWeightLevel();
	    	twl.fetchResult(rs);
	    	tw.add(twl);
		}
		rs.close();
		return result;
	}

	//initialization
	private void init() {
		// Fills both lookup maps at the start of post, so whatever -range set before then decides
		// entries 10 to 12. With the flag on, those three entries are overwritten, so class 10
		// goes to P61 alone rather than to P40, P50 and P60.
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
	 * Loads the lookups and prepares a single insert whose fixed columns are set once. For each
	 * source exercise it reuses that statement, changing only the per-row parameters before each
	 * executeUpdate. Returns null.
	 */
	public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception {
		this.init();
		
        Map<String, TContent> ctxmap = this.createCounterPart(privateConn);
        Map<String, TCourse> crsmap = this.createCoursePart(privateConn);
        Map<String, String> lesmap = this.createLessonPart(privateConn);
        Map<String, TWeight> twlmap = this.createWeightLevel(privateConn);

        KnSQL knsql = new KnSQL(this);
		knsql.append("insert into texercise(site,courseid,lessonid,exerciseid,exercisetype,exerciselevel,");
		knsql.append("exercisetitle,seqno,units,setunits,timeoption,timeinterval,scored,publickey,");
		knsql.append("privatekey,pretested,userid,ownerid,");
		knsql.append("editdate,edittime,refid,clsid,clscode,level1,level2,level3,descriptions) ");
		knsql.append("values(?site,?courseid,?lessonid,?exerciseid,?exercisetype,?exerciselevel,");
		knsql.append("?exercisetitle,?seqno,?units,?setunits,?timeoption,?timeinterval,?scored,?publickey,");
		knsql.append("?privatekey,?pretested,?userid,?ownerid,");
		knsql.append("?editdate,?edittime,?refid,?clsid,?clscode,?level1,?level2,?level3,?descriptions) ");
		// These parameters stay the same for every insert; exerciselevel is set again inside the
		// loop.
		knsql.setParameter("site", this.getSite());
		knsql.setParameter("exercisetype", "C");
		knsql.setParameter("exerciselevel", 1);//1,2,3
		knsql.setParameter("timeoption", "D");
		knsql.setParameter("publickey", "1");
		knsql.setParameter("privatekey", "1");
		knsql.setParameter("pretested", "0");
		knsql.setParameter("userid", this.getCurrentUser());
		knsql.setParameter("ownerid", "genius");
		// Taken once, so every row written in a run carries the same edit date and time.
		Date   editdate = new Date(System.currentTimeMillis());
		Time   edittime = new Time(System.currentTimeMillis());
		// Fixed level1 to level3 percentages for each exercise level; for example, level 2 gets
		// 20, 70 and 10. The TreeMap iterates its keys as 1, 2, 3, so each course receives its
		// levels in that order.
		Map<Integer, int[]> lvmap = new TreeMap<Integer, int[]>();
		lvmap.put(new Integer(1), new int[]{70, 20, 10});
		lvmap.put(new Integer(2), new int[]{20, 70, 10});
		lvmap.put(new Integer(3), new int[]{10, 20, 70});
		// Every exercise gets 10 units and a score of 10.
		int units = 10;
		BigDecimal scores = new BigDecimal(10);
		KnSQL sql = new KnSQL(this);
		sql.append("select * ");
		sql.append("from exercise ");
		// Only class 4 and subject 4 rows are read, and init maps these to class code S10 and
		// subject code MAT.
		sql.append("where classid=4 and subjectid=4 ");
		ResultSet rs = sql.executeQuery(privateConn);
		while (rs.next()) {
			int problemid = rs.getInt("problemid");
			String problemname = rs.getString("problemname");
	    	int classid = rs.getInt("classid");
	    	int subjectid = rs.getInt("subjectid");
	    	int chapterid = rs.getInt("problemchapter");
	    	
			// For class id 11 without -range this yields S10, S20 and S30, so one source row can
			// produce inserts for three courses.
			String clsids[] = clsmap.get(classid + "");
			for (String clsid: clsids) {
		    	// Built in the same form as createCoursePart's keys, class code first and then
		    	// subject code.
		    	String key = clsid + "-" + submap.get(subjectid + "");
		    	TContent tx = ctxmap.get(problemid + "");
		    	TCourse tc = crsmap.get(key);
		    	System.out.println("pid=" + problemid + ", key=" + key + ", tc=" + tc);
		    	// An exercise with no term 1 course is not converted, and one with no content rows
		    	// takes 0 set units.
		    	if (tc == null) continue;
		    	if (tx == null) tx = new TContent();

	        	String pid = problemid + "";
	        	TWeight tw = twlmap.get(pid);
	        	int percents[] = null;
	        	if (tw != null) {
	        		percents = tw.weightPercents();
	        	}
	        	if (percents == null) {
	        		percents = new int[3];
	        	}

	        	Iterator<Integer> it = lvmap.keySet().iterator();
        		while (it.hasNext()) {
        			Integer levelIndex = it.next();
        			// The percentages for the inserted row come from lvmap for the current level.
        			percents = lvmap.get(levelIndex);

		        	// problem id is zero-padded to 6 digits
		        	String keyid = "EX-" + clsid + "-" + BeanUtility.getPadding("0", 6 - pid.length()) + pid + "-" + levelIndex.intValue();
		        	
		        	knsql.setParameter("exerciselevel", levelIndex.intValue());
		        	
		        	// Example: problem 42 for S10 at level 2 gets the id EX-S10-000042-2, which
		        	// keeps ids distinct across class codes and levels.
		        	knsql.setParameter("exerciseid", keyid);
		        	knsql.setParameter("courseid", tc.courseid);
		        	// Null when no lesson row names this course.
		        	knsql.setParameter("lessonid", lesmap.get(tc.courseid));
					knsql.setParameter("seqno", chapterid);
					knsql.setParameter("units", units);
					// counter is 0 when the problem has no content rows.
					knsql.setParameter("setunits", tx.counter);
					knsql.setParameter("scored", scores);
					knsql.setParameter("timeinterval", tx.timelimit);
					knsql.setParameter("editdate", editdate);
					knsql.setParameter("edittime", edittime);
					// refid keeps the source problem id and clsid keeps the numeric class id,
					// while clscode holds the mapped code.
					knsql.setParameter("refid", problemid);
					knsql.setParameter("clsid",  classid);
					knsql.setParameter("clscode", clsid);
					knsql.setParameter("level1", percents[0]);
					knsql.setParameter("level2", percents[1]);
					knsql.setParameter("level3", percents[2]);
					knsql.setParameter("exercisetitle", problemname);
					knsql.setParameter("descriptions", problemname);
		        	knsql.executeUpdate(privateConn);
				}
			}
		}
		rs.close();
		return null;
    }
    
    /**
     * Reads -site and -range, case-insensitively, anywhere in the list, then passes the full list
     * on to the superclass. A value is taken only when a next argument exists and does not start
     * with '-'. A bare -range turns ranging on, and -range false turns it off; Boolean.valueOf
     * treats any value other than true, in any case, as off.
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

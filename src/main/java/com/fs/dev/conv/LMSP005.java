/*
 * Converts exam questions from examcontent, joined with exam on problemid, into tquest rows, each
 * followed by four tchoice rows, all through the private connection. post first loads three
 * lookups: tcourse by courseid, texam by "refid-clscode", and tlesson by courseid. For each source
 * question, the numeric class id is turned into class codes through clsmap. Every code that has a
 * texam row yields a question key built from the course's subject and class, then one question
 * insert and four choice inserts. Two parameterised statements are reused, with their fixed
 * columns set once. init reads the range flag at the start of post.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Post for LMS convert program
 */
public class LMSP005 extends JPost {

	/**
	 * Holds one texam row; refid carries the source problem id that post matches against
	 * problemid.
	 */
	class TExam {

		public String examid;

		public String courseid;

		public int refid;

		public String clscode;

		public void fetchResult(ResultSet rs) throws Exception {
			this.examid = rs.getString("examid");
			this.courseid = rs.getString("courseid");
			this.refid = rs.getInt("refid");
			this.clscode = rs.getString("clscode");
		}

	}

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
			return super.toString() + "{courseid=" + this.courseid
					+ ",classid=" + this.classid + ",subjectid="
					+ this.subjectid + "}";
		}

	}

	/**
	 * Written into the site column of both tquest and tchoice rows; "-site" replaces this default.
	 */
	private String site = "00";

	/**
	 * When true, init maps class ids 10 to 12 to ranged codes instead of their default single
	 * codes.
	 */
	private boolean classranged = false;

	/**
	 * Maps a numeric class id, held as text, to the class codes used to look up texam rows.
	 */
	private Map<String, String[]> clsmap = new HashMap<>();

	public LMSP005() {
		super("LMSP005");
		this.setSection("ELMS");
	}

	/**
	 * Runs the conversion with the given command line arguments,
	 * accepting "-site" and "-range" besides the common ones.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// Runs mainpost only when arguments are given, with running validation and pooling
		// switched off; otherwise it prints usage.
		try {
			if (args.length > 0) {
				LMSP005 post = new LMSP005();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage(LMSP005.class);
			}
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Reads every tcourse row keyed by courseid; post uses it for the subject and class parts of
	 * the question key.
	 */
	private Map<String, TCourse> createCoursePart(Connection connection)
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
	 * Example: refid 7 with clscode "S10" is stored under "7-S10", the same form post builds from
	 * problemid and a class code; a duplicate key keeps the last row read.
	 */
	private Map<String, TExam> createExamPart(Connection connection)
			throws Exception {
		Map<String, TExam> result = new HashMap<String, TExam>();
		KnSQL sql = new KnSQL(this);
		sql.append("select examid,courseid,refid,clscode ");
		sql.append("from texam ");
		ResultSet rs = sql.executeQuery(connection);
		while (rs.next()) {
			TExam tx = new TExam();
			tx.fetchResult(rs);
			result.put(tx.refid + "-" + tx.clscode, tx);
		}
		rs.close();
		return (result);
	}

	/**
	 * Keyed by courseid, so a course with several lessons keeps only the last lessonid read, and
	 * post files every question of that course under that one lesson.
	 */
	private Map<String, String> createLessonPart(Connection connection)
			throws Exception {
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
		return (result);
	}

	/**
	 * In default mode each of ids 10 to 12 maps to one code. Ranged mode overwrites those three
	 * entries, so "12" becomes "S61" instead of "S40".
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
		this.clsmap.put("10", new String[] { "P40" });
		this.clsmap.put("11", new String[] { "S10" });
		this.clsmap.put("12", new String[] { "S40" });

		if (this.isClassRanged()) {
			this.clsmap.put("10", new String[] { "P61" });
			this.clsmap.put("11", new String[] { "S31" });
			this.clsmap.put("12", new String[] { "S61" });
		}
	}

	public String getSite() {
		return site;
	}

	/**
	 * Always returns null; its effect is the tquest and tchoice inserts.
	 */
	public String post(Connection privateConn, Connection centerConn,
			Connection globalConn, Map transientVar) throws Exception {
		// Must run before the loop below, which reads clsmap for every row.
		this.init();
		Map<String, TCourse> crsmap = this.createCoursePart(privateConn);
		Map<String, TExam> ctxmap = this.createExamPart(privateConn);
		Map<String, String> lesmap = this.createLessonPart(privateConn);
		KnSQL knsql = new KnSQL(this);
		knsql.append("insert into tquest(site,courseid,lessonid,questid,questtype,questlevel,");
		knsql.append("questoption,randomized,userid,ownerid,answerfile,");
		knsql.append("catid,refid,refno,questno,questcontents) ");
		knsql.append("values(?site,?courseid,?lessonid,?questid,?questtype,?questlevel,");
		knsql.append("?questoption,?randomized,?userid,?ownerid,?answerfile,");
		knsql.append("?catid,?refid,?refno,?questno,?questcontents) ");

		knsql.setParameter("site", this.getSite());
		knsql.setParameter("questtype", "C");
		knsql.setParameter("questoption", "C");
		knsql.setParameter("randomized", "1");
		knsql.setParameter("userid", this.getCurrentUser());

		knsql.setParameter("ownerid", "genius");
		knsql.setParameter("catid", "XM");

		KnSQL cnsql = new KnSQL(this);
		cnsql.append("insert into tchoice(site,courseid,lessonid,questid,choiceid,");
		cnsql.append("seqno,answered,choicecontents) ");
		cnsql.append("values(?site,?courseid,?lessonid,?questid,?choiceid,");
		cnsql.append("?seqno,?answered,?choicecontents) ");

		cnsql.setParameter("site", this.getSite());

		KnSQL sql = new KnSQL(this);
		sql.append("select examcontent.*,exam.classid ");
		sql.append("from examcontent,exam ");
		sql.append("where examcontent.problemid = exam.problemid ");
		ResultSet rs = sql.executeQuery(privateConn);
		while (rs.next()) {
			int subproblemid = rs.getInt("subproblemid");
			int problemid = rs.getInt("problemid");
			int questno = rs.getInt("questionno");
			String question = rs.getString("question");
			int classid = rs.getInt("classid");
			int rate = rs.getInt("rate");
			int hasfile = rs.getInt("hasfile");
			int indexfile = rs.getInt("indexfile");
			String choice1 = rs.getString("choice1");
			String choice2 = rs.getString("choice2");
			String choice3 = rs.getString("choice3");
			String choice4 = rs.getString("choice4");
			// The int class id is turned into text because clsmap is keyed by strings, e.g. 10
			// becomes "10".
			String[] clsids = this.clsmap.get(classid + "");

			// One source question can produce several tquest rows, one for each class code that
			// has a matching texam row.
			for (String clsid : clsids) {
				TExam tx = ctxmap.get(problemid + "-" + clsid);
				// A question of an exam with no texam row for this class code is not converted.
				if (tx == null) continue;
				TCourse tc = crsmap.get(tx.courseid);
				System.out.println("pid=" + problemid + ", " + "tx=" + tx);

				// question key: QX-subject-class-padded subproblem id-padded question number
				String pid = "" + subproblemid;
				String qno = "" + questno;
				// Example: subproblemid 123 is padded with 5 zeros to "00000123" and questno 4
				// with 5 zeros to "000004", giving "QX-" + subject + "-" + class +
				// "-00000123-000004".
				String keyid = "QX-" + tc.subjectid + "-" + tc.classid + "-"
						+ BeanUtility.getPadding("0", 8 - pid.length()) + pid
						+ "-" + BeanUtility.getPadding("0", 6 - qno.length())
						+ questno;
				// When the course has no tlesson row, this lookup gives null and that null is
				// passed as the lessonid parameter.
				String lessonid = lesmap.get(tx.courseid);
				String answerfile = null;
				// hasfile 1 gives "<subproblemid>_<indexfile>.flv" and 2 gives ".pps"; any other
				// value leaves answerfile null.
				if (hasfile == 1) {
					answerfile = subproblemid + "_" + indexfile + ".flv";
				} else if (hasfile == 2) {
					answerfile = subproblemid + "_" + indexfile + ".pps";
				}
				// rate 30 maps to level 3 and 20 to level 2; 10 or any other value, such as 25,
				// stays at level 1.
				int level = 1;
				if (rate == 30) {
					level = 3;
				} else if (rate == 20) {
					level = 2;
				} else if (rate == 10) {
					level = 1;
				}

				// These parameters are overwritten for every insert, while the ones set before the
				// loop stay fixed for the whole run.
				knsql.setParameter("questid", keyid);
				knsql.setParameter("courseid", tx.courseid);
				knsql.setParameter("lessonid", lessonid);
				knsql.setParameter("refid", problemid);
				knsql.setParameter("refno", subproblemid);
				knsql.setParameter("questno", questno);
				knsql.setParameter("answerfile", answerfile);
				knsql.setParameter("questlevel", level);
				knsql.setParameter("questcontents", question);

				knsql.executeUpdate(privateConn);

				// the first choice is stored as the correct answer
				String[] choices = { choice1, choice2, choice3, choice4 };
				// Writes four rows that share the question's key, course and lesson, with choiceid
				// "C1" to "C4" and seqno 1 to 4 following the array order.
				for(int j=0;j<choices.length;j++) {
					cnsql.setParameter("questid", keyid);
					cnsql.setParameter("courseid", tx.courseid);
					cnsql.setParameter("lessonid", lessonid);

					cnsql.setParameter("choiceid", "C" + (j + 1));
					cnsql.setParameter("seqno", j + 1);
					cnsql.setParameter("answered", j == 0 ? "1" : "0");
					cnsql.setParameter("choicecontents", choices[j]);

					cnsql.executeUpdate(privateConn);
				}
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

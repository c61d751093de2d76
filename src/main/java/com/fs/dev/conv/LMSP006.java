/*
 * Converts each row of exercisecontent joined to exercise into one multiple-choice question in
 * tquest with four tchoice rows, all on the private connection. post first runs init to fill
 * clsmap. It then loads tcourse, texercise and tlesson into in-memory maps. For each source row it
 * resolves the class code, then the texercise row keyed by problemid-clscode, then that row's
 * course and lesson. Both insert statements are built once and have their per-row parameters
 * overwritten on each pass. The site and the -range flag are read by init and the inserts at the
 * start of post, so they take effect only if set before post runs.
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

public class LMSP006 extends JPost {

  /**
   * Holds one texercise row; post finds it by refid-clscode and uses its courseid to reach the
   * course and lesson. It has no toString of its own, so the diagnostic print shows the default
   * Object form.
   */
  class TExercise {
    public String exerciseid;
    public String courseid;
    public int refid;
    public String clscode;

    public void fetchResult(ResultSet rs) throws Exception {
      exerciseid = rs.getString("exerciseid");
      courseid = rs.getString("courseid");
      refid = rs.getInt("refid");
      clscode = rs.getString("clscode");
    }
  }

  /**
   * Holds one tcourse row; its subjectid and classid become the middle parts of each generated
   * question id.
   */
  class TCourse {
    public String courseid;
    public String classid;
    public String subjectid;

    public void fetchResult(ResultSet rs) throws Exception {
      courseid = rs.getString("courseid");
      classid = rs.getString("classid");
      subjectid = rs.getString("subjectid");
    }
    @Override
    public String toString() {
      return super.toString() + "{courseid="+courseid +",classid="+classid +",subjectid="+subjectid +"}";
    }
  }

  /**
   * Written to the site column of both tquest and tchoice, and replaced by the value after -site.
   */
  private String site = "00";
  /**
   * Set by -range; when true, init sends source classes 10 to 12 to the codes P61, S31 and S61.
   */
  private boolean classranged = false;

  /**
   * Maps a source classid as text to the class codes to try. Each array here holds one code, so
   * post's inner loop runs at most once per source row.
   */
  private Map<String, String[]> clsmap = new HashMap<String, String[]>();

  public LMSP006() {
    super("LMSP006");
    setSection("ELMS");
  }

  /**
   * With no arguments only usage is printed; otherwise mainpost runs with running validation and
   * the connection pool turned off. SQL errors are printed with their vendor error code, and
   * nothing is rethrown.
   */
  public static void main(String[] params) {
    try {
      if(params.length > 0){
        LMSP006 postutil = new LMSP006();
        postutil.setValidateRunning(false);
        postutil.setConnectionPool(false);
        postutil.mainpost(params);
      }else{
        usage(LMSP006.class);
      }
    } catch (SQLException sqle) {
      sqle.printStackTrace(System.err);
      System.err.println("ERROR CODE : " + sqle.getErrorCode());
    } catch (Throwable thr) {
      thr.printStackTrace(System.err);
    }
  }

  /**
   * Loads every tcourse row keyed by courseid; a repeated courseid keeps the last row read.
   */
  private Map<String, TCourse> createCoursePart(Connection connection) throws Exception {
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

    return result;
  }

  private Map<String, TExercise> createExercisePart(Connection connection) throws Exception {
    Map<String, TExercise> result = new HashMap<String, TExercise>();
    KnSQL sql = new KnSQL(this);

    sql.append("select exerciseid,courseid,refid,clscode ");
    sql.append("from texercise ");

    ResultSet rs = sql.executeQuery(connection);
    while (rs.next()) {
      TExercise tx = new TExercise();
      tx.fetchResult(rs);
      // The key is refid and clscode joined by a dash, e.g. refid 15 and clscode S10 give 15-S10,
      // matching the problemid-clscode lookup in post. A later duplicate replaces the earlier row.
      result.put(tx.refid+"-"+tx.clscode, tx);
    }
    rs.close();

    return result;
  }

  private Map<String, String> createLessonPart(Connection connection) throws Exception {
    Map<String, String> result = new HashMap<String, String>();
    KnSQL sql = new KnSQL(this);

    sql.append("select courseid,lessonid ");
    sql.append("from tlesson ");

	ResultSet rs = sql.executeQuery(connection);
    while (rs.next()) {
      String lessonid = rs.getString("lessonid");
      String courseid = rs.getString("courseid");
      // Only one lesson per course is kept: when a course has several tlesson rows, the last one
      // returned wins.
      result.put(courseid, lessonid);
    }
    rs.close();

    return result;
  }  

  // maps source class ids to class codes
  private void init() {
	clsmap.put("1", new String[]{"P40"});
	clsmap.put("2", new String[]{"P50"});
	clsmap.put("3", new String[]{"P60"});
	clsmap.put("4", new String[]{"S10"});
	clsmap.put("5", new String[]{"S20"});
	clsmap.put("6", new String[]{"S30"});
	clsmap.put("7", new String[]{"S40"});
	clsmap.put("8", new String[]{"S50"});
	clsmap.put("9", new String[]{"S60"});
	clsmap.put("10", new String[]{"P40"});
	clsmap.put("11", new String[]{"S10"});
	clsmap.put("12", new String[]{"S40"});

    // Overwrites the three entries set just above, so -range changes the codes for classes 10 to
    // 12 only; e.g. classid 11 goes from S10 to S31.
    if(isClassRanged()) {
	  clsmap.put("10", new String[]{"P61"});
	  clsmap.put("11", new String[]{"S31"});
	  clsmap.put("12", new String[]{"S61"});
	}
  }

  public String getSite() {
	return site;
  }

  public String post(Connection privateConn, Connection centerConn,
	                 Connection globalConn, Map transientVar) throws Exception {

	// Refills clsmap from the current classranged value on every call.
	init();

	Map<String, TCourse> crsmap = createCoursePart(privateConn);
	Map<String, TExercise> ctxmap = createExercisePart(privateConn);
	Map<String, String> lesmap = createLessonPart(privateConn);

	KnSQL knsql = new KnSQL(this);
	knsql.append("insert into tquest(site,courseid,lessonid,questid,questtype,questlevel,");
	knsql.append("questoption,randomized,userid,ownerid,answerfile,");
	knsql.append("catid,refid,refno,questno,questcontents) ");
	knsql.append("values(?site,?courseid,?lessonid,?questid,?questtype,?questlevel,");
	knsql.append("?questoption,?randomized,?userid,?ownerid,?answerfile,");
	knsql.append("?catid,?refid,?refno,?questno,?questcontents) ");

	// These values stay the same for every question; the remaining parameters are reset for each
	// inserted row.
	knsql.setParameter("site", getSite());
	knsql.setParameter("questtype", "C");
	knsql.setParameter("questoption", "C");
	knsql.setParameter("randomized", "1");
	knsql.setParameter("userid", getCurrentUser());
	knsql.setParameter("ownerid", "genius");
	knsql.setParameter("catid", "EX");

	KnSQL cnsql = new KnSQL(this);
	cnsql.append("insert into tchoice(site,courseid,lessonid,questid,choiceid,");
	cnsql.append("seqno,answered,choicecontents) ");
	cnsql.append("values(?site,?courseid,?lessonid,?questid,?choiceid,");
	cnsql.append("?seqno,?answered,?choicecontents) ");

	cnsql.setParameter("site", getSite());

	KnSQL sql = new KnSQL(this);
	sql.append("select exercisecontent.*,exercise.classid ");
	sql.append("from exercisecontent,exercise ");
	sql.append("where exercisecontent.problemid = exercise.problemid ");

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

	  // The classid must be a key set in init, and the course of each texercise row must be in
	  // tcourse, because the lookups below use their results directly. A problemid-clscode pair
	  // with no texercise row is not converted.
	  String[] clsids = clsmap.get(classid+"");

	  for(String clsid : clsids) {
	    TExercise tx = ctxmap.get(problemid+"-"+clsid);
	    if (tx == null) continue;
		TCourse tc = crsmap.get(tx.courseid);

	    System.out.println("pid=" + problemid + ", tx=" + tx);

	    String pid = subproblemid+"";
	    String qno = questno +"";
	    // The padding counts are 8 and 6 minus the digit counts, e.g. subproblemid 123 and questno
	    // 4 give counts 5 and 5, with 123 and 4 following them. The course's subject and class
	    // come in front.
	    String keyid = "QE-" + tc.subjectid + "-" + tc.classid + "-" +
	                   BeanUtility.getPadding("0", 8-pid.length()) + subproblemid + "-" +
	        	   BeanUtility.getPadding("0", 6-qno.length()) + questno;
        String lessonid = lesmap.get(tx.courseid);

	    String answerfile = null;
	    // hasfile 1 names a .flv file and 2 a .pps file; any other value leaves answerfile null.
	    // E.g. subproblemid 57 with indexfile 2 gives 57_2.flv.
	    if(hasfile==1) {
	      answerfile = subproblemid+"_"+indexfile+".flv";
	    }else if(hasfile==2) {
	      answerfile = subproblemid+"_"+indexfile+".pps";
	    }

	    // rate 30 gives level 3 and 20 gives level 2; 10 and any other rate keep the default level
	    // 1.
	    int level = 1;
	    if(rate==30) {
	  	  level = 3;
	    }else if(rate==20) {
	  	  level = 2;
	    }else if(rate==10) {
	  	  level = 1;
	    }

	    // refid carries the source problemid and refno the subproblemid, so each question can be
	    // traced back to its exercisecontent row.
	    knsql.setParameter("questid", keyid);
	    knsql.setParameter("courseid", tx.courseid);
	    knsql.setParameter("lessonid", lessonid);
	    knsql.setParameter("refid", problemid);
	    knsql.setParameter("refno", subproblemid);
	    knsql.setParameter("questno", questno);
	    knsql.setParameter("answerfile", answerfile);
	    knsql.setParameter("questlevel", level);
	    knsql.setParameter("questcontents", question);

	    // The question is inserted before its choices, which reuse the same questid, courseid and
	    // lessonid.
	    knsql.executeUpdate(privateConn);

	    String choices[] = new String[]{choice1,choice2,choice3,choice4};

	    // the first choice is the correct answer
	    for(int i=0; i < choices.length; i++) {
		  cnsql.setParameter("questid", keyid);
		  cnsql.setParameter("courseid", tx.courseid);
		  cnsql.setParameter("lessonid", lessonid);
		  // Choices get ids C1 to C4 and seqno 1 to 4, following choice1 to choice4.
		  cnsql.setParameter("choiceid", "C"+(i+1));
		  cnsql.setParameter("seqno", i+1);
		  cnsql.setParameter("answered", i==0 ? "1" : "0");
		  cnsql.setParameter("choicecontents", choices[i]);
		  cnsql.executeUpdate(privateConn);
	    }
	  }
	}
	rs.close();

	// Returns null; all output is written through executeUpdate.
	return null;
  }

  @Override
  public void readArguments(String[] args) throws Exception {
    // Only -site and -range are handled here; every argument, these included, is then passed on to
    // the base class.
    if(args == null) return;
    if(args.length > 0){
      int sz = args.length;
      for(int i=0; i<sz; i++){
        String para = args[i];
        if(para.equalsIgnoreCase("-site")){
          // A following argument is taken as the value only if it does not start with a dash.
          if(args.length > (i+1) && args[i+1].charAt(0) != '-'){
            this.setSite(args[i+1]);
          }
        } else if(para.equalsIgnoreCase("-range")){
          // A bare -range means true. A following value is parsed with Boolean.valueOf, so only
          // "true" in any letter case keeps it on, e.g. -range no turns it off.
          setClassRanged(true);
          if(args.length > (i+1) && args[i+1].charAt(0) != '-'){
            setClassRanged(Boolean.valueOf(args[i+1]).booleanValue());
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

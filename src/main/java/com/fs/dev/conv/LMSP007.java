/*
 * Links exam questions to exams by writing tquestset rows, one for each texam row that matches a
 * source row's problemid and class code. post runs init and loads tcourse and texam into maps. For
 * each row of examcontent joined to exam, it builds a QX question id from the course of the first
 * class code. It then inserts that id under the course and exam id of each matching texam row. The
 * site and the -range flag are read by init and the insert at the start of post, so they must be
 * set before it runs.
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

public class LMSP007 extends JPost {

  /**
   * Holds one texam row; examid is written as topicid and courseid as the row's course.
   */
  class TExam {
    public String examid;
    public String courseid;
    public int refid;
    public String clscode;

    public void fetchResult(ResultSet rs) throws Exception {
      examid = rs.getString("examid");
      courseid = rs.getString("courseid");
      refid = rs.getInt("refid");
      clscode = rs.getString("clscode");
    }
  }

  /**
   * Only the first class code's course is looked up here; it supplies the subject and class parts
   * of the question id.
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
   * Source classes 10 to 12 map to three codes each unless -range is set, so one source row can
   * yield up to three tquestset rows.
   */
  private Map<String, String[]> clsmap = new HashMap<String, String[]>();
  /**
   * Written to the site column of every tquestset row, and replaced by the value after -site.
   */
  private String site = "00";
  private boolean classranged = false;

  public LMSP007() {
    super("LMSP007");
    setSection("ELMS");
  }

  /**
   * With no arguments only usage is printed; otherwise mainpost runs with running validation and
   * the connection pool off. Errors are printed and not rethrown.
   */
  public static void main(String[] params) {
    try {
      if(params.length > 0){
        LMSP007 postutil = new LMSP007();
        postutil.setValidateRunning(false);
        postutil.setConnectionPool(false);
        postutil.mainpost(params);
      }else{
        usage(LMSP007.class);
      }
    } catch (SQLException sqle) {
      sqle.printStackTrace(System.err);
      System.err.println("ERROR CODE : " + sqle.getErrorCode());
    } catch (Throwable thr) {
      thr.printStackTrace(System.err);
    }
  }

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

  private Map<String, TExam> createExamPart(Connection connection) throws Exception {
    Map<String, TExam> result = new HashMap<String, TExam>();
    KnSQL sql = new KnSQL(this);

    sql.append("select examid,courseid,refid,clscode ");
    sql.append("from texam ");

    ResultSet rs = sql.executeQuery(connection);
    while (rs.next()) {
      TExam tx = new TExam();
      tx.fetchResult(rs);
      // The key is refid and clscode joined by a dash, e.g. 15-P50; a later duplicate replaces the
      // earlier row.
      result.put(tx.refid+"-"+tx.clscode, tx);
    }
    rs.close();

    return result;
  }

  /**
   * Maps each courseid to one lessonid, the last one returned when a course has several; post here
   * writes the fixed lessonid EXAM instead.
   */
  Map<String, String> createLessonPart(Connection connection) throws Exception {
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
	clsmap.put("10", new String[]{"P40", "P50", "P60"});
	clsmap.put("11", new String[]{"S10", "S20", "S30"});
	clsmap.put("12", new String[]{"S40", "S50", "S60"});

    // With -range the three-code arrays are replaced by single codes, e.g. classid 12 goes from
    // S40, S50, S60 to S61 only.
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

	init();

	Map<String, TCourse> crsmap = createCoursePart(privateConn);
	Map<String, TExam> ctxmap = createExamPart(privateConn);

	KnSQL knsql = new KnSQL(this);
	knsql.append("insert into tquestset(site,courseid,lessonid,topicid,questid)");
	knsql.append("values(?site,?courseid,?lessonid,?topicid,?questid)");

	knsql.setParameter("site", getSite());
	// Every row goes under lesson EXAM; site and lessonid stay fixed while courseid, topicid and
	// questid change per row.
	knsql.setParameter("lessonid", "EXAM");

	KnSQL sql = new KnSQL(this);
	sql.append("select examcontent.*,exam.classid ");
	sql.append("from examcontent,exam ");
	sql.append("where examcontent.problemid = exam.problemid ");

	ResultSet rs = sql.executeQuery(privateConn);

	while (rs.next()) {
	  int subproblemid = rs.getInt("subproblemid");
	  int problemid = rs.getInt("problemid");
	  int questno = rs.getInt("questionno");

	  int classid = rs.getInt("classid");

	  // The classid must be a key set in init, and the first code's course must be in tcourse. A
	  // problemid-clscode pair with no texam row is not converted.
	  String[] clsids = clsmap.get(classid+"");
	  // question id is built from the first class code's course
	  TExam tx1 = ctxmap.get(problemid+"-"+clsids[0]);
	  // If the first code has no texam row, the whole source row is skipped, even when other codes
	  // have one.
	  if (tx1 == null) continue;
	  TCourse tc1 = crsmap.get(tx1.courseid);

	  // E.g. problemid 15 with classid 10, not ranged, tries 15-P40, 15-P50 and 15-P60 and inserts
	  // a row for each that exists, all with the same question id.
	  for(String clsid : clsids) {
	    TExam tx = ctxmap.get(problemid+"-"+clsid);
	    if (tx == null) continue;
	    System.out.println("pid=" + problemid + ", tx=" + tx);

	    String pid = subproblemid+"";
	    String qno = questno +"";
	    // The padding counts are 8 and 6 minus the digit counts of subproblemid and questno. The
	    // id depends only on the source row and the first course, so it is the same on every pass
	    // of this loop.
	    String keyid = "QX-" + tc1.subjectid + "-" + tc1.classid + "-" +
	        	   BeanUtility.getPadding("0", 8-pid.length()) + subproblemid + "-" +
	                   BeanUtility.getPadding("0", 6-qno.length()) + questno;

	    knsql.setParameter("courseid", tx.courseid);
	    knsql.setParameter("topicid", tx.examid);
	    knsql.setParameter("questid", keyid);
	    knsql.executeUpdate(privateConn);
	  }
	}
	rs.close();

	// Returns null; all output is written through executeUpdate.
	return null;
  }

  @Override
  public void readArguments(String[] args) throws Exception {
    // Only -site and -range are handled here, with the same value rules as the exercise converter;
    // all arguments then go on to the base class.
    if(args == null) return;
    if(args.length > 0){
      int sz = args.length;
      for(int i=0; i<sz; i++){
        String para = args[i];
        if(para.equalsIgnoreCase("-site")){
          if(args.length > (i+1) && args[i+1].charAt(0) != '-'){
            this.setSite(args[i+1]);
          }
        } else if(para.equalsIgnoreCase("-range")){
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

/*
 * Converts exercise content into tquestset rows. post first loads three lookup maps from tcourse,
 * texercise and tlesson. It then walks every exercisecontent row joined to its exercise, maps the
 * exercise classid to one or more class codes through clsmap, and inserts one row for each class
 * code and level that texercise holds. init runs at the start of post and fills clsmap. The
 * entries for classids 10 to 12 depend on the class-ranged flag, which readArguments sets from
 * -range. The insert statement is built once with site bound, and its other four parameters are
 * rebound before every executeUpdate; post reads and writes only through the private connection.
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
 * @Domain: Related Quests
 */
public class LMSP008 extends JPost {

   //-----------------------------------------------------------------------
   class TExercise {
      /**
       * Holds one texercise row; refid, clscode and level are the parts of the two lookup keys
       * built in createExercisePart, and exerciseid becomes the topicid of each insert.
       */
      public String exerciseid;
      public String courseid;

      public int refid;
      public String clscode;
      public int level;

      /**
       * Reads columns by name from the current row; level comes from the exerciselevel column, and
       * getInt turns an SQL null into 0.
       */
      public void fetchResult(ResultSet rs) throws Exception {
         exerciseid = rs.getString("exerciseid");
         courseid = rs.getString("courseid");

         refid = rs.getInt("refid");
         clscode = rs.getString("clscode");
         level = rs.getInt("exerciselevel");
      }
   }

   //-----------------------------------------------------------------------
   class TCourse {
      /**
       * Holds one tcourse row; post puts its subjectid and classid into every quest id it builds.
       */
      public String courseid;
      public String classid;
      public String subjectid;

      public void fetchResult(ResultSet rs) throws Exception {
         courseid = rs.getString("courseid");
         classid = rs.getString("classid");
         subjectid = rs.getString("subjectid");
      }

      /**
       * Appends the three fields to Object's default class-and-hash string, for log output.
       */
      public String toString() {
         return super.toString() + "{courseid=" + courseid + ",classid=" + classid + ",subjectid=" + subjectid + "}";
      }
   }

   //#######################################################################
   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   private String site = "00";
   /**
    * Set by readArguments from -range; init reads it to choose the codes for classids 10 to 12.
    */
   private boolean classranged = false;

   /**
    * Maps an exercise classid, written as decimal text, to the class codes whose texercise rows
    * are looked up; refilled by init at the start of each post.
    */
   private Map<String, String[]> clsmap = new HashMap<String, String[]>();

   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   public LMSP008() {
      super("LMSP008");

      setSection("ELMS");
   }

   //#######################################################################
   public static void main(String args[]) {
      // Runs only when arguments are given, otherwise prints the class usage; an SQLException also
      // prints its vendor error code, any other Throwable only its stack trace.
      try {
         if (args.length > 0) {
            LMSP008 post = new LMSP008();
            post.setValidateRunning(false);
            post.setConnectionPool(false);
            post.mainpost(args);
         } else {
            usage(LMSP008.class);
         }
      } catch (SQLException ex) {
         ex.printStackTrace(System.err);
         System.err.println("ERROR CODE : " + ex.getErrorCode());
      } catch (Throwable ex) {
         ex.printStackTrace(System.err);
      }
   }

   //-----------------------------------------------------------------------
   private Map<String, TCourse> createCoursePart(Connection connection) throws Exception {
      // Loads every tcourse row into a map keyed by courseid; a later row with the same courseid
      // replaces the earlier one.
      ResultSet rs = null;
      KnSQL sql = null;
      TCourse tc = null;

      Map<String, TCourse> result = new HashMap<String, TCourse>();

      //Build data on memory-------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select courseid,classid,subjectid ");
      sql.append("from tcourse ");

      //-----------------------------------------------
      rs = sql.executeQuery(connection);
      while (rs.next()) {
         tc = new TCourse();
         tc.fetchResult(rs);

         result.put(tc.courseid, tc);
      }
      rs.close();
      return result;
   }

   //-----------------------------------------------------------------------
   private Map<String, TExercise> createExercisePart(Connection connection, Map<String, TExercise> texmap) throws Exception {
      // Fills two views of texercise in one pass: the returned map keyed refid-clscode-level and
      // the caller's texmap keyed refid-clscode. For refid 12, clscode P40 and level 2 the keys
      // are "12-P40-2" and "12-P40"; rows differing only in level share the texmap key, so texmap
      // keeps the last one read and post takes its course from that row.
      ResultSet rs = null;
      KnSQL sql = null;
      TExercise tx = null;
      String key = null;

      Map<String, TExercise> result = new HashMap<String, TExercise>();

      //Build data on memory-------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select exerciseid,courseid,refid,clscode,exerciselevel ");
      sql.append("from texercise ");

      //-----------------------------------------------
      rs = sql.executeQuery(connection);
      while (rs.next()) {
         tx = new TExercise();
         tx.fetchResult(rs);

         // Keyed by refid-clscode-level
         key = tx.refid + "-" + tx.clscode + "-" + tx.level;
         result.put(key, tx);

         // Keyed by refid-clscode
         key = tx.refid + "-" + tx.clscode;
         texmap.put(key, tx);
      }
      rs.close();
      return result;
   }

   //-----------------------------------------------------------------------
   private Map<String, String> createLessonPart(Connection connection) throws Exception {
      // Maps courseid to lessonid from tlesson; when a course has several lessons only the last
      // row read survives, so every insert for that course gets the same lessonid.
      ResultSet rs = null;
      KnSQL sql = null;
      String courseid = null;
      String lessonid = null;

      Map<String, String> result = new HashMap<String, String>();

      //Build data on memory-------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select courseid,lessonid ");
      sql.append("from tlesson ");

      //-----------------------------------------------
      rs = sql.executeQuery(connection);
      while (rs.next()) {
         lessonid = rs.getString("lessonid");
         courseid = rs.getString("courseid");
         result.put(courseid, lessonid);
      }
      rs.close();
      return result;
   }

   //-----------------------------------------------------------------------
   private void init() {

      // Classids 1 to 9 map to one code each and 10 to 12 to three; since put replaces entries,
      // calling init on each post leaves the same table for the same flag.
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

      // With ranging on, the three-code entries are overwritten by one code each, so classid 10
      // then yields only P61 instead of P40, P50 and P60.
      if (isClassRanged()) {
         clsmap.put("10", new String[]{"P61"});
         clsmap.put("11", new String[]{"S31"});
         clsmap.put("12", new String[]{"S61"});
      }
   }

   //-----------------------------------------------------------------------
   public String getSite() {
      // The site bound into every insert; "00" unless -site supplied a value.
      return site;
   }

   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   //privateConn : เชื่อมไปยังฐานข้อมูลส่วนบุคคลเป้าหมาย
   //centerConn  : เชื่อมไปยังฐานข้อมูลส่วนกลาง
   //globalConn  : เชื่อมไปยังฐานข้อมูลส่วนเครือข่าย
   public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception {
      KnSQL knsql = null;
      KnSQL sql = null;
      ResultSet rs = null;
      int subproblemid = 0;
      int problemid = 0;
      int questno = 0;
      int classid = 0;
      String pid;
      String qno;
      String keyid;
      String exerciseid;
      TExercise tx = null;
      TCourse tc = null;

      Map<String, TExercise> texmap; // key is problemid-cls
      Map<String, TExercise> ctxmap; // key is problemid-cls-level
      Map<String, TCourse> crsmap;
      Map<String, String> lesmap;

      // init comes first so clsmap reflects the current -range setting before any row is mapped.
      init();

      // texmap must exist before createExercisePart, which fills it as a side effect while
      // building ctxmap.
      texmap = new HashMap<String, TExercise>();
      crsmap = createCoursePart(privateConn);
      ctxmap = createExercisePart(privateConn, texmap);
      lesmap = createLessonPart(privateConn);

      knsql = new KnSQL(this);
      //-----------------------------------------------
      knsql.append("insert into tquestset(site,courseid,lessonid,topicid,questid)");
      knsql.append("values(?site,?courseid,?lessonid,?topicid,?questid)");

      // site is bound once for the whole run; the other four parameters are rebound before each
      // executeUpdate.
      knsql.setParameter("site", getSite());

      //-----------------------------------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select exercisecontent.*,exercise.classid ");
      // exercise.classid is pulled in through the problemid join because clsmap is keyed by it;
      // content rows with no matching exercise are not returned.
      sql.append("from exercisecontent,exercise ");
      sql.append("where exercisecontent.problemid = exercise.problemid ");

      //-----------------------------------------------
      rs = sql.executeQuery(privateConn);
      while (rs.next()) {
         subproblemid = rs.getInt("subproblemid");
         problemid = rs.getInt("problemid");

         questno = rs.getInt("questionno");
         classid = rs.getInt("classid");

         // pid and qno are the decimal texts whose lengths fix how many zeros pad the quest id.
         pid = "" + subproblemid;
         qno = "" + questno;
         // Every classid read here must have an entry in clsmap. A problem with no texercise row
         // for the first code, or for one of the levels, is not converted there.
         String[] clsids = clsmap.get("" + classid);

         // Get TExercise of the first class code of classid
         tx = texmap.get(problemid + "-" + clsids[0]);
         if (tx == null) continue;

         // Get TCourse from TExercise
         tc = crsmap.get(tx.courseid);

         // tc comes from the first-code exercise and is reused for every code and level, so all
         // quest ids of one content row carry that course's subject and class.
         for (String clsid : clsids) {

            // Levels 1 to 3 are tried for each code, so a three-code classid can insert up to nine
            // tquestset rows for one content row.
            for (int level = 1; level <= 3; level++) {

               tx = ctxmap.get(problemid + "-" + clsid + "-" + level);
               // Logs every lookup, misses included, where tx prints as null.
               System.out.println("pid=" + problemid + ", tx=" + tx);
               if (tx == null) continue;

               // subproblemid is padded to 8 digits and the question number to 6: subjectid MA,
               // classid 05, subproblemid 123 and questionno 7 give QE-MA-05-00000123-000007. The
               // id uses subproblemid while the lookups use problemid, and it does not vary with
               // code or level, so all inserts of one content row share it.
               keyid = "QE-" + tc.subjectid + "-" + tc.classid + "-" + BeanUtility.getPadding("0", 8 - pid.length()) + pid + "-" + BeanUtility.getPadding("0", 6 - qno.length()) + questno;
               exerciseid = tx.exerciseid;

               // A course with no tlesson row gives null here, and that null is what gets bound as
               // lessonid.
               String lessonid = lesmap.get(tx.courseid);
               knsql.setParameter("topicid", exerciseid);
               knsql.setParameter("courseid", tx.courseid);
               knsql.setParameter("questid", keyid);
               knsql.setParameter("lessonid", lessonid);

               // Update to database
               knsql.executeUpdate(privateConn);
            }
         }

      }
      // The result is always null; the work shows only as inserted rows and console lines.
      rs.close();
      return null;
   }

   //-----------------------------------------------------------------------
   public void readArguments(String[] args) throws Exception {
      // A null array returns before the superclass parses anything.
      if (args == null) {
         return;
      }

      if (args.length > 0) {
         String para;
         int sz = args.length;

         for (int i = 0; i < sz; i++) {
            para = args[i];

            if (para.equalsIgnoreCase("-site")) {
               // A value is taken only if a next argument exists and does not begin with '-'; the
               // index is not advanced, so the value is also checked as an option on the next
               // pass.
               if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
                  setSite(args[i + 1]);
               }

               //----------------------------------------------------------------
            } else if (para.equalsIgnoreCase("-range")) {
               // -range alone turns ranging on; a following value goes through Boolean.valueOf, so
               // anything other than "true" in any letter case turns it back off.
               setClassRanged(true);

               if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
                  setClassRanged(Boolean.valueOf(args[i + 1]));
               }
            }
         }   //-- end of for
      }

      // All arguments, those handled here included, then go to JPost's own parsing.
      super.readArguments(args);
   }

   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   public void setSite(String site) {
      this.site = site;
   }

   //-----------------------------------------------------------------------
   public void setClassRanged(boolean ranged) {
      this.classranged = ranged;
   }

   /**
    * Read by init at the start of every post call.
    */
   public boolean isClassRanged() {
      return classranged;
   }
}

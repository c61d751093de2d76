/*
 * Compares a text file of attachment names, one per line, with the attachfile column of
 * tlessoncontent and prints whichever side lacks a match. post reads the option field. With "db",
 * it prints each stored attachment missing from the file and resolves class, subject and chapter
 * names through tcourse, tclass and tsubject. With any other value, it prints each file line
 * missing from the database. The site, file name and option come from readArguments through -site,
 * -file and -opt; nothing is written to the database, and both compare methods report only to
 * standard output and return null.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.post.JPost;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class LMSP009 extends JPost {

   //-----------------------------------------------------------------------
   class TCourse {
      /**
       * One tcourse row; compareDBWithFile reaches the class and subject names through its classid
       * and subjectid.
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
       * Appends the fields to Object's default class-and-hash string, for log output.
       */
      public String toString() {
         return super.toString() + "{courseid=" + courseid + ",classid=" + classid + ",subjectid=" + subjectid + "}";
      }
   }

   //-----------------------------------------------------------------------
   class TLesson {
      /**
       * One tlessoncontent row, stored by compareFileWithDB under its attachfile.
       */
      public String courseid;

      public String lessonid;
      public String attachfile;
      public String chaptername;

      public void fetchResult(ResultSet rs) throws Exception {
         courseid = rs.getString("courseid");

         lessonid = rs.getString("lessonid");
         attachfile = rs.getString("attachfile");
         chaptername = rs.getString("chaptername");
      }
   }

   //#######################################################################
   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   private String site = "00";
   /**
    * Default name-list path, resolved against the working directory; -file replaces it.
    */
   private String filename = "lesson.txt";
   /**
    * Read by post to pick the compare direction; -opt replaces it.
    */
   private String option = "db";

   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   public LMSP009() {
      super("LMSP009");

      setSection("ELMS");
   }

   //#######################################################################
   public static void main(String args[]) {
      // Runs only when arguments are given, otherwise prints the class usage; SQL failures also
      // print the vendor error code.
      try {
         if (args.length > 0) {
            LMSP009 post = new LMSP009();
            post.setValidateRunning(false);
            post.setConnectionPool(false);
            post.mainpost(args);
         } else {
            usage(LMSP009.class);
         }
      } catch (SQLException ex) {
         ex.printStackTrace(System.err);
         System.err.println("ERROR CODE : " + ex.getErrorCode());
      } catch (Throwable ex) {
         ex.printStackTrace(System.err);
      }
   }

   //-----------------------------------------------------------------------
   private Map<String, String> createClassPart(Connection connection) throws Exception {
      // Maps classid to classname from tclass; names stay as stored and are converted with
      // unicodeToNative only when printed.
      ResultSet rs = null;
      KnSQL sql = null;

      Map<String, String> result = new HashMap<String, String>();

      //Build data on memory-------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select classid,classname ");
      sql.append("from tclass ");

      //-----------------------------------------------
      rs = sql.executeQuery(connection);
      while (rs.next()) {
         result.put(rs.getString("classid"), rs.getString("classname"));
      }
      rs.close();
      return result;
   }

   //-----------------------------------------------------------------------
   private Map<String, TCourse> createCoursePart(Connection connection) throws Exception {
      // Loads every tcourse row keyed by courseid, the later of two equal ids winning.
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
   private Map<String, String> createSubjectPart(Connection connection) throws Exception {
      // Maps subjectid to subjectname from tsubject for the report lines.
      ResultSet rs = null;
      KnSQL sql = null;

      Map<String, String> result = new HashMap<String, String>();

      //Build data on memory-------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select subjectid,subjectname ");
      sql.append("from tsubject");

      //-----------------------------------------------
      rs = sql.executeQuery(connection);
      while (rs.next()) {
         result.put(rs.getString("subjectid"), rs.getString("subjectname"));
      }
      rs.close();
      return result;
   }

   //-----------------------------------------------------------------------
   private void init() {

   }

   //-----------------------------------------------------------------------
   public String compareDBWithFile(Connection privateConn) throws Exception {
      // Builds the three lookups before opening the file, so names are at hand when a missing
      // attachment turns up.
      KnSQL sql = null;
      ResultSet rs = null;

      Map<String, TCourse> crsmap;
      Map<String, String> clsmap;
      Map<String, String> submap;

      crsmap = createCoursePart(privateConn);
      clsmap = createClassPart(privateConn);
      submap = createSubjectPart(privateConn);

      // The TreeMap acts as a set of trimmed lines; repeated lines collapse into one entry.
      Map<String, String> map = new TreeMap<String, String>();
      // A missing file throws here, before the tlessoncontent query runs; lines are decoded with
      // the platform default charset.
      FileInputStream fis = new FileInputStream(getFilename());
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));

      String line = br.readLine();
      while (line != null) {
         line = line.trim();
         map.put(line, line);

         line = br.readLine();
      }
      br.close();

      //-----------------------------------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select courseid,lessonid,attachfile,chaptername ");
      sql.append("from tlessoncontent ");

      //-----------------------------------------------
      rs = sql.executeQuery(privateConn);
      // Each row is checked on its own with no record of names already printed, so a missing name
      // used by two rows is printed twice.
      while (rs.next()) {
         String courseid = rs.getString("courseid");
         String attachfile = rs.getString("attachfile");
         String chaptername = rs.getString("chaptername");

         // Rows with a null or blank attachfile are skipped. Otherwise the database value is
         // compared as stored, untrimmed and case-sensitive. It must equal a trimmed file line
         // exactly to count as present.
         if (attachfile != null && attachfile.trim().length() > 0 && map.get(attachfile) == null) {
            // The lesson's courseid leads to its course, and the course to the class and subject
            // names.
            TCourse tc = crsmap.get(courseid);

            // A class or subject missing from its table yields null, and null is what gets printed.
            String classname = clsmap.get(tc.classid);
            String subjectname = submap.get(tc.subjectid);

            // Values are converted to native text just before output.
            courseid = BeanUtility.unicodeToNative(courseid);
            chaptername = BeanUtility.unicodeToNative(chaptername);
            classname = BeanUtility.unicodeToNative(classname);
            subjectname = BeanUtility.unicodeToNative(subjectname);

            // Tab-separated report of attachment name, class name, subject name and chapter name,
            // with two tabs between fields.
            System.out.println(attachfile + "\t\t" + classname + "\t\t" + subjectname + "\t\t" + chaptername);
         }
      }
      rs.close();
      return null;
   }

   //-----------------------------------------------------------------------
   public String compareFileWithDB(Connection privateConn) throws Exception {
      // Loads the database side first into a TreeMap keyed by attachfile, then streams the file
      // and prints each trimmed line that has no entry.
      KnSQL sql = null;
      ResultSet rs = null;

      Map<String, TLesson> lesmap = new TreeMap<String, TLesson>();
      //-----------------------------------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select courseid,lessonid,attachfile,chaptername ");
      sql.append("from tlessoncontent ");

      //-----------------------------------------------
      rs = sql.executeQuery(privateConn);
      while (rs.next()) {
         TLesson ts = new TLesson();
         ts.fetchResult(rs);
         // Null or blank names are left out; rows sharing a name overwrite each other, which does
         // not change the presence checks.
         if (ts.attachfile != null && ts.attachfile.trim().length() > 0) {
            lesmap.put(ts.attachfile, ts);
         }
      }
      rs.close();

      //-----------------------------------------------------------------------
      FileInputStream fis = new FileInputStream(getFilename());
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));

      String line = br.readLine();
      while (line != null) {
         // Only the file side is trimmed, so a stored name with surrounding spaces never matches;
         // the comparison is case-sensitive.
         line = line.trim();
         if (lesmap.get(line) == null) {
            // Printed once per occurrence, so a missing line repeated in the file prints each
            // time.
            System.out.println(line);
         }

         line = br.readLine();
      }
      br.close();

      // Always returns null; the report exists only on standard output.
      return null;
   }

   //-----------------------------------------------------------------------
   public String getFilename() {
      return filename;
   }

   //-----------------------------------------------------------------------
   public String getOption() {
      return option;
   }

   //-----------------------------------------------------------------------
   public String getSite() {
      return site;
   }

   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   //privateConn : เชื่อมไปยังฐานข้อมูลส่วนบุคคลเป้าหมาย
   //centerConn  : เชื่อมไปยังฐานข้อมูลส่วนกลาง
   //globalConn  : เชื่อมไปยังฐานข้อมูลส่วนเครือข่าย
   public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception {
      // init has an empty body here; only privateConn is handed on, and the other two connections
      // are not used by this method.
      init();

      // Compared without regard to case, so "DB" selects the same path as the default "db".
      if ("db".equalsIgnoreCase(getOption())) {
         return compareDBWithFile(privateConn);

      } else {
      	return compareFileWithDB(privateConn);
      }
   }

   //-----------------------------------------------------------------------
   public void readArguments(String[] args) throws Exception {
      if (args == null) {
         return;
      }

      if (args.length > 0) {
         String para;
         int sz = args.length;

         for (int i = 0; i < sz; i++) {
            para = args[i];

            if (para.equalsIgnoreCase("-site")) {
               // Every option follows the same rule: a value is taken only when a next argument
               // exists and does not start with '-', otherwise the current value stays.
               if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
                  setSite(args[i + 1]);
               }

               //----------------------------------------------------------------
            } else if (para.equalsIgnoreCase("-file")) {
               if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
                  // The path is stored as given and opened only when a compare method runs.
                  setFilename(args[i + 1]);
               }

               //----------------------------------------------------------------
            }
            else if (para.equalsIgnoreCase("-opt")) {
               // Any text is accepted; only "db" in any case selects the database-first direction.
               if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
                  setOption(args[i + 1]);
               }
            }
         }   //-- end of for
      }

      // All arguments, including those handled here, then go to JPost's own parsing.
      super.readArguments(args);
   }

   //-----------------------------------------------------------------------
   public void setFilename(String filename) {
      this.filename = filename;
   }

   //-----------------------------------------------------------------------
   public void setOption(String option) {
      this.option = option;
   }

   //-----------------------------------------------------------------------
   public void setSite(String site) {
      this.site = site;
   }
}

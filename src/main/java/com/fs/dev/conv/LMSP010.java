/*
 * Compares a text file of answer-file names with the answerfile column of the tquest rows in one
 * category and prints the names one side lacks. The category defaults to EX and is bound into both
 * queries. post picks the direction from the option field. With "db", it prints each stored answer
 * file missing from the file, once per name, with class and subject names resolved through
 * tcourse, tclass and tsubject. With any other value, it prints each file line that no answer file
 * in the category matches. readArguments fills site, file, category and option from -site, -file,
 * -cat and -opt; nothing is written, and results reach standard output only.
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

public class LMSP010 extends JPost {

   //-----------------------------------------------------------------------
   class TCourse {
      /**
       * One tcourse row; compareDBWithFile follows its classid and subjectid to the class and
       * subject names it prints.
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

   //#######################################################################
   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   private String site = "00";
   /**
    * Default name-list path, relative to the working directory; -file replaces it.
    */
   private String filename = "exercise.txt";
   /**
    * The catid value bound into both tquest queries; -cat replaces it.
    */
   private String category = "EX";
   /**
    * Read by post to choose the compare direction; -opt replaces it.
    */
   private String option = "db";

   //-----------------------------------------------------------------------
   //-----------------------------------------------------------------------
   public LMSP010() {
      super("LMSP010");

      setSection("ELMS");
   }

   //#######################################################################
   public static void main(String args[]) {
      // Runs only when arguments are given, otherwise prints the class usage; SQL failures also
      // print the vendor error code.
      try {
         if (args.length > 0) {
            LMSP010 post = new LMSP010();
            post.setValidateRunning(false);
            post.setConnectionPool(false);
            post.mainpost(args);
         } else {
            usage(LMSP010.class);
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
      // Maps classid to classname from tclass, left as stored until converted for printing.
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
      // Loads every tcourse row keyed by courseid; a repeated courseid keeps the last row read.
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
      // Loads the lookups and the file before the tquest query, so every report line can be built
      // as rows arrive.
      KnSQL sql = null;
      ResultSet rs = null;

      Map<String, TCourse> crsmap;
      Map<String, String> clsmap;
      Map<String, String> submap;

      crsmap = createCoursePart(privateConn);
      clsmap = createClassPart(privateConn);
      submap = createSubjectPart(privateConn);

      // Used as a set of trimmed file lines; repeated lines collapse into one key.
      Map<String, String> map = new TreeMap<String, String>();
      // A missing file throws here before any tquest row is read; the reader decodes with the
      // platform default charset.
      FileInputStream fis = new FileInputStream(getFilename());
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));

      String line = br.readLine();
      while (line != null) {
         line = line.trim();
         map.put(line, line);

         line = br.readLine();
      }
      br.close();

      // Records each answer file already reported, so a name shared by several tquest rows prints
      // only once.
      Map<String, String> tmap = new HashMap<String, String>();

      //-----------------------------------------------------------------------
      sql = new KnSQL(this);
      //-----------------------------------------------
      sql.append("select courseid,lessonid,questid,answerfile ");
      sql.append("from tquest ");
      // ?catid is a named placeholder that setParameter fills before the query runs.
      sql.append("where catid=?catid ");
      sql.setParameter("catid", getCategory());

      //-----------------------------------------------
      rs = sql.executeQuery(privateConn);
      while (rs.next()) {
         String courseid = rs.getString("courseid");
         String answerfile = rs.getString("answerfile");

         // A row is reported only when its answer file is non-null, not blank, absent from the
         // file and not yet reported; the stored value is compared untrimmed and case-sensitive.
         if (answerfile != null && answerfile.trim().length() > 0 && map.get(answerfile) == null && tmap.get(answerfile) == null) {
            tmap.put(answerfile, answerfile);

            // The quest row's courseid leads to its course, and through it to the class and
            // subject names.
            TCourse tc = crsmap.get(courseid);

            // A missing class or subject yields null, which is printed as such.
            String classname = clsmap.get(tc.classid);
            String subjectname = submap.get(tc.subjectid);

            courseid = BeanUtility.unicodeToNative(courseid);
            classname = BeanUtility.unicodeToNative(classname);
            subjectname = BeanUtility.unicodeToNative(subjectname);

            // Tab-separated report of answer file, class name and subject name, with two tabs
            // between fields.
            System.out.println(answerfile + "\t\t" + classname + "\t\t" + subjectname);
         }
      }
      rs.close();
      return null;
   }

   //-----------------------------------------------------------------------
   public String compareFileWithDB(Connection privateConn) throws Exception {
      // Selects only answerfile, since this direction needs nothing but the set of names in the
      // category.
      KnSQL sql = null;
      ResultSet rs = null;

      Map<String, String> tmap = new HashMap<String, String>();

      //---------------------------------------------
      sql = new KnSQL(this);

      sql.append("select answerfile ");
      sql.append("from tquest ");
      sql.append("where catid=?catid ");
      sql.setParameter("catid", getCategory());

      //---------------------------------------------
      rs = sql.executeQuery(privateConn);
      while (rs.next()) {
         String answerfile = rs.getString("answerfile");
         // Null or blank names are left out; the HashMap serves as a set, so duplicate names
         // collapse.
         if (answerfile != null && answerfile.trim().length() > 0) {
            tmap.put(answerfile, answerfile);
         }
      }
      rs.close();

      //-----------------------------------------------------------------------
      FileInputStream fis = new FileInputStream(getFilename());
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));

      String line = br.readLine();
      while (line != null) {
         // Trimmed file lines are looked up against untrimmed stored names, case-sensitively.
         line = line.trim();
         if (tmap.get(line) == null) {
            // A missing line is printed each time it appears in the file.
            System.out.println(line);
         }

         line = br.readLine();
      }
      br.close();

      // Always returns null; the report exists only on standard output.
      return null;
   }

   //-----------------------------------------------------------------------
   public String getCategory() {
      return category;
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
      init();

      // Compared without regard to case, so "DB" selects the same path as the default "db"; only
      // privateConn is handed on.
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
               // Each option takes a value only when a next argument exists and does not start
               // with '-'; otherwise the current value stays.
               if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
                  setSite(args[i + 1]);
               }

               //----------------------------------------------------------------
            } else if (para.equalsIgnoreCase("-file")) {
               if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
                  setFilename(args[i + 1]);
               }

               //----------------------------------------------------------------
            } else if (para.equalsIgnoreCase("-cat")) {
               if (args.length > i + 1 && args[i + 1].charAt(0) != '-') {
                  // Any text is taken as the category; it is not checked against tquest before the
                  // queries run.
                  setCategory(args[i + 1]);
               }

               //----------------------------------------------------------------
            } else if (para.equalsIgnoreCase("-opt")) {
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
   public void setCategory(String category) {
      this.category = category;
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

/*
 * Reads legacy exam, examcontent and tcourse rows over one connection and inserts matching texam
 * rows over that same connection. post first fills the class and subject code maps in init, then
 * loads three lookup maps: content counts and time limits per problem, term 1 courses keyed by
 * "classcode-subjectcode", and the rate counts per problem that give the exam level. It then scans
 * every exam and writes one insert for each class code that exam's class maps to. Rows whose
 * course can't be found are skipped. readArguments sets the site and the class-range mode that
 * init needs, so it must run before post.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
   Converts exam problems into texam records, one record per mapped class code.
  */

public class LMSP001 extends JPost {
   /**
    * One row of the per-problem count query. counter is the number of examcontent rows and becomes
    * units, setunits and scored. A new TContent with all fields 0 stands in when a problem has no
    * content rows.
    */
   class TContent {
      public int problemid, counter, timelimit;

      public void fetchResult(ResultSet rs) throws Exception {
         problemid = rs.getInt("problemid");
         counter = rs.getInt("counter");
         timelimit = rs.getInt("timelimit");
      }
   }

   /**
    * One term 1 course. createCoursePart stores it under classid + "-" + subjectid so that the
    * exam loop can find it from mapped codes.
    */
   class TCourse {
      public String courseid, classid, subjectid;

      public void fetchResult(ResultSet rs) throws Exception {
         courseid = rs.getString("courseid");
         classid = rs.getString("classid");
         subjectid = rs.getString("subjectid");
      }

      public String toString() {
         return super.toString() +"{courseid="+courseid+",classid="+classid+",subjectid="+subjectid+"}";
      }
   }

   /**
    * Gathers all the rate rows of one problem so that weightLevel can pick the rate with the most
    * rows.
    */
   class TWeight {
      public String problemid = null;

      private Vector<TWeightLevel> vector = new Vector();

      public void add(TWeightLevel t) {
         vector.addElement(t);
      }

      // Level from the most frequent rate: 10 -> 1, 20 -> 2, 30 -> 3; all counts equal -> 2
      public int weightLevel() {
         // min starts at the first row, so the vector must not be empty; createWeightLevel always
         // adds a row right after it creates a TWeight. max starts as a blank level with count 0,
         // so the first row with a positive count replaces it, and with the strict < a tie keeps
         // the earlier row. Example: rate 10 with 3 rows and rate 20 with 5 rows gives max = rate
         // 20, min = rate 10, so the result is 2. A problem with one rate has max equal to min and
         // also returns 2. A top rate other than 10, 20 or 30 falls through to 1.
         TWeightLevel min = vector.elementAt(0);
         TWeightLevel max = new TWeightLevel();
         for (TWeightLevel twl : vector) {
            if (max.ratecount<twl.ratecount)
               max = twl;
            if (min.ratecount>twl.ratecount)
               min = twl;
         }
         if (max.ratecount>min.ratecount) {
            if (max.rate==10) return 1;
            else if (max.rate==20) return 2;
            else if (max.rate==30) return 3;
         } else if (max.ratecount==min.ratecount) return 2;
         return 1;
      }
   }

   /**
    * Inherits problemid from TWeight and adds the rate and how many examcontent rows of that
    * problem carry it.
    */
   class TWeightLevel extends TWeight {
      public int rate = 0, ratecount = 0;

      public void fetchResult(ResultSet rs) throws Exception {
         problemid = rs.getString("problemid");
         rate = rs.getInt("rate");
         ratecount = rs.getInt("ratecount");
      }

      public String toString() {
         return super.toString() +"{problemid="+problemid+",rate="+rate+",ratecount="+ratecount+"}";
      }
   }

   /**
    * Written into every inserted texam row. The default "00" is replaced by a value given with
    * -site.
    */
   private String site="00";
   /**
    * Set by -range. init reads it to decide whether source classes 10 to 12 map to three codes
    * each or to one code each.
    */
   private boolean classranged = false;

   /**
    * Maps a source classid, as text, to the target class codes. Each code in the array produces
    * its own insert for every exam of that class.
    */
   private Map<String,String[]> clsmap = new HashMap();
   /**
    * Maps a source subjectid, as text, to the subject code used in course keys. Only the ids
    * listed in init have a code.
    */
   private Map<String,String> submap = new HashMap();

   public LMSP001() {
      super("LMSP001");
      setSection("ELMS");
   }

   /**
    * With no arguments it prints usage only. Otherwise it turns off the running check and the
    * connection pool before it hands the arguments to mainpost. For a SQLException the vendor
    * error code is printed after the stack trace.
    */
   public static void main(String args[]) {
      try {
         if (args.length>0) {
            LMSP001 post = new LMSP001();
            post.setValidateRunning(false);
            post.setConnectionPool(false);
            post.mainpost(args);
         } else
            usage(LMSP001.class);
      } catch (java.sql.SQLException ex) { ex.printStackTrace(System.err);System.err.println("ERROR CODE : "+ex.getErrorCode());
      } catch (Throwable ex) {              ex.printStackTrace(System.err); }
   }

   /**
    * The count(*) query groups by problemid, giving one TContent per problem. The map key is the
    * problem id as text, to match the ""+problemid lookup in post.
    */
   private Map<String,TContent> createCounterPart(Connection connection) throws Exception {
      Map<String,TContent> result = new HashMap();
      KnSQL sql = new KnSQL(this);
      sql.append("select count(*) as counter,problemid,timelimit ");
      sql.append("from examcontent ");
      sql.append("group by problemid ");
      ResultSet rs = sql.executeQuery(connection);
      while (rs.next()) {
         TContent tc = new TContent();
         tc.fetchResult(rs);
         result.put(""+tc.problemid,tc);
      }
      rs.close();
      return result;
   }

   /**
    * Only courses with termid 1 are loaded. The key has the same form post builds, e.g. "S20-MAT".
    * If two courses share a key, the row read later replaces the earlier one.
    */
   private Map<String,TCourse> createCoursePart(Connection connection) throws Exception {
      Map<String,TCourse> result = new HashMap();
      KnSQL sql = new KnSQL(this);
      sql.append("select courseid,classid,subjectid ");
      sql.append("from tcourse ");
      sql.append("where termid=1 ");
      ResultSet rs = sql.executeQuery(connection);
      while (rs.next()) {
         TCourse tc = new TCourse();
         tc.fetchResult(rs);
         result.put(tc.classid+"-"+tc.subjectid,tc);
      }
      rs.close();
      return result;
   }

   /**
    * Each (problemid, rate) row is added to that problem's TWeight, which is created on first
    * sight. Example: rows (7,10,2) and (7,30,4) give one TWeight for "7" that holds two levels.
    */
   private Map<String,TWeight> createWeightLevel(Connection connection) throws Exception {
      Map<String,TWeight> result = new HashMap();
      KnSQL sql = new KnSQL(this);
      sql.append("select problemid,rate,count(*) as ratecount ");
      sql.append("from examcontent ");
      sql.append("group by problemid,rate ");
      ResultSet rs = sql.executeQuery(connection);
      while (rs.next()) {
         String pid = rs.getString("problemid");
         TWeight tw = result.get(pid);
         if (tw==null) {
            tw = new TWeight();
            tw.problemid = pid;
            result.put(tw.problemid,tw);
         }
         TWeightLevel twl = new TWeightLevel();
         twl.fetchResult(rs);
         tw.add(twl);
      }
      rs.close();
      return result;
   }

   /**
    * Fills both maps on each call to post. Because put overwrites, calling it again gives the same
    * content. In ranged mode, classes 10 to 12 are remapped after their defaults, e.g. "10" gives
    * one code, P61, instead of P40, P50 and P60, so each exam produces one row rather than three.
    */
   private void init() {
      clsmap.put("1",new String [] {"P40"});
      clsmap.put("2",new String [] {"P50"});
      clsmap.put("3",new String [] {"P60"});
      clsmap.put("4",new String [] {"S10"});
      clsmap.put("5",new String [] {"S20"});
      clsmap.put("6",new String [] {"S30"});
      clsmap.put("7",new String [] {"S40"});
      clsmap.put("8",new String [] {"S50"});
      clsmap.put("9",new String [] {"S60"});
      clsmap.put("10",new String [] {"P40","P50","P60"});
      clsmap.put("11",new String [] {"S10","S20","S30"});
      clsmap.put("12",new String [] {"S40","S50","S60"});
      if (isClassRanged()) {
         clsmap.put("10",new String [] {"P61"});
         clsmap.put("11",new String [] {"S31"});
         clsmap.put("12",new String [] {"S61"});
      }
      submap.put("1","THI");
      submap.put("2","SOC");
      submap.put("3","SCI");
      submap.put("4","MAT");
      submap.put("5","ENG");
      submap.put("7","BIO");
      submap.put("8","CHM");
      submap.put("9","PSI");
   }

   public String getSite() {
      return site;
   }

   /**
    * init has to run before the exam loop, which reads clsmap and submap. The three lookup maps
    * are loaded once, up front, so the exam loop does no queries of its own. Parameters that are
    * the same for every row are set once on the shared insert statement, and each pass of the loop
    * overwrites the others. Returns null.
    */
   public String post(Connection privateConn,Connection centerConn,Connection globalConn,Map transientVar) throws Exception {
      init();
      Map<String,TContent> ctxmap = createCounterPart(privateConn);
      Map<String,TCourse> crsmap = createCoursePart(privateConn);
      Map<String,TWeight> twlmap = createWeightLevel(privateConn);
      {
         KnSQL knsql = new KnSQL(this);
         knsql.append("insert into texam(site,courseid,examid,examtype,examlevel,");
         knsql.append("examtitle,units,setunits,timeoption,timeinterval,scored,publickey,");
         knsql.append("privatekey,pretested,assessed,repeated,userid,ownerid,");
         knsql.append("editdate,edittime,seqno,refid,clsid,clscode,descriptions) ");
         knsql.append("values(?site,?courseid,?examid,?examtype,?examlevel,");
         knsql.append("?examtitle,?units,?setunits,?timeoption,?timeinterval,?scored,?publickey,");
         knsql.append("?privatekey,?pretested,?assessed,?repeated,?userid,?ownerid,");
         knsql.append("?editdate,?edittime,?seqno,?refid,?clsid,?clscode,?descriptions) ");
         knsql.setParameter("site",getSite());
         knsql.setParameter("examtype","C");
         knsql.setParameter("examlevel",1);
         knsql.setParameter("timeoption","D");
         knsql.setParameter("publickey","1");
         knsql.setParameter("privatekey","1");
         knsql.setParameter("assessed","0");
         knsql.setParameter("repeated","1");
         knsql.setParameter("pretested","0");
         knsql.setParameter("userid",getCurrentUser());
         knsql.setParameter("ownerid","contentowner");
         // Taken once, so every row inserted in one run has the same edit date and time.
         java.sql.Date editdate = new java.sql.Date(System.currentTimeMillis());
         java.sql.Time edittime = new java.sql.Time(System.currentTimeMillis());

         {
            KnSQL sql = new KnSQL(this);
            sql.append("select * ");
            sql.append("from exam ");
            ResultSet rs = sql.executeQuery(privateConn);
            while (rs.next()) {
               int problemid = rs.getInt("problemid");
               String problemname = rs.getString("problemname");
               int classid = rs.getInt("classid");
               int subjectid = rs.getInt("subjectid");
               int chapterid = rs.getInt("problemchapter");
               // Example: in default mode classid 10 gives three passes, P40, P50 and P60, and so
               // up to three texam rows for one exam.
               for (String clsid : clsmap.get(""+classid)) {
                  // Example: clsid "S20" with subjectid 4 gives the key "S20-MAT".
                  String key = clsid+"-"+submap.get(""+subjectid);
                  TContent tx = ctxmap.get(""+problemid);
                  TCourse tc = crsmap.get(key);
                  System.out.println("pid="+problemid+", key="+key+", tc="+tc);
                  // An exam with no term 1 course for its class and subject is not converted.
                  if (tc==null) continue;
                  // An exam with no examcontent rows takes 0 units.
                  if (tx==null) tx = new TContent();
                  String pid = ""+problemid;
                  // Stays 1 when the problem has no rate rows in examcontent.
                  int level = 1;
                  TWeight tw = twlmap.get(pid);
                  if (tw!=null) level = tw.weightLevel();
                  // The examid joins "XM-", the class code and the problem id after a padding
                  // prefix whose count is 6 minus the digit count, e.g. 3 for problemid 123.
                  // Because the class code is part of the id, the several rows of one exam get
                  // distinct ids.
                  String keyid = "XM-"+clsid+"-"+BeanUtility.getPadding("0",6-pid.length())+pid;
                  knsql.setParameter("examlevel",level);
                  knsql.setParameter("examid",keyid);
                  knsql.setParameter("courseid",tc.courseid);
                  // units, setunits and scored all take the same content row count.
                  knsql.setParameter("units",tx.counter);
                  knsql.setParameter("setunits",tx.counter);
                  knsql.setParameter("scored",tx.counter);
                  knsql.setParameter("timeinterval",tx.timelimit);
                  knsql.setParameter("editdate",editdate);
                  knsql.setParameter("edittime",edittime);
                  // seqno takes the problem's chapter. refid and clsid keep the source problem id
                  // and numeric class id, and clscode keeps the mapped code, so each row can be
                  // traced back to the source exam.
                  knsql.setParameter("seqno",chapterid);
                  knsql.setParameter("refid",problemid);
                  knsql.setParameter("clsid",classid);
                  knsql.setParameter("clscode",clsid);
                  knsql.setParameter("examtitle",problemname);
                  knsql.setParameter("descriptions",problemname);
                  // Runs the shared statement once per mapped class code, with the parameters just
                  // set.
                  knsql.executeUpdate(privateConn);
               }
            }
            rs.close();
         }
      }
      return null;
   }

   /**
    * A flag's value is taken from the next argument only when that argument does not start with
    * "-". "-range" on its own sets ranged mode on. "-range false", or any value that
    * Boolean.valueOf does not read as true, turns it off. All arguments are then passed on to the
    * parent parser as well.
    */
   public void readArguments(String [] args) throws Exception {
      if (args==null) return;
      if (args.length>0) {
         int sz = args.length;
         for (int i=0;i<sz;i++) {
            String para = args[i];
            if (para.equalsIgnoreCase("-site")) {
               if (args.length>i+1)
                  if (args[i+1].charAt(0)!='-') setSite(args[i+1]);
            } else if (para.equalsIgnoreCase("-range")) {
               setClassRanged(true);
               if (args.length>i+1)
                  if (args[i+1].charAt(0)!='-') setClassRanged(Boolean.valueOf(args[i+1]));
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
      return classranged;
   }
}

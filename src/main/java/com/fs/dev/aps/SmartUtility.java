/*
 * Reads lookup tables (accounts, places, classes, courses, subjects, schools, sites, users and
 * others) with SQL and turns the rows into maps for pick lists. Most get methods write a query
 * into the KnSQL of a new ExecuteBean and run it through the inherited getEntities. Their
 * section-and-program overloads wrap those two values in a fresh GlobalBean with a collect or
 * retrieve action. The matching create methods pass a get result to the inherited map builders by
 * column name, so each name must be in that query's select list. Site-scoped queries read site and
 * center from the AccessorBean, and every caller-supplied literal goes through escapeLiteral.
 */
package com.fs.dev.aps;

import com.fs.bean.EntityBean;
import com.fs.bean.ExecuteBean;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.smart.utils.SmartFunction;
import com.fs.interfaces.RelatableInterface;

import java.io.File;
import java.sql.Types;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Declares no fields. Every method works only on its arguments and on what it inherits from
 * SmartFunction, and the constructors only forward their argument to the matching parent
 * constructor.
 */
public class SmartUtility extends SmartFunction 
{
  public SmartUtility()
  {
    super();
  }
  
  public SmartUtility( GlobalBean oGlb )
  {
    super( oGlb );
  }
  
  public SmartUtility( RelatableInterface oParent )
  {
    super( oParent );
  }
  
  public SmartUtility( String psAs )
  {
    super( psAs );
  }

  /**
   * Command-line runner. It reads option pairs and runs at most one lookup named by -act with a
   * null accessor, so no site clause is added. It prints the map and the rows, and it exits with
   * status 0 whether or not an exception was printed.
   */
  public static void main( String args[] )
  {
    try
    {
      SmartUtility app = new SmartUtility();
      if( args.length > 0 )
      {
        // act stays null when -act is absent, and then everything after the parsing loop is
        // skipped.
        String exc = null, dir = "", act = null;
        GlobalBean glb = new GlobalBean();
        // Lookups started here carry the collect action, the same action the section-and-program
        // overloads set.
        glb.setFsAction( "collect" );
        // The loop advances one argument at a time and does not skip the value after an option. A
        // value spelled like an option is therefore read again as that option: with -u -act
        // random, fsUser becomes "-act" and act becomes "random". An option given as the last
        // argument has no value and is ignored.
        for( int i = 0, isz = args.length; i < isz; i++ )
        {
          String ss = args[i];
          if( ss.equalsIgnoreCase("-u") )
          {
            // The user goes into the fsUser variable of this GlobalBean. The lookups below still
            // receive a null AccessorBean.
            if( args.length > (i + 1) ) glb.setFsVar( "fsUser", args[i+1] );
          }
          else if( ss.equalsIgnoreCase("-pid") )
          {
            if( args.length > (i + 1) ) glb.setFsProg( args[i+1] );
          }
          else if( ss.equalsIgnoreCase("-ms") )
          {
            if( args.length > (i + 1) ) glb.setFsSection( args[i+1] );
          }
          else if( ss.equalsIgnoreCase("-act") )
          {
            if( args.length > (i + 1) ) act = args[i+1];
          }
          else if( ss.equalsIgnoreCase("-dir") )
          {
            if( args.length > (i + 1) ) dir = args[i+1];
          }
          else if( ss.equalsIgnoreCase("-exc") )
          {
            if( args.length > (i + 1) ) exc = args[i+1];
          }
        }
        
        if( act != null )
        {
          // Only this test is case-sensitive. No later branch matches "random", so after printing
          // the pick, beans and m stay null and nothing else is printed.
          if( act.equals("random") )
          {
            // -exc supplies a single exclusion substring. Without it the array is null and any
            // entry can be returned.
            String fil = app.getRandomFile( dir, exc == null ? null : new String[] { exc } );
            System.out.println( "random file = " + fil );
          }
          
          // Each branch pairs a get method with the create method that reads the columns that
          // getter selects. An unrecognised action leaves both variables null.
          EntityBean beans = null;
          Map m = null;
          if( "product".equalsIgnoreCase(act) )
          {
            // With a null accessor, site-aware getters omit their site clause. getProduct has no
            // site clause, so every product row is read.
            beans = app.getProduct( null, glb );
            m = app.createProduct( beans );
          }
          else if( "paytype".equalsIgnoreCase(act) )
          {
            beans = app.getPaytype( null, glb );
            m = app.createPaytype( beans );
          }
          else if( "role".equalsIgnoreCase(act) )
          {
            beans = app.getRole( null, glb );
            m = app.createRole( beans );
          }
          else if( "class".equalsIgnoreCase(act) )
          {
            // The two-argument getClass below, not Object.getClass(). The m.getClass() printed
            // after the lookups is Object's and prints the map's runtime type.
            beans = app.getClass( null, glb );
            m = app.createClass( beans );
          }
          else if( "school".equalsIgnoreCase(act) )
          {
            beans = app.getSchool( null, glb );
            m = app.createSchool( beans );
          }
          else if( "subject".equalsIgnoreCase(act) )
          {
            beans = app.getSubject( null, glb );
            m = app.createSubject( beans );
          }
          else if( "group".equalsIgnoreCase(act) )
          {
            beans = app.getGroup( null, glb );
            m = app.createGroup( beans );
          }
          else if( "level".equalsIgnoreCase(act) )
          {
            beans = app.getLevel( null, glb );
            m = app.createLevel( beans );
          }
          else if( "program".equalsIgnoreCase(act) )
          {
            beans = app.getProgram( null, glb );
            m = app.createProgram( beans );
          }   
          if( m != null ) System.out.println( "map : " + m.getClass() + ", " + m ); 
          
          if( beans != null )
          {
            // Each row is printed with its own toString before the two list forms are built from
            // the same beans.
            Enumeration rows = beans.elements();
            if( rows != null )
            {
              while( rows.hasMoreElements() )
              {
                System.out.println( rows.nextElement() );
              }
            }
            
            // Both list builders are called with null for their two extra arguments.
            List ls = app.createListEntities( beans, null, null );
            System.out.println( "create list entities : " + ls );
            
            ls = app.createEntitiesAsList( beans, null, null );
            System.out.println( "create as list : " + ls );
          }
        }
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    // Reached after both normal completion and a caught exception, so the exit status never
    // reports a failure.
    System.exit( 0 );
  }
  
  /**
   * Account methods set the pattern used by every domain below. The accessor-and-GlobalBean form
   * and the section-and-program form only run the matching get method and hand its rows to the
   * EntityBean form. A change of columns therefore touches only the EntityBean form and the query.
   */
  public Map createAccount( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    return createAccount( getAccount( oAcr, oGlb ) );
  }
  
  /**
   * The GlobalBean comes from getAccount's own section-and-program overload, which sets the
   * collect action.
   */
  public Map createAccount( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    return createAccount( getAccount( oAcr, psSection, psPid ) );
  }
  
  public Map createAccount( EntityBean poBeans ) throws Exception
  {
    // accountno and accountname are the two columns getAccount selects. The two nulls sit where
    // filtered forms such as createCourseByClass pass a value and a column name.
    return createMapEntities(poBeans, null, null, "accountno", "accountname");
  }
  
  public Map createAmphur( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    return createAmphur( getAmphur( oAcr, oGlb ) );
  }
  
  public Map createAmphur( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    return createAmphur( getAmphur( oAcr, psSection, psPid ) );
  }
  
  public Map createAmphur( EntityBean poBeans ) throws Exception
  {
    // createMapEntries takes one extra column before the key and name columns. Here that column is
    // provincecode, which getAmphur selects and sorts by right after zoneid.
    return createMapEntries(poBeans, null, "provincecode", "amphurcode", "amphurname");
  }   
  
  public Map createArea(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createArea(getArea(oAcr, oGlb));
  }
  
  public Map createArea(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createArea(getArea(oAcr, psSection, psPid));
  }
  
  public Map createArea(EntityBean poBeans) throws Exception 
  {
    // getArea adds no site clause, so this map holds the same rows for every accessor.
    return createMapEntities(poBeans, null, null, "areaid", "areaname");
  }   
  
  public Map createAssessment(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createAssessment(getAssessment(oAcr, oGlb));
  }
  
  public Map createAssessment(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createAssessment(getAssessment(oAcr, psSection, psPid));
  }
  
  public Map createAssessment(EntityBean poBeans) throws Exception 
  {
    // When the accessor's center differs from its site, getAssessment returns rows from both, and
    // all of them reach this one map.
    return createMapEntities(poBeans, null, null, "assessid", "assesstitle");
  }   
  
  public Map createBlogType(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createBlogType(getBlogType(oAcr, oGlb));
  }
  
  public Map createBlogType(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createBlogType(getBlogType(oAcr, psSection, psPid));
  }
  
  public Map createBlogType(EntityBean poBeans) throws Exception 
  {
    // getBlogType also selects iconfile. This map reads only typeid and typetitle, and
    // createBlogTypeIcon reads the icon from the same query.
    return createMapEntities(poBeans, null, null, "typeid", "typetitle");
  }   
  
  public Map createBlogTypeIcon(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    // Runs the same getBlogType query as createBlogType. Only the column read as the value
    // differs.
    return createBlogTypeIcon(getBlogType(oAcr, oGlb));
  }
  
  public Map createBlogTypeIcon(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createBlogTypeIcon(getBlogType(oAcr, psSection, psPid));
  }
  
  public Map createBlogTypeIcon(EntityBean poBeans) throws Exception 
  {
    // Pairs typeid with iconfile. Both columns are in getBlogType's select list.
    return createMapEntities(poBeans, null, null, "typeid", "iconfile");
  }   
  
  public Map createBranch( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    return createBranch( getBranch( oAcr, oGlb ) );
  }
  
  public Map createBranch( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    return createBranch( getBranch( oAcr, psSection, psPid ) );
  }
  
  public Map createBranch( EntityBean poBeans ) throws Exception
  {
    // getBranch has no site clause and orders rows by branchcode.
    return createMapEntities(poBeans, null, null, "branchcode", "branchname");
  }   
  
  public Map createCategory(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createCategory(getCategory(oAcr, oGlb));
  }
  
  public Map createCategory(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createCategory(getCategory(oAcr, psSection, psPid));
  }
  
  public Map createCategory(EntityBean poBeans) throws Exception 
  {
    // subjectid fills the leading-column slot that createAmphur fills with provincecode.
    // getCategory selects subjectid but orders only by catid.
    return createMapEntries(poBeans, null, "subjectid", "catid", "catname");
  }   
  
  public Map createCategoryIcon(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    // Reuses getCategory. iconfile is selected there for this icon map alone.
    return createCategoryIcon(getCategory(oAcr, oGlb));
  }
  
  public Map createCategoryIcon(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createCategoryIcon(getCategory(oAcr, psSection, psPid));
  }
  
  public Map createCategoryIcon(EntityBean poBeans) throws Exception 
  {
    return createMapEntities(poBeans, null, null, "catid", "iconfile");
  }   
  
  /**
   * psUser is a parent id here. getChildrens compares it with tstudentparent.parentid and returns
   * the linked students.
   */
  public Map createChildrens(AccessorBean oAcr, GlobalBean oGlb, String psUser) throws Exception 
  {
    return createChildrens(getChildrens(oAcr, oGlb, psUser));
  }
  
  public Map createChildrens(AccessorBean oAcr, String psSection, String psPid, String psUser) throws Exception 
  {
    return createChildrens(getChildrens(oAcr, psSection, psPid, psUser));
  }
  
  /**
   * Builds the map by hand instead of through a builder because the value joins two columns. The
   * key is the userid column that getChildrens selects. A null poBeans or a null row enumeration
   * yields an empty map, not null.
   */
  public Map createChildrens(EntityBean poBeans) throws Exception 
  {
    // TreeMap keeps keys in natural string order. A row whose userid is null would make put throw,
    // because TreeMap with natural ordering rejects null keys.
    Map m = new TreeMap();
    if( poBeans == null ) return m;
    Enumeration rs = poBeans.elements();
    if( rs != null )
    {
      while( rs.hasMoreElements() )
      {
        EntityBean e = (EntityBean)rs.nextElement();
        // Null rows are skipped rather than counted.
        if( e != null )
        {
          // String.valueOf and StringBuilder.append both turn null into the text "null". A row
          // with usertname "First" and usertsurname "Last" gives "First Last", and one with no
          // surname gives "First null".
          String n = new StringBuilder( String.valueOf( e.getString("usertname") ) ).append(" ").append(e.getString("usertsurname") ).toString();
          // A userid that appears twice keeps only the name from the row read last.
          m.put( e.getString("userid"), n );
        }
      }
    }
    return m;
  }   
    
  public Map createClass(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    // getClass tries classes assigned to the accessor's site first and falls back to all active
    // classes. The map's content therefore depends on the accessor.
    return createClass(getClass(oAcr, oGlb));
  }
  
  public Map createClass(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createClass(getClass(oAcr, psSection, psPid));
  }
  
  public Map createClass(EntityBean poBeans) throws Exception 
  {
    return createMapEntities(poBeans, null, null, "classid", "classname");
  }   
  
  /**
   * The caller supplies both the rows and the school id. The id is passed with the column name
   * schoolid in the filter slots.
   */
  public Map createClass(EntityBean poBeans, String psSchool) throws Exception 
  {
    return createMapEntities(poBeans, psSchool, "schoolid", "classid", "classname");
  }   
  
  public Map createClassDesc(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createClassDesc(getClassDesc(oAcr, oGlb));
  }
  
  public Map createClassDesc(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createClassDesc(getClassDesc(oAcr, psSection, psPid));
  }
  
  public Map createClassDesc(EntityBean poBeans) throws Exception 
  {
    // clsid and clsdesc are the only columns getClassDesc selects.
    return createMapEntities(poBeans, null, null, "clsid", "clsdesc");
  }   
  
  public Map createClasses(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createClasses(getClasses(oAcr, oGlb));
  }
  
  public Map createClasses(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createClasses(getClasses(oAcr, psSection, psPid));
  }
  
  public Map createClasses(EntityBean poBeans) throws Exception 
  {
    // createClasses reads getClasses directly, so unlike createClass it never narrows the rows to
    // the accessor's site.
    return createMapEntities(poBeans, null, null, "classid", "classname");
  }   
  
  public Map createClasses(EntityBean poBeans, String psSchool) throws Exception 
  {
    return createMapEntities(poBeans, psSchool, "schoolid", "classid", "classname");
  }   
  
  public Map createClassShortName(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createClassShortName(getClassShortName(oAcr, oGlb));
  }
  
  public Map createClassShortName(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createClassShortName(getClassShortName(oAcr, psSection, psPid));
  }
  
  public Map createClassShortName(EntityBean poBeans) throws Exception 
  {
    // getClassShortName keeps only classflag '1' rows, the same filter getClasses uses.
    return createMapEntities(poBeans, null, null, "classid", "shortname");
  }   
  
  public Map createCountry( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    return createCountry( getCountry( oAcr, oGlb ) );
  }
  
  public Map createCountry( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    return createCountry( getCountry( oAcr, psSection, psPid ) );
  }
  
  public Map createCountry( EntityBean poBeans ) throws Exception
  {
    // getCountry also selects countryename. This map uses only the countrytname column.
    return createMapEntities(poBeans, null, null, "countrycode", "countrytname");
  }   
  
  public Map createCourse( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    return createCourse( getCourse( oAcr, oGlb ) );
  }
  
  public Map createCourse( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    return createCourse( getCourse( oAcr, psSection, psPid ) );
  }
  
  public Map createCourse( EntityBean poBeans ) throws Exception
  {
    // Rows come from getCourse, which keeps only courses whose class and subject pair exists in
    // tclasssubject.
    return createMapEntities(poBeans, null, null, "courseid", "coursename");
  }   
  
  public Map createCourseAsList(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createCourseAsList(getCourse(oAcr, psSection, psPid));
  }
  
  public Map createCourseAsList(EntityBean poBeans) throws Exception 
  {
    // Passes two value columns, name before code. createCourseCodeAsList passes them in the
    // reverse order and adds a one-space string argument.
    return createMapAsLists( poBeans, null, null, "courseid", new String[] { "coursename", "coursecode"} );
  }  
  
  public Map createCourseByClass( EntityBean poBeans, String psClass ) throws Exception
  {
    // getCourse selects classid, subjectid and termid, so the filter columns of this form and the
    // next two are present in its rows.
    return createMapEntities(poBeans, psClass, "classid", "courseid", "coursename");
  }
  
  public Map createCourseBySubject( EntityBean poBeans, String psSubj ) throws Exception
  {
    return createMapEntities(poBeans, psSubj, "subjectid", "courseid", "coursename");
  }
  
  public Map createCourseByTerm( EntityBean poBeans, String psTerm ) throws Exception
  {
    return createMapEntities(poBeans, psTerm, "termid", "courseid", "coursename");
  }
  
  public Map createCourseClass( EntityBean poBeans ) throws Exception
  {
    // classid fills the leading-column slot of createMapEntries. createCourseSubject uses
    // subjectid in the same slot.
    return createMapEntries(poBeans, null, "classid", "courseid", "coursename");
  }  
  
  public Map createCourseCode( EntityBean poBeans ) throws Exception
  {
    // Caller supplies the rows. Pairs courseid with coursecode from the same getCourse select.
    return createMapEntities(poBeans, null, null, "courseid", "coursecode");
  }  
  
  public Map createCourseCodeAsList(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createCourseCodeAsList(getCourse(oAcr, psSection, psPid));
  }
  
  public Map createCourseCodeAsList(EntityBean poBeans) throws Exception 
  {
    // The extra " " argument appears only here. Every other builder call in this class ends with
    // column names or a class name.
    return createMapAsLists( poBeans, null, null, "courseid", new String[] { "coursecode", "coursename"}, " " );
  }
  
  public Map createCourseContext(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createCourseContext(getCourseContext(oAcr, oGlb));
  }
  
  public Map createCourseContext(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createCourseContext(getCourseContext(oAcr, psSection, psPid));
  }
  
  public Map createCourseContext(EntityBean poBeans) throws Exception 
  {
    // getCourseContext selects distinct courseid, coursetype and startdate. A course with several
    // start dates can therefore supply more than one row for the same courseid, newest first.
    return createMapEntities(poBeans, null, null, "courseid", "coursetype");
  }   
  
  public Map createCourseInClass( EntityBean poBeans ) throws Exception
  { 
    // Pairs each courseid with its classid. The next two methods pair it with subjectid and termid
    // in the same way.
    return createMapEntities(poBeans, null, null, "courseid", "classid");
  }
  
  public Map createCourseInSubject( EntityBean poBeans ) throws Exception
  {
    return createMapEntities(poBeans, null, null, "courseid", "subjectid");
  }

  public Map createCourseInTerm( EntityBean poBeans ) throws Exception
  {
    return createMapEntities(poBeans, null, null, "courseid", "termid");
  }
  
  public Map createCourseSubject( EntityBean poBeans ) throws Exception
  {
    // Same rows and columns as createCourseClass, with subjectid as the leading column.
    return createMapEntries(poBeans, null, "subjectid", "courseid", "coursename");
  }
   
  public Map createDistrict(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createDistrict(getDistrict(oAcr, oGlb));
  }
  
  public Map createDistrict(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createDistrict(getDistrict(oAcr, psSection, psPid));
  }
  
  public Map createDistrict(EntityBean poBeans) throws Exception 
  {
    // Passes two leading columns, province then amphur, where createAmphur passes one. getDistrict
    // selects both and sorts by them after zoneid.
    return createMapEntries(poBeans, null, new String[]{ "provincecode", "amphurcode"}, "districtcode", "districtname");
  }   
  
  public Map createGameType(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createGameType(getGameType(oAcr, oGlb));
  }
  
  public Map createGameType(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createGameType(getGameType(oAcr, psSection, psPid));
  }
  
  public Map createGameType(EntityBean poBeans) throws Exception 
  {
    // getGameType has no order by clause, so the rows arrive in whatever order the database
    // returns them.
    return createMapEntities(poBeans, null, null, "gametype", "gamename");
  }   
  
  public Map createGroup( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    return createGroup( getGroup( oAcr, oGlb ) );
  }
  
  public Map createGroup( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    return createGroup( getGroup( oAcr, psSection, psPid ) );
  }
  
  public Map createGroup( EntityBean poBeans ) throws Exception
  {
    // groupname is both the key column and the sort column in getGroup, and description is the
    // value.
    return createMapEntities(poBeans, null, null, "groupname", "description");
  }  
  
  public Map createLesson( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    return createLesson( getLesson( oAcr, oGlb ) );
  }
  
  public Map createLesson( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    return createLesson( getLesson( oAcr, psSection, psPid ) );
  }
  
  public Map createLesson( EntityBean poBeans ) throws Exception
  {
    // courseid leads, matching getLesson's sort order of courseid, seqno and lessonid.
    return createMapEntries(poBeans, null, "courseid", "lessonid", "lessonname");
  }   
  
  public Map createLessonList(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createLessonList(getLesson(oAcr, oGlb));
  }
  
  public Map createLessonList(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createLessonList(getLesson(oAcr, psSection, psPid));
  }
  
  public Map createLessonList(EntityBean poBeans) throws Exception 
  {
    // Same rows and columns as createLesson, but built by createMapLists instead of
    // createMapEntries.
    return createMapLists( poBeans, null, "courseid", "lessonid", "lessonname");
  }   
  
  public Map createLevel(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createLevel(getLevel(oAcr, oGlb));
  }
  
  public Map createLevel(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createLevel(getLevel(oAcr, psSection, psPid));
  }
  
  public Map createLevel(EntityBean poBeans) throws Exception 
  {
    // getLevel has no site clause. levelid is both the sort column and the key column.
    return createMapEntities(poBeans, null, null, "levelid", "leveltitle");
  }   
  
  public Map createParents(AccessorBean oAcr, GlobalBean oGlb, String psUser) throws Exception 
  {
    // psUser is a student id here. getParents compares it with tstudentparent.userid and returns
    // the linked parents.
    return createParents(getParents(oAcr, oGlb, psUser));
  }
  
  public Map createParents(AccessorBean oAcr, String psSection, String psPid, String psUser) throws Exception 
  {
    return createParents(getParents(oAcr, psSection, psPid, psUser));
  }
  
  /**
   * Same loop and null handling as createChildrens, except that the key comes from parentid, the
   * first column getParents selects. Names are built the same way, so missing name parts show as
   * "null".
   */
  public Map createParents(EntityBean poBeans) throws Exception 
  {
    Map m = new TreeMap();
    if( poBeans == null ) return m;
    Enumeration rs = poBeans.elements();
    if( rs != null )
    {
      while( rs.hasMoreElements() )
      {
        EntityBean e = (EntityBean)rs.nextElement();
        if( e != null )
        {
          String n = new StringBuilder( String.valueOf( e.getString("usertname") ) ).append(" ").append(e.getString("usertsurname") ).toString();
          m.put( e.getString("parentid"), n );
        }
      }
    }
    return m;
  }   
  
  public Map createPaytype(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createPaytype(getPaytype(oAcr, oGlb));
  }
  
  public Map createPaytype(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createPaytype(getPaytype(oAcr, psSection, psPid));
  }
  
  public Map createPaytype(EntityBean poBeans) throws Exception 
  {
    // paytype and paytypedesc are the only columns getPaytype selects.
    return createMapEntities(poBeans, null, null, "paytype", "paytypedesc");
  }   
  
  public Map createPrerequisite(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createPrerequisite(getPrerequisite(oAcr, oGlb));
  }
  
  public Map createPrerequisite(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createPrerequisite(getPrerequisite(oAcr, psSection, psPid));
  }
  
  public Map createPrerequisite(EntityBean poBeans) throws Exception 
  {
    // Pairs courseid with precourseid. getPrerequisite may mix site and center rows and sorts them
    // by courseid.
    return createMapEntities(poBeans, null, null, "courseid", "precourseid");
  }   
  
  public Map createProduct(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createProduct(getProduct(oAcr, oGlb));
  }
  
  public Map createProduct(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createProduct(getProduct(oAcr, psSection, psPid));
  }
  
  public Map createProduct(EntityBean poBeans) throws Exception 
  {
    // getProduct also selects url. This map leaves that column out.
    return createMapEntities(poBeans, null, null, "product", "description");
  }   
  
  public Map createProgram(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createProgram(getProgram(oAcr, oGlb));
  }
  
  public Map createProgram(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createProgram(getProgram(oAcr, psSection, psPid));
  }
  
  public Map createProgram(EntityBean poBeans) throws Exception 
  {
    // getProgram feeds four maps: name, description and icon each read a different column of the
    // same rows, keyed by programid.
    return createMapEntities(poBeans, null, null, "programid", "progname");
  }   
  
  public Map createProgramByProduct(EntityBean poBeans, String psKey) throws Exception 
  {
    // The product column, selected by getProgram, serves as the filter column here.
    // createProgramBySystem uses the system column in the same way.
    return createMapEntities(poBeans, psKey, "product", "programid", "progname");
  }   
  
  public Map createProgramBySystem(EntityBean poBeans, String psKey) throws Exception 
  {
    return createMapEntities(poBeans, psKey, "system", "programid", "progname");
  }   
  
  public Map createProgramDescription(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createProgramDescription(getProgram(oAcr, oGlb));
  }
  
  public Map createProgramDescription(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createProgramDescription(getProgram(oAcr, psSection, psPid));
  }
  
  public Map createProgramDescription(EntityBean poBeans) throws Exception 
  {
    // Same query as createProgram. Only the value column changes to description.
    return createMapEntities(poBeans, null, null, "programid", "description");
  }   
    
  public Map createProgramIcon(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createProgramIcon(getProgram(oAcr, oGlb));
  }
  
  public Map createProgramIcon(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createProgramIcon(getProgram(oAcr, psSection, psPid));
  }
  
  public Map createProgramIcon(EntityBean poBeans) throws Exception 
  {
    // Same query again, reading iconfile as the value.
    return createMapEntities(poBeans, null, null, "programid", "iconfile");
  }   
  
  public Map createProvince(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createProvince(getProvince(oAcr, oGlb));
  }
  
  public Map createProvince(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createProvince(getProvince(oAcr, psSection, psPid));
  }
  
  public Map createProvince(EntityBean poBeans) throws Exception 
  {
    // getProvince also selects provinceename and zoneid. This map uses the code and provincetname.
    return createMapEntities(poBeans, null, null, "provincecode", "provincetname");
  }   
  
  public Map createRole(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createRole(getRole(oAcr, oGlb));
  }
  
  public Map createRole(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createRole(getRole(oAcr, psSection, psPid));
  }
  
  public Map createRole(EntityBean poBeans) throws Exception 
  {
    // roleid and rolename are the only columns getRole selects.
    return createMapEntities(poBeans, null, null, "roleid", "rolename");
  }   
  
  public Map createRoom(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createRoom(getRoom(oAcr, oGlb));
  }
  
  public Map createRoom(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createRoom(getRoom(oAcr, psSection, psPid));
  }
  
  public Map createRoom(EntityBean poBeans) throws Exception 
  {
    // classid fills the leading-column slot, matching getRoom's sort order of classid then roomid.
    return createMapEntries(poBeans, null, "classid", "roomid", "roomname");
  }   
  
  public Map createSchool(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    // The three nulls leave out every location clause, so the query reads all schools.
    return createSchool(getSchool(oAcr, oGlb, null, null, null));
  }
  
  public Map createSchool(AccessorBean oAcr, GlobalBean oGlb, String psDistrict, String psAmphur, String psProvince) throws Exception 
  {
    return createSchool(getSchool(oAcr, oGlb, psDistrict, psAmphur, psProvince));
  }
  
  public Map createSchool(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createSchool(getSchool(oAcr, psSection, psPid, null, null, null));
  }
  
  public Map createSchool(AccessorBean oAcr, String psSection, String psPid, String psDistrict, String psAmphur, String psProvince) throws Exception 
  {
    // Empty or null location arguments are skipped one by one in getSchool. Any mix of district,
    // amphur and province can be given.
    return createSchool(getSchool(oAcr, psSection, psPid, psDistrict, psAmphur, psProvince));
  }
  
  public Map createSchool(EntityBean poBeans) throws Exception 
  {
    // schoolid and schoolname are the only two columns getSchool selects.
    return createMapEntities(poBeans, null, null, "schoolid", "schoolname");
  }   
  
  public Map createSchoolControlByUser(AccessorBean oAcr, GlobalBean oGlb, String psUser) throws Exception 
  {
    return createSchoolControlByUser(getSchoolControlByUser(oAcr, oGlb, psUser));
  }
  
  public Map createSchoolControlByUser(AccessorBean oAcr, String psSection, String psPid, String psUser) throws Exception 
  {
    return createSchoolControlByUser(getSchoolControlByUser(oAcr, psSection, psPid, psUser));
  }
  
  public Map createSchoolControlByUser(EntityBean poBeans) throws Exception 
  {
    // schoolgroup fills the leading-column slot. getSchoolControlByUser returns one row per school
    // that the user reaches through a controlled group.
    return createMapEntries(poBeans, null, "schoolgroup", "schoolid", "schoolname");
  }   
    
  public Map createSchoolGroup(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createSchoolGroup(getSchoolGroup(oAcr, oGlb));
  }
  
  public Map createSchoolGroup(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createSchoolGroup(getSchoolGroup(oAcr, psSection, psPid));
  }
  
  public Map createSchoolGroup(EntityBean poBeans) throws Exception 
  {
    // getSchoolGroup selects every column of tschoolgroup. This map reads only schoolgroup and
    // schoolgroupname.
    return createMapEntities(poBeans, null, null, "schoolgroup", "schoolgroupname");
  }   
    
  public Map createSchoolGroupByUser(AccessorBean oAcr, GlobalBean oGlb, String psUser) throws Exception 
  {
    return createSchoolGroupByUser(getSchoolGroupByUser(oAcr, oGlb, psUser));
  }
  
  public Map createSchoolGroupByUser(AccessorBean oAcr, String psSection, String psPid, String psUser) throws Exception 
  {
    return createSchoolGroupByUser(getSchoolGroupByUser(oAcr, psSection, psPid, psUser));
  }
  
  public Map createSchoolGroupByUser(EntityBean poBeans) throws Exception 
  {
    // Same columns as createSchoolGroup, but the rows are limited to the groups listed for the
    // user in tschoolctrl.
    return createMapEntities(poBeans, null, null, "schoolgroup", "schoolgroupname");
  }   
    
  public Map createSite(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    // getSite without a flag uses "1" as the active flag.
    return createSite(getSite(oAcr, oGlb));
  }
  
  public Map createSite(AccessorBean oAcr, GlobalBean oGlb, String psActiveflag) throws Exception 
  {
    // A null or blank psActiveflag removes the activeflag clause in getSite, so the map then lists
    // every site.
    return createSite(getSite(oAcr, oGlb, psActiveflag));
  }
  
  public Map createSite(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createSite(getSite(oAcr, psSection, psPid));
  }
  
  public Map createSite(AccessorBean oAcr, String psSection, String psPid, String psActiveflag) throws Exception 
  {
    return createSite(getSite(oAcr, psSection, psPid, psActiveflag));
  }
  
  public Map createSite(EntityBean poBeans) throws Exception 
  {
    // getSite also selects compename. This map uses the site code and comptname.
    return createMapEntities(poBeans, null, null, "site", "comptname");
  }   
  
  public Map createSubject(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createSubject(getSubject(oAcr, oGlb));
  }
  
  public Map createSubject(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createSubject(getSubject(oAcr, psSection, psPid));
  }
  
  public Map createSubject(EntityBean poBeans) throws Exception 
  {
    // The sixth argument names a map class, passed only for subject maps. The rows arrive ordered
    // by seqno, not by subjectid.
    return createMapEntities(poBeans, null, null, "subjectid", "subjectname", "com.fs.bean.util.OrderedProperties");
  }   
  
  public Map createSubjectGroup(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createSubjectGroup(getSubjectGroup(oAcr, oGlb));
  }
  
  public Map createSubjectGroup(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createSubjectGroup(getSubjectGroup(oAcr, psSection, psPid));
  }
  
  public Map createSubjectGroup(EntityBean poBeans) throws Exception 
  {
    // Combines the classid leading column with the same map class name that createSubject passes.
    return createMapEntries(poBeans, null, "classid", "subjectid", "subjectname", "com.fs.bean.util.OrderedProperties");
  }   
    
  public Map createSubjectIcon(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createSubjectIcon(getSubject(oAcr, oGlb));
  }
  
  public Map createSubjectIcon(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createSubjectIcon(getSubject(oAcr, psSection, psPid));
  }
  
  public Map createSubjectIcon(EntityBean poBeans) throws Exception 
  {
    // Reuses getSubject's rows, so a site with assigned subjects sees only those icons.
    return createMapEntities(poBeans, null, null, "subjectid", "iconfile", "com.fs.bean.util.OrderedProperties");
  }   
  
  public Map createTerm(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createTerm(getTerm(oAcr, oGlb));
  }
  
  public Map createTerm(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createTerm(getTerm(oAcr, psSection, psPid));
  }
  
  public Map createTerm(EntityBean poBeans) throws Exception 
  {
    // termid and termname are the only columns getTerm selects.
    return createMapEntities(poBeans, null, null, "termid", "termname");
  }   
  
  public Map createWeight(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createWeight(getWeight(oAcr, oGlb));
  }
  
  public Map createWeight(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createWeight(getWeight(oAcr, psSection, psPid));
  }
  
  public Map createWeight(EntityBean poBeans) throws Exception 
  {
    // weightlevel is both the sort column and the key column.
    return createMapEntities(poBeans, null, null, "weightlevel", "weighttitle");
  }   
  
  public Map createZone(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    return createZone(getZone(oAcr, oGlb));
  }
  
  public Map createZone(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    return createZone(getZone(oAcr, psSection, psPid));
  }
  
  public Map createZone(EntityBean poBeans) throws Exception 
  {
    // getZone also selects zoneename. This map uses zoneid and zonetname.
    return createMapEntities(poBeans, null, null, "zoneid", "zonetname");
  }   
  
  @Override
  public String fetchVersion()
  {
    // String.valueOf turns a null parent result into the text "null". Appending the Class object
    // adds its toString, which is "class " followed by the full class name.
    StringBuilder sb = new StringBuilder( String.valueOf( super.fetchVersion() ) );
    sb.append(SmartUtility.class).append("=$Revision: FS-20121013-100000 $\n");
    return sb.toString();
  }
  
  /**
   * An accessor with a non-empty site limits the query to that site. A null accessor or an empty
   * site reads every account.
   */
  public EntityBean getAccount(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select accountno,accountname "); 
    k.append("from taccount ");
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
       k.append(new StringBuilder( "where site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
    }
    k.append("order by accountno ");
    return getEntities(e, oAcr, oGlb);
  }
  /**
   * Every section-and-program overload builds a new GlobalBean. The GlobalBean held by a caller is
   * never changed or reused.
   */
  public EntityBean getAccount(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getAccount(oAcr, glb);
  }
  
  public EntityBean getAmphur(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select provincecode,amphurcode,amphurname,zoneid "); 
    k.append("from tamphur ");
    // Rows come grouped by zone first, then province, then amphur. zoneid is selected only to
    // support this ordering.
    k.append("order by zoneid,provincecode,amphurcode ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getAmphur(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getAmphur(oAcr, glb);
  }
  
  public EntityBean getArea(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select areaid,areaname "); 
    k.append("from tarea ");
    k.append("order by areaid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getArea(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getArea(oAcr, glb);
  }
  
  public EntityBean getAssessment(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select assessid,assesstitle "); 
    k.append("from tassessment ");
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
       k.append(new StringBuilder( "where site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
       // The center clause is added only when it is non-empty and differs from the site, so the
       // same site is never OR-ed in twice.
       if( oAcr.getFsCenter() != null && oAcr.getFsCenter().length() > 0 && !oAcr.getFsCenter().equals(oAcr.getFsSite()) )
       {
          // No parentheses are needed because only the order by clause follows. Adding an "and"
          // condition after this point would require wrapping both site tests, as getCourse does.
          k.append(new StringBuilder("or site = '").append(escapeLiteral(oAcr.getFsCenter())).append("' ").toString());
       }
    }
    k.append("order by assessid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getAssessment(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getAssessment(oAcr, glb);
  }
  
  public EntityBean getBlogType(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select typeid,typetitle,iconfile "); 
    k.append("from tblogtype ");
    k.append("order by typeid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getBlogType(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getBlogType(oAcr, glb);
  }
  
  public EntityBean getBranch( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select branchcode,branchname "); 
    k.append("from tbranch ");
    k.append("order by branchcode ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getBranch(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getBranch(oAcr, glb);
  }
  
  public EntityBean getCategory(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // iconfile is selected here for createCategoryIcon. createCategory reads subjectid, catid and
    // catname.
    k.append("select subjectid,catid,catname,iconfile "); 
    k.append("from tcategory ");
    k.append("order by catid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getCategory(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getCategory(oAcr, glb);
  }
  
  public EntityBean getChildrens(AccessorBean oAcr, GlobalBean oGlb, String psUser) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select tstudentparent.userid,tuser.usertname,tuser.usertsurname ");
    k.append("from tstudentparent,tuser ");
    // The join matches on both site and userid, so a student's name is looked up only within the
    // same site as the link row.
    k.append("where tstudentparent.site = tuser.site ");
    k.append("and tstudentparent.userid = tuser.userid ");
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
      k.append(new StringBuilder( "and tstudentparent.site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
    }
    // The parent id is always required. A null psUser is appended as the text null, so the clause
    // compares parentid with 'null'.
    k.append(new StringBuilder( "and tstudentparent.parentid = '" ).append(escapeLiteral(psUser)).append("' ").toString());
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getChildrens(AccessorBean oAcr, String psSection, String psPid, String psUser) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getChildrens(oAcr, glb, psUser);
  }
  
  public EntityBean getClass(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    // classes assigned to the site first, all active classes when there are none
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
      EntityBean e = getClassBySite(oAcr, oGlb);
      // e is used without a null check, so getClassBySite must return a bean. When it reports no
      // effected transactions, a second query runs through getClasses.
      if( e.effectedTransactions() > 0 ) return e;
    }
    return getClasses(oAcr, oGlb);
  }
  public EntityBean getClass(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getClass(oAcr, glb);
  }
  /**
   * Dereferences oAcr without a check. Callers must pass an accessor with a site, as getClass does
   * after its own test.
   */
  public EntityBean getClassBySite(AccessorBean oAcr, GlobalBean oGlb) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select classid,classname ");
    k.append("from tclass ");
    k.append("where classflag = '1' ");
    k.append("and tclass.classid in ( ");
    k.append("select tclasssite.classid ");
    // The subquery keeps only classes that tclasssite lists for this site. The outer classflag '1'
    // test still applies.
    k.append(new StringBuilder("from tclasssite where tclasssite.site = '").append(escapeLiteral(oAcr.getFsSite())).append("' ) ").toString());
    k.append("order by classid ");
    return getEntities(e, oAcr, oGlb);
  }
  
  public EntityBean getClassDesc( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select clsid,clsdesc "); 
    k.append("from tclassdesc ");
    k.append("order by clsid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getClassDesc(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getClassDesc(oAcr, glb);
  }
  
  public EntityBean getClasses(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select classid,classname ");
    k.append("from tclass ");
    // classflag '1' is the only filter, with no site clause. getClass falls back to this query
    // when the site has no assigned classes.
    k.append("where classflag = '1' ");
    k.append("order by classid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getClasses(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getClasses(oAcr, glb);
  }
  
  public EntityBean getClassShortName(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select classid,shortname ");
    k.append("from tclass ");
    k.append("where classflag='1' ");
    k.append("order by classid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getClassShortName(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getClassShortName(oAcr, glb);
  }

  /**
   * Unlike the other getters, this one writes no SQL. It names the table and three VARCHAR columns
   * on an EntityBean and passes that bean to getEntities.
   */
  public EntityBean getConfig(AccessorBean oAcr, GlobalBean oGlb) throws Exception
  {
    EntityBean e = new EntityBean();
    e.setTable("tconfig");
    e.addSchema("category", Types.VARCHAR);
    e.addSchema("colname", Types.VARCHAR);
    e.addSchema("colvalue", Types.VARCHAR);
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getConfig( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getConfig(oAcr, glb);
  }
  /**
   * Filters config rows by the category column using psName, then pairs colname with colvalue.
   * poBeans would typically come from getConfig.
   */
  public Map getConfigByCategory( EntityBean poBeans, String psName ) throws Exception
  {
    return createMapEntities(poBeans, psName, "category", "colname", "colvalue");
  }
  
  public EntityBean getCountry(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select countrycode,countryename,countrytname ");
    k.append("from tcountry ");
    k.append("order by countrycode ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getCountry(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getCountry(oAcr, glb);
  }
  
  public EntityBean getCourse(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // Every column is qualified with tcourse because tclasssubject is joined in and shares classid
    // and subjectid.
    k.append("select tcourse.courseid,tcourse.classid,tcourse.subjectid,tcourse.coursename,tcourse.termid,tcourse.coursecode ");
    k.append("from tcourse,tclasssubject ");
    // filter holds "where" until a site clause is written and "and" afterwards, so the join
    // condition gets the right keyword either way.
    String filter = "where";
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
       // The parentheses keep the site OR center test together. Without them, AND binding tighter
       // than OR would apply the join conditions only to the center branch.
       k.append(new StringBuilder( filter ).append(" ( tcourse.site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
       if( oAcr.getFsCenter() != null && oAcr.getFsCenter().length() > 0 && !oAcr.getFsCenter().equals(oAcr.getFsSite()) )
       {
          k.append(new StringBuilder("or tcourse.site = '").append(escapeLiteral(oAcr.getFsCenter())).append("' ").toString());
       }
       k.append(") ");
       filter = "and";
    }
    // The join keeps only courses whose class and subject pair appears in tclasssubject.
    k.append(new StringBuilder(filter).append(" tcourse.classid = tclasssubject.classid ").toString());
    k.append("and tcourse.subjectid = tclasssubject.subjectid ");
    k.append("order by courseid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getCourse(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getCourse(oAcr, glb);
  }
  
  public EntityBean getCourseContext(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // distinct removes identical rows. Rows that share a courseid but differ in type or start date
    // all remain.
    k.append("select distinct courseid,coursetype,startdate ");
    k.append("from tcoursecontext ");
    // Only courses with status 'A' are returned, before any site clause, which is why the site
    // test starts with "and (".
    k.append("where coursestatus = 'A' ");
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
       k.append(new StringBuilder( "and ( site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
       if( oAcr.getFsCenter() != null && oAcr.getFsCenter().length() > 0 && !oAcr.getFsCenter().equals(oAcr.getFsSite()) )
       {
          k.append(new StringBuilder("or site = '").append(escapeLiteral(oAcr.getFsCenter())).append("' ").toString());
       }
       k.append(") ");
    }
    // Newest start date first. No secondary sort is given, so ties keep whatever order the
    // database returns.
    k.append("order by startdate desc ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getCourseContext(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getCourseContext(oAcr, glb);
  }
  
  public EntityBean getDistrict( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // zoneid is selected for the ordering. createDistrict reads province, amphur, district code
    // and name.
    k.append("select provincecode,amphurcode,districtcode,districtname,zoneid ");
    k.append("from tdistrict ");
    k.append("order by zoneid,provincecode,amphurcode,districtcode ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getDistrict(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getDistrict(oAcr, glb);
  }
  
  public EntityBean getGameType(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // No order by clause, unlike the neighbouring getters.
    k.append("select gametype,gamename "); 
    k.append("from tgametype ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getGameType(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getGameType(oAcr, glb);
  }
  
  public EntityBean getGroup(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select groupname,description "); 
    k.append("from tgroup ");
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
      k.append(new StringBuilder( "where site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
      if( oAcr.getFsCenter() != null && oAcr.getFsCenter().length() > 0 && !oAcr.getFsCenter().equals(oAcr.getFsSite()) )
      {
        k.append(new StringBuilder("or site = '").append(escapeLiteral(oAcr.getFsCenter())).append("' ").toString());
      }
    }
    // Sorted by groupname, which createGroup also uses as the key.
    k.append("order by groupname ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getGroup(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getGroup(oAcr, glb);
  }
  
  public EntityBean getLesson(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // seqno is selected so the order by can use it. The lesson maps read only courseid, lessonid
    // and lessonname.
    k.append("select courseid,seqno,lessonid,lessonname "); 
    k.append("from tlesson ");
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
      k.append(new StringBuilder( "where site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
      if( oAcr.getFsCenter() != null && oAcr.getFsCenter().length() > 0 && !oAcr.getFsCenter().equals(oAcr.getFsSite()) )
      {
        k.append(new StringBuilder("or site = '").append(escapeLiteral(oAcr.getFsCenter())).append("' ").toString());
      }
    }
    k.append("order by courseid,seqno,lessonid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getLesson(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getLesson(oAcr, glb);
  }
  
  public EntityBean getLevel(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select levelid,leveltitle "); 
    k.append("from tlevel ");
    k.append("order by levelid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getLevel(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getLevel(oAcr, glb);
  }
  
  public EntityBean getParents(AccessorBean oAcr, GlobalBean oGlb, String psUser) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select tstudentparent.parentid,tuser.usertname,tuser.usertsurname ");
    k.append("from tstudentparent,tuser ");
    k.append("where tstudentparent.site = tuser.site ");
    // Joins on parentid rather than userid, so the names returned are the parents' names.
    // getChildrens joins the other way round.
    k.append("and tstudentparent.parentid = tuser.userid ");
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
      k.append(new StringBuilder( "and tstudentparent.site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
    }
    // A null psUser becomes the literal 'null' in the query, as in getChildrens.
    k.append(new StringBuilder( "and tstudentparent.userid = '" ).append(escapeLiteral(psUser)).append("' ").toString());
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getParents(AccessorBean oAcr, String psSection, String psPid, String psUser) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getParents(oAcr, glb, psUser);
  }
  
  public EntityBean getPaytype(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select paytype,paytypedesc "); 
    k.append("from tpaytype ");
    k.append("order by paytype ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getPaytype(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getPaytype(oAcr, glb);
  }
  
  public EntityBean getPrerequisite(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select courseid,precourseid "); 
    k.append("from trequisite ");
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
      k.append(new StringBuilder( "where site = '" ).append(escapeLiteral(oAcr.getFsSite())).append("' ").toString());
      if( oAcr.getFsCenter() != null && oAcr.getFsCenter().length() > 0 && !oAcr.getFsCenter().equals(oAcr.getFsSite()) )
      {
        k.append(new StringBuilder("or site = '").append(escapeLiteral(oAcr.getFsCenter())).append("' ").toString());
      }
    }
    k.append("order by courseid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getPrerequisite(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getPrerequisite(oAcr, glb);
  }
  
  public EntityBean getProduct(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // No site clause, so products are shared by every accessor.
    k.append("select product,description,url "); 
    k.append("from tprod ");
    k.append("order by product ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getProduct( AccessorBean oAcr, String psSection, String psPid ) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getProduct(oAcr, glb);
  }
  
  public EntityBean getProgram(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // Selects every column that the four program maps and the product and system filters need.
    k.append("select product,programid,progname,system,iconfile,description "); 
    k.append("from tprog ");
    k.append("order by programid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getProgram(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getProgram(oAcr, glb);
  }
  
  public EntityBean getProvince(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select provincecode,provinceename,provincetname,zoneid "); 
    k.append("from tprovince ");
    k.append("order by zoneid,provincecode ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getProvince(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getProvince(oAcr, glb);
  }
  
  /**
   * Picks among all entries, with no exclusions.
   */
  public String getRandomFile( String psDir )
  {
    return getRandomFile( psDir, null );
  }
  
  /**
   * Returns the name of one randomly chosen entry in psDir, not its path. It returns null when
   * psDir is null, the directory does not exist, it has no entries, or every entry is excluded.
   */
  public String getRandomFile( String psDir, String psExcepts[] )
  {
    if( psDir == null ) return null;
    File dir = new File( psDir );
    // A missing directory skips straight to the final null.
    if( dir.exists() )
    {
      // listFiles lists files and subdirectories alike, so a directory name can be returned.
      File files[] = dir.listFiles();
      if( files.length > 0 )
      {
        boolean found = false;
        // left counts entries not yet excluded. Reaching zero sets found true and ends the loop
        // with no result.
        int left = files.length;
        while( !found )
        {
          int minquest = 1;
          int maxquest = files.length;
          // A new Random is created for each draw.
          Random r = new Random();
          // nextInt(maxquest - minquest + 1) gives 0 to length-1, so n runs from 1 to length. With
          // 3 entries, n is 1, 2 or 3 and indexes slots 0 to 2.
          int n = r.nextInt( maxquest - minquest + 1 ) + minquest;
          // A one-entry directory always takes that single slot.
          if( maxquest <= 1 ) n = 1;

          File f = files[( n - 1 )];
          // A slot cleared by an earlier exclusion is null. Drawing it again just loops to a new
          // draw without changing left.
          if( f != null ) 
          {
            if( psExcepts != null )
            {
              for( String s : psExcepts )
              {
                // The test is a case-sensitive substring search, not an exact name match. "tmp"
                // excludes both "a.tmp" and "tmpdir".
                if( f.getName().indexOf(s) >= 0 ) found = true;
              }
            }
            // a pick matching an excluded name is dropped and another drawn; the search ends
            // without a result once every entry has been dropped
            if( found )
            {
              files[( n - 1 )] = null;
              found = --left == 0;
              continue;
            }
            // Returns the bare name. The caller must join it with psDir to open the entry.
            return f.getName();  
          }
        }
      }
    }
    return null;
  }
  
  public EntityBean getRole(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select roleid,rolename "); 
    k.append("from trole ");
    k.append("order by roleid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getRole(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getRole(oAcr, glb);
  }
  
  public EntityBean getRoom(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // Sorted by class, then room, to match createRoom's leading column.
    k.append("select classid,roomid,roomname "); 
    k.append("from troom ");
    k.append("order by classid,roomid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getRoom(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getRoom(oAcr, glb);
  }
  
  public EntityBean getSchool(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    // Passes three nulls, so no location clause is added and every school is read.
    return getSchool(oAcr, oGlb, null, null, null);
  }
  
  public EntityBean getSchool(AccessorBean oAcr, GlobalBean oGlb, String psDistrict, String psAmphur, String psProvince) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select schoolid,schoolname "); 
    k.append("from tschool ");
    // filter switches from "where" to "and" after the first clause written. Any subset of the
    // three location values produces valid SQL.
    String filter = "where";
    if( psDistrict != null && psDistrict.length() > 0 )
    {
       k.append(new StringBuilder( filter ).append(" district = '" ).append(escapeLiteral(psDistrict)).append("' ").toString());
       filter = "and";
    }
    if( psAmphur != null && psAmphur.length() > 0 )
    {
       k.append(new StringBuilder( filter ).append(" amphur = '" ).append(escapeLiteral(psAmphur)).append("' ").toString());
       filter = "and";
    }
    if( psProvince != null && psProvince.length() > 0 )
    {
       k.append(new StringBuilder( filter ).append(" province = '" ).append(escapeLiteral(psProvince)).append("' ").toString());
       filter = "and";
    }
    k.append("order by schoolid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getSchool(AccessorBean oAcr, String psSection, String psPid, String psDistrict, String psAmphur, String psProvince) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getSchool(oAcr, glb, psDistrict, psAmphur, psProvince);
  }
  
  public EntityBean getSchoolControlByUser( AccessorBean oAcr, GlobalBean oGlb, String psUser ) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select tschoolgrouper.schoolgroup,tschool.schoolid,tschool.schoolname ");
    k.append("from tschool,tschoolgrouper,tschoolctrl ");
    // Rows come only for the given user, across every school group that tschoolctrl gives that
    // user.
    k.append(new StringBuilder("where tschoolctrl.userid = '").append(escapeLiteral(psUser)).append("' ").toString());
    k.append("and tschoolctrl.schoolgroup = tschoolgrouper.schoolgroup ");
    k.append("and tschoolgrouper.schoolid = tschool.schoolid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getSchoolControlByUser(AccessorBean oAcr, String psSection, String psPid, String psUser) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getSchoolControlByUser(oAcr, glb, psUser);
  }
  
  public EntityBean getSchoolGroup( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // Selects every column, so the row schema follows the table. createSchoolGroup needs
    // schoolgroup and schoolgroupname to be present.
    k.append("select * from tschoolgroup ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getSchoolGroup(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getSchoolGroup(oAcr, glb);
  }
  
  public EntityBean getSchoolGroupByUser( AccessorBean oAcr, GlobalBean oGlb, String psUser ) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select tschoolgroup.schoolgroup,tschoolgroup.schoolgroupname ");
    k.append("from tschoolgroup,tschoolctrl ");
    // Joins the user's control rows to the group table, so only groups listed for psUser come
    // back.
    k.append(new StringBuilder("where tschoolctrl.userid = '").append(escapeLiteral(psUser)).append("' ").toString());
    k.append("and tschoolctrl.schoolgroup = tschoolgroup.schoolgroup ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getSchoolGroupByUser(AccessorBean oAcr, String psSection, String psPid, String psUser) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getSchoolGroupByUser(oAcr, glb, psUser);
  }
  
  public EntityBean getSchoolInfo( AccessorBean poAccessor, GlobalBean oGlb, String psSchool ) throws Exception
  {
    // A null accessor returns null rather than an empty bean, and the null check comes before any
    // query is built.
    if( poAccessor == null ) return null;
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select * "); 
    k.append("from tschool ");
    String filter = "where";
    // The school id clause is always written, so filter is always "where" here.
    k.append(new StringBuilder( filter ).append(" schoolid = '" ).append(escapeLiteral(psSchool)).append("' ").toString());
    return getEntities( e, poAccessor, oGlb );
  }
  public EntityBean getSchoolInfo( AccessorBean poAccessor, String psSection, String psPid, String psSchool ) throws Exception
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    // This overload sets the retrieve action, where the list-style getters use collect.
    glb.setFsAction("retrieve");
    return getSchoolInfo( poAccessor, glb, psSchool );
  }
  public EntityBean getSchoolInfo( String psUser, String psSite, String psSection, String psPid, String psSchool ) throws Exception
  {
    // Builds a fresh accessor from the site and user strings instead of using one from a caller.
    AccessorBean a = new AccessorBean();
    a.setFsSite( psSite );
    a.setFsVar( "fsUser", psUser );
    return getSchoolInfo( a, psSection, psPid, psSchool );
  }
  
  public EntityBean getSite( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    // With no flag given, only rows whose activeflag is '1' are read.
    return getSite( oAcr, oGlb, "1" );
  }
  public EntityBean getSite( AccessorBean oAcr, GlobalBean oGlb, String psActiveflag ) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select site,compename,comptname ");
    k.append("from tcomp ");
    // Blank means empty after trimming. The value appended is the untrimmed one, so surrounding
    // spaces stay in the literal.
    if( psActiveflag != null && psActiveflag.trim().length() > 0 )
    {
      k.append(new StringBuilder("where activeflag = '").append(escapeLiteral(psActiveflag)).append("' ").toString());
    }
    k.append("order by site ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getSite( AccessorBean oAcr, String psSection, String psPid ) throws Exception
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getSite( oAcr, glb, "1" );
  }
  public EntityBean getSite( AccessorBean oAcr, String psSection, String psPid, String psActiveflag ) throws Exception
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getSite( oAcr, glb, psActiveflag );
  }
  
  public EntityBean getSiteInfo( AccessorBean poAccessor, GlobalBean oGlb, String psSite ) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select * "); 
    k.append("from tcomp ");
    // psSite is used even when null, and then the comparison is with the text 'null'.
    k.append(new StringBuilder( "where site = '" ).append(escapeLiteral(psSite)).append("' ").toString());
    return getEntities( e, poAccessor, oGlb );
  }
  public EntityBean getSiteInfo( AccessorBean poAccessor, String psSection, String psPid ) throws Exception
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("retrieve");
    // The site is read from the accessor, so this overload needs a non-null accessor.
    return getSiteInfo( poAccessor, glb, poAccessor.getFsSite() );
  }
  public EntityBean getSiteInfo( AccessorBean poAccessor, String psSection, String psPid, String psSite ) throws Exception
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("retrieve");
    return getSiteInfo( poAccessor, glb, psSite );
  }
  
  public EntityBean getStaff( AccessorBean poAccessor, GlobalBean oGlb ) throws Exception
  {
    // Returns null for a missing accessor before any query is built.
    if( poAccessor == null ) return null;
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select * "); 
    k.append("from tstaff ");
    String filter = "where";
    if( poAccessor != null && poAccessor.getFsSite() != null && poAccessor.getFsSite().length() > 0 )
    {
       k.append(new StringBuilder( filter ).append(" site = '" ).append(escapeLiteral(poAccessor.getFsSite())).append("' ").toString());
       filter = "and";
    }
    // The user id clause is always added, so the query is limited to one user id, within the site
    // when one is set.
    k.append(new StringBuilder( filter ).append(" userid = '" ).append(escapeLiteral(poAccessor.getFsUser())).append("' ").toString());
    return getEntities( e, poAccessor, oGlb );
  }
  public EntityBean getStaff( AccessorBean poAccessor, String psSection, String psPid ) throws Exception
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("retrieve");
    // Uses the retrieve action, like the other single-person lookups.
    return getStaff( poAccessor, glb );
  }
  public EntityBean getStaff( String psUser, String psSite, String psSection, String psPid ) throws Exception
  {
    AccessorBean a = new AccessorBean();
    a.setFsSite( psSite );
    a.setFsVar( "fsUser", psUser );
    return getStaff( a, psSection, psPid );
  }
  
  public EntityBean getStudent( AccessorBean poAccessor, GlobalBean oGlb ) throws Exception
  {
    if( poAccessor == null ) return null;
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select * "); 
    k.append("from tstudent ");
    String filter = "where";
    // The site clause is optional. Without a site, any site's student row with this user id
    // matches.
    if( poAccessor.getFsSite() != null && poAccessor.getFsSite().length() > 0 )
    {
       k.append(new StringBuilder( filter ).append(" site = '" ).append(escapeLiteral(poAccessor.getFsSite())).append("' ").toString());
       filter = "and";
    }
    k.append(new StringBuilder( filter ).append(" userid = '" ).append(escapeLiteral(poAccessor.getFsUser())).append("' ").toString());
    return getEntities( e, poAccessor, oGlb );
  }
  public EntityBean getStudent( AccessorBean poAccessor, String psSection, String psPid ) throws Exception
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("retrieve");
    return getStudent( poAccessor, glb );
  }
  public EntityBean getStudent( String psUser, String psSite, String psSection, String psPid ) throws Exception
  {
    AccessorBean a = new AccessorBean();
    a.setFsSite( psSite );
    a.setFsVar( "fsUser", psUser );
    return getStudent( a, psSection, psPid );
  }
  
  public EntityBean getSubject(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    // subjects assigned to the site first, all subjects when there are none
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
      EntityBean e = getSubjectBySite(oAcr, oGlb);
      // When site-assigned subjects exist they are returned as they are. Otherwise the unfiltered
      // query below runs as a second round trip.
      if( e.effectedTransactions() > 0 ) return e;
    }
    // The fallback ignores the site entirely and lists every subject by seqno.
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select subjectid,subjectname,iconfile,seqno ");
    k.append("from tsubject ");
    k.append("order by seqno ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getSubject(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getSubject(oAcr, glb);
  }
  public EntityBean getSubjectBySite(AccessorBean oAcr, GlobalBean oGlb) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select subjectid,subjectname,iconfile,seqno ");
    k.append("from tsubject ");
    k.append("where tsubject.subjectid in ( ");
    k.append("select tsubjectsite.subjectid ");
    // The subquery keeps subjects that tsubjectsite lists for the accessor's site. oAcr must be
    // non-null here, which getSubject ensures.
    k.append(new StringBuilder("from tsubjectsite where tsubjectsite.site = '").append(escapeLiteral(oAcr.getFsSite())).append("' )").toString());
    k.append("order by seqno ");
    return getEntities(e, oAcr, oGlb);
  }
  
  public EntityBean getSubjectGroup( AccessorBean oAcr, GlobalBean oGlb ) throws Exception
  {
    // Same site-first pattern as getSubject: site-assigned subjects with their classes, or all
    // subject and class pairs when none come back.
    if( oAcr != null && oAcr.getFsSite() != null && oAcr.getFsSite().length() > 0 )
    {
      EntityBean e = getSubjectGroupBySite(oAcr, oGlb);
      if( e.effectedTransactions() > 0 ) return e;
    }
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // One row per class and subject pair, so a subject linked to several classes appears once for
    // each of them.
    k.append("select tclasssubject.classid,tsubject.subjectid,tsubject.subjectname,tsubject.iconfile,tsubject.seqno ");
    k.append("from tsubject,tclasssubject ");
    k.append("where tsubject.subjectid = tclasssubject.subjectid ");
    k.append("order by classid,seqno ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getSubjectGroup( AccessorBean oAcr, String psSection, String psPid ) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getSubjectGroup( oAcr, glb );
  }
  public EntityBean getSubjectGroupBySite( AccessorBean oAcr, GlobalBean oGlb) throws Exception
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select tclasssubject.classid,tsubject.subjectid,tsubject.subjectname,tsubject.iconfile,tsubject.seqno ");
    k.append("from tsubject,tclasssubject ");
    k.append("where tsubject.subjectid = tclasssubject.subjectid ");
    k.append("and tsubject.subjectid in ( ");
    k.append("select tsubjectsite.subjectid from tsubjectsite ");
    // Same join as the fallback, limited to subjects that tsubjectsite lists for the site.
    k.append(new StringBuilder("where tsubjectsite.site = '").append(escapeLiteral(oAcr.getFsSite())).append("' )").toString());
    k.append("order by classid,seqno ");
    return getEntities(e, oAcr, oGlb);
  }
  
  public EntityBean getTerm(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // termid and termname are the only columns, with no site clause.
    k.append("select termid,termname ");
    k.append("from tterm ");
    k.append("order by termid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getTerm(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getTerm(oAcr, glb);
  }
  
  public EntityBean getUser( AccessorBean poAccessor, GlobalBean oGlb ) throws Exception
  {
    if( poAccessor == null ) return null;
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select * "); 
    k.append("from tuser ");
    String filter = "where";
    if( poAccessor != null && poAccessor.getFsSite() != null && poAccessor.getFsSite().length() > 0 )
    {
       // Parentheses group site OR center so the userid clause applies to both. Without them, a
       // center row of any user would match.
       k.append(new StringBuilder( filter ).append(" ( site = '" ).append(escapeLiteral(poAccessor.getFsSite())).append("' ").toString());
       if( poAccessor.getFsCenter() != null && poAccessor.getFsCenter().length() > 0 && !poAccessor.getFsCenter().equals(poAccessor.getFsSite()) )
       {
          k.append(new StringBuilder("or site = '").append(escapeLiteral(poAccessor.getFsCenter())).append("' ").toString());
       }
       k.append(") ");
       filter = "and";
    }
    // getFsUser supplies the user id. It is escaped like the site values.
    k.append(new StringBuilder( filter ).append(" userid = '" ).append(escapeLiteral(poAccessor.getFsUser())).append("' ").toString());
    return getEntities( e, poAccessor, oGlb );
  }
  public EntityBean getUser(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    // retrieve is the action for this single-user lookup.
    glb.setFsAction("retrieve");
    return getUser( oAcr, glb );
  }
  public EntityBean getUser( String psUser, String psSite, String psSection, String psPid ) throws Exception
  {
    AccessorBean a = new AccessorBean();
    a.setFsSite( psSite );
    a.setFsVar( "fsUser", psUser );
    return getUser( a, psSection, psPid );
  }
  
  public EntityBean getUserInfo( AccessorBean poAccessor, GlobalBean oGlb ) throws Exception
  {
    if( poAccessor == null ) return null;
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    k.append("select * "); 
    k.append("from tuserinfo ");
    String filter = "where";
    if( poAccessor != null && poAccessor.getFsSite() != null && poAccessor.getFsSite().length() > 0 )
    {
       // Same site-or-center grouping as getUser, applied to tuserinfo.
       k.append(new StringBuilder( filter ).append(" ( site = '" ).append(escapeLiteral(poAccessor.getFsSite())).append("' ").toString());
       if( poAccessor.getFsCenter() != null && poAccessor.getFsCenter().length() > 0 && !poAccessor.getFsCenter().equals(poAccessor.getFsSite()) )
       {
          k.append(new StringBuilder("or site = '").append(escapeLiteral(poAccessor.getFsCenter())).append("' ").toString());
       }
       k.append(") ");
       filter = "and";
    }
    k.append(new StringBuilder( filter ).append(" userid = '" ).append(escapeLiteral(poAccessor.getFsUser())).append("' ").toString());
    return getEntities( e, poAccessor, oGlb );
  }
  public EntityBean getUserInfo(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("retrieve");
    return getUserInfo( oAcr, glb );
  }
  
  public EntityBean getWeight(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // weightlevel and weighttitle are the only columns, ordered by level.
    k.append("select weightlevel,weighttitle ");
    k.append("from tweight ");
    k.append("order by weightlevel ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getWeight(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getWeight(oAcr, glb);
  }

  public EntityBean getZone(AccessorBean oAcr, GlobalBean oGlb) throws Exception 
  {
    ExecuteBean e = new ExecuteBean();
    KnSQL k = e.getKnSQL();
    k.clear();
    // zoneename is selected but createZone reads only zoneid and zonetname.
    k.append("select zoneid,zonetname,zoneename ");
    k.append("from tzone ");
    k.append("order by zoneid ");
    return getEntities(e, oAcr, oGlb);
  }
  public EntityBean getZone(AccessorBean oAcr, String psSection, String psPid) throws Exception 
  {
    GlobalBean glb  = new GlobalBean();
    glb.setFsSection(psSection);
    glb.setFsProg(psPid);
    glb.setFsAction("collect");
    return getZone(oAcr, glb);
  }

  /**
   * Prepares a value for the single-quoted SQL literals built above. A null input returns null,
   * which StringBuilder then appends as the text null.
   */
  private static String escapeLiteral( String psValue )
  {
    if( psValue == null ) return null;
    // Backslashes are doubled and single quotes are doubled. Input it's becomes it''s, and a\b
    // becomes a\\b. Neither replacement adds the other's character, so the two steps do not
    // interact.
    return psValue.replace( "\\", "\\\\" ).replace( "'", "''" );
  }
}

/*
 * Assembles the version history text and the revision line for this package by building on what
 * VersionAdapter returns. fetchDefinition prints the class name and then one line per history
 * entry, each of the form tag, " : ", description, appended after the parent's definition text.
 * fetchVersion adds one "Class=$Revision: tag $" line after the parent's version text. Both
 * methods read no state and give the same text on every call. The tag in fetchVersion is meant to
 * match the last top-level history entry, so adding an entry to one method goes with updating the
 * other.
 */
package com.fs.dev.aps;

import com.fs.dev.version.VersionAdapter;

/**
 * Extends VersionAdapter so that each override can put this package's text after the text of the
 * inherited version methods.
 */
public class Version extends VersionAdapter {
   /**
    * Builds the history block line by line and puts it after the parent's definition, so callers
    * that join several definitions see the inherited text first and this package's entries last.
    */
   public String fetchDefinition() {
      // Every append ends with "\n", so each entry takes exactly one output line and the order of
      // the appends is the order printed.
      StringBuffer sb = new StringBuffer();
      // Concatenating a Class object calls its toString, so the header line reads "class
      // com.fs.dev.aps.Version" and marks where this package's entries begin.
      sb.append(Version.class+"\n");
      // Each entry is a tag, a spaced colon and a short description of the change. New entries go
      // at the end, after the last tagged line and its indented sub-items, so the history stays in
      // the order it was recorded.
      sb.append("FS-20121022-112121 : Start version definition.\n");
      sb.append("FS-20121029-173535 : SmartUtility provide method getAssessment.\n");
      sb.append("FS-20121103-222323 : Add more method in SmartUtility.\n");
      sb.append("FS-20121105-140505 : Add Preresuisite method in SmartUtility.\n");
      sb.append("FS-20121110-112030 : Add class SystemLibrary.\n");
      sb.append("FS-20121111-211010 : Provide method moveTestingToHistory & moveTestedToHistory on SystemLibrary.\n");
      sb.append("FS-20121112-093535 : Provide method in SmartUtility.\n");
      sb.append("FS-20121113-192535 : Improve library function.\n");
      sb.append("FS-20121114-125555 : Adjust method on SystemLibrary.\n");
      sb.append("FS-20121115-090909 : Modified SystemLibrary.\n");
      sb.append("FS-20121120-082838 : Provide method insert/update lesson history.\n");
      sb.append("FS-20121121-213545 : Support semester\n");
      sb.append("FS-20121125-114040 : Support icon file & course in subject.\n");
      sb.append("FS-20121127-212121 : Support answer file & contents.\n");
      sb.append("FS-20121201-125252 : Support more method.\n");
      sb.append("FS-20121202-205252 : Support method checkRepeated.\n");
      sb.append("FS-20121204-203333 : SmartUtility support getChildrens & getParents.\n");
      sb.append("FS-20121207-175050 : provide method in SmartUtility.\n");
      sb.append("FS-20121209-104040 : Provide getScores with quest option.\n");
      sb.append("FS-20121210-101010 : Provide matchid.\n");
      sb.append("FS-20121210-203545 : Support get profile more site.\n");
      sb.append("FS-20121211-112131 : Support pretest.\n");
      sb.append("FS-20121213-203545 : Provide current mail & assignment counter.\n");
      sb.append("FS-20121216-101010 : Provide checkTesting method.\n");
      sb.append("FS-20121217-143434 : Support testing status moved to history.\n");
      sb.append("FS-20121220-090909 : Support Gaming.\n");
      sb.append("FS-20121221-221525 : Support random file getting.\n");
      sb.append("FS-20121222-204050 : Support game category.\n");
      sb.append("FS-20121225-152030 : Support branch & area.\n");
      sb.append("FS-20121227-152535 : Choice with seqno.\n");
      sb.append("FS-20121228-104858 : Support seqno in history.\n");
      sb.append("FS-20121229-201213 : Support blog.\n");
      sb.append("FS-20130105-124050 : Support room.\n");
      sb.append("FS-20130116-222636 : Support total scored & fixed bug count test units.\n");
      sb.append("FS-20130117-094555 : Support test level & time option in history.\n");
      sb.append("FS-20130117-174050 : Weight score.\n");
      sb.append("FS-20130118-104050 : Provide method getStudentInfo.\n");
      sb.append("FS-20130118-205050 : Support gaming history insert & update.\n");
      sb.append("FS-20130119-115533 : Support weight score from table.\n");
      sb.append("FS-20130124-132434 : Support class & category icon file.\n");
      sb.append("FS-20130131-155657 : Support subject group by class.\n");
      sb.append("FS-20130207-180808 : Valid Quota.\n");
      sb.append("FS-20130210-204040 : Support ownerid.\n");
      sb.append("FS-20130214-202535 : New class TClass & TLevel.\n");
      sb.append("FS-20130216-115050 : Can random with weight units.\n");
      sb.append("FS-20130225-171717 : Fixed bug on random units with weight = 0.\n");
      sb.append("FS-20130312-203040 : SmartUtility support zone info.\n");
      sb.append("FS-20130417-214050 : LMSP002 fixed weight percents level.\n");
      sb.append("FS-20130525-220515 : createCourseInClass method provided.\n");
      sb.append("FS-20130526-210000 : createCourseContext method provided.\n");
      sb.append("FS-20130528-180808 : createClassDesc & convert class range to exactly class.\n");
      sb.append("FS-20130609-124252 : createLevel with sorting map (TreeMap).\n");
      sb.append("FS-20130615-133545 : createCourseClass & createCourseSubject method provided.\n");
      sb.append("FS-20130804-200202 : SmartUtility provide method getSchool with province,amphur,district and provide method getUserInfo.\n");
      sb.append("FS-20130929-165050 : TWeightUnits provide method shuffle.\n");
      sb.append("FS-20131018-111111 : SignonData support retrieve query with user type filter.\n");
      sb.append("FS-20131022-204050 : SmartUtility support create course as list.\n");
      sb.append("FS-20131023-144151 : SmartUtility provide method getGameType & createGameType.\n");
      sb.append("FS-20131024-194959 : TGaming & SystemLibrary support classid,subjectid & courseid.\n");
      sb.append("FS-20131028-105050 : SmartUtility provide method getStudent, getStaff & getSchoolInfo.\n");
      sb.append("FS-20131103-103545 : Add class THierarchy and TGroup, SystemLibrary provide method checkHierarchy.\n");
      sb.append("FS-20131111-204545 : SmartUtility select course inter section with tclasssubject.\n");
      sb.append("FS-20131115-090000 : Provide AccessBean.\n");
      sb.append("FS-20131115-143545 : SystemLibrary provide checkPosition method.\n");
      sb.append("FS-20131117-122222 : SystemLibrary update history sequence no.\n");
      sb.append("FS-20131124-121212 : SystemLibrary provide checkClass method.\n");
      sb.append("FS-20131207-121314 : SystemLibrary provide method getLessonFiles.\n");
      sb.append("FS-20131226-141020 : SystemLibrary fix bug check hierarchy when user & owner group equal.\n");
      sb.append("FS-20140223-144040 : Support center site filter.\n");
      sb.append("FS-20140314-095555 : Support user log in fail time.\n");
      sb.append("FS-20140315-204242 : SystemLibrary support update hit quest.\n");
      sb.append("FS-20140316-112500 : SystemLibrary support update hit count.\n");
      sb.append("FS-20140329-215555 : SystemLibrary support method createClassShortName.\n");
      sb.append("FS-20140401-171717 : Support class DataContent & DataTable.\n");
      sb.append("FS-20140401-212121 : SystemLibrary support createGameTitle & createGameType.\n");
      sb.append("FS-20140403-160606 : DataContent support method getInt,getString,getDate,getTime,getTimestamp and getBigDecimal.\n");
      sb.append("FS-20140404-165555 : SystemLibrary support method sort list of DataContent.\n");
      sb.append("FS-20140405-114545 : Alter table ttesting, ttestinghistory add testoption.\n");
      sb.append("FS-20140407-142020 : get student info with zone id from province.\n");
      sb.append("FS-20140504-171000 : Support room and class historical.\n");
      sb.append("FS-20140504-231000 : SystemLibrary.getStudentInfo support name of room,district,amphur,province.\n");
      sb.append("FS-20140505-105500 : SystemLibrary fix bug reading tschool table with site.\n");
      sb.append("FS-20140629-105959 : SystemLibrary & SmartUtility provide school group functions.\n");
      sb.append("FS-20140816-165959 : AccessBean support access hits.\n");
      sb.append("FS-20141115-134121 : TTesting add markunits to keep corrected mark when getScores.\n");
      sb.append("FS-20151108-150500 : SmartUtility provide method getClassBySite & getSubjectBySite.\n");
      sb.append("FS-20151128-193959 : SmartUtility change getSite with activeflag=1.\n");
      sb.append("FS-20151208-162636 : SystemLibrary support check register & registration item.\n");
      sb.append("FS-20160117-123747 : SystemLibrary throw exception when checkRegistration with registerstatus locked.\n");
      sb.append("FS-20160422-085900 : SignonBean & SignonData provide user sub type.\n");
      sb.append("FS-20160523-092939 : SmartUtility provide get & create classes that return exactly class info.\n");
      sb.append("FS-20160703-180800 : SmartUtility fixed bug sql query order by on method getCourseContext.\n");
      sb.append("FS-20160905-105500 : SystemLibrary move test history with testno.\n");
      sb.append("FS-20160918-141800 : SignonBean & SignonData support get/set cardid in order to assign into AcccessorBean.\n");
      sb.append("FS-20160922-174700 : SystemLibrary provide method isPaymentable to check tcomp.payflag.\n");
      sb.append("FS-20161218-121212 : SystemLibrary getCourseOwner return unique user staff.\n");
      sb.append("FS-20170425-165000 : Fixed bug SystemLibrary checkRegister with null site list.\n");
      sb.append("FS-20170601-110500 : SystemLibrary getCurrentMail get assignment with reply date time is null.\n");
      sb.append("FS-20170616-093500 : ResetPasswordBean & ResetPasswordData support get email1 & email2 from user info.\n");
      sb.append("FS-20170730-133500 : SystemLibrary provide method checkRegisterBySubject.\n");
      // Lines starting with a tab and a dash have no tag of their own. They list further changes
      // made under the tagged entry just above them, so a new tagged entry must go after them and
      // not between them and their tag.
      sb.append("\t- SmartUtility support method getSite with active flag.\n");
      sb.append("\t- SmartUtility support method getSiteInfo.\n");
      // The parent's text comes first and this block second. The header line from the class name
      // keeps the two parts apart when they are printed together.
      return super.fetchDefinition() + sb.toString();
   }
   /**
    * Returns the parent's version text followed by one line for this class, for example "class
    * com.fs.dev.aps.Version=$Revision: FS-20170730-133500 $" and a newline.
    */
   public String fetchVersion() {
       // "$" and "Revision" are joined at run time, so the source holds no literal "$Revision"
       // token for a keyword-expanding version control tool to rewrite, while the output still has
       // the $Revision: ... $ form. The tag here equals the last tagged entry in fetchDefinition
       // and must be changed along with it.
       return super.fetchVersion() + Version.class + "=$" + "Revision" + ": FS-20170730-133500 $\n";
   }
}

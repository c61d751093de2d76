/*
 * Tests SystemLibrary's SQL helpers on a connection opened before each test. They cover group
 * hierarchy checks, registration gates, scoring, moving testing and gaming rows to history,
 * information reads, lookup maps, and weight bands with their cached table. The main program runs
 * in this JVM or in its own.
 */
package com.fs.dev.aps;

import static com.fs.dev.Database.connect;
import static com.fs.dev.Database.rows;
import static com.fs.dev.Database.run;
import static com.fs.dev.Database.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.BeanException;
import com.fs.dev.Program;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SystemLibraryTest {
	/**
	 * JUnit makes a new test instance per test, so this library, including any state it caches,
	 * starts fresh each time.
	 */
	private final SystemLibrary lib = new SystemLibrary();
	private Connection connection;

	@BeforeEach
	void open() throws Exception {
		// Clears every table that any test here seeds or checks, so counts and sequence numbers
		// start from empty.
		for (String table : new String[] { "tgroup", "tusergrp", "tsiteconfig", "tcomp", "tregister", "tregisteritem", "tstudent", "tcourse",
				"tuser", "tuserinfo", "ttesting", "ttestinghistory", "ttested", "ttestedhistory", "texam", "tquest", "tlessonhistory",
				"tgaming", "tgaminghistory", "tcoursestaff", "tcoursecontext", "tmailset", "tassignset", "tlessoncontent", "tschool",
				"tprovince", "tamphur", "tdistrict", "tclass", "troom", "tweight" })
			run("delete from " + table);
		// The connection is shared by all calls in one test and closed after it.
		connection = connect();
	}

	@AfterEach
	void close() throws Exception {
		connection.close();
	}

	private static TTesting test() {
		// The arguments stand for site, course, lesson, topic and user, the same keys the seeded
		// rows use.
		return new TTesting("00", "C1", "L1", "T1", "tso");
	}

	/**
	 * Returns the error code of the BeanException that the call must throw.
	 */
	private static int code(org.junit.jupiter.api.function.Executable call) {
		return assertThrows(BeanException.class, call).getErrorCode();
	}

	@Test
	void userGroupBeanStoresGroupTreeAndUserGroups() throws Exception {
		// One run inserts 9 rows: the 6 groups and the 3 user-group rows checked below.
		assertTrue(Program.run(UserGroupBean.class).startsWith("effected 9 rows.\n"));
		assertEquals(List.of("MD|null|1", "ADMIN|MD|2", "OPERATOR|ADMIN|3", "QA|ADMIN|3", "TESTER|ADMIN|3", "TSOGRP|ADMIN|3"),
			rows("select groupname,supergroup,grouplevel from tgroup order by grouplevel,groupname"));
		assertEquals(List.of("user1|ADMIN|ADMIN", "user2|ADMIN|ADMIN", "user3|OPERATOR|OPERATOR"), rows("select * from tusergrp order by userid"));
		// A second run must not add rows: the counts stay at 6 groups and 3 user groups.
		Program.run(UserGroupBean.class);
		assertEquals("6|3", value("select (select count(*) from tgroup),(select count(*) from tusergrp)"));
	}

	@Test
	void hierarchyCodesFromGroupsOfUserAndOwner() throws Exception {
		run("insert into tgroup(groupname,supergroup) values('MD',null),('ADMIN','MD'),('OPERATOR','ADMIN'),('QA','ADMIN')",
			"insert into tusergrp(userid,groupname) values('boss','MD'),('user1','ADMIN'),('user2','ADMIN'),('user3','OPERATOR'),('user5','QA')");
		assertTrue(Program.printed(() -> SystemLibrary.main(new String[] { "-user", "user3", "-owner", "user2" })).endsWith("\ncheck user3 of user2 = 2\n"));
		// The same user gives 0.
		assertEquals(0, lib.checkHierarchy(connection, "user2", "user2"));
		// Expected codes: 1 when the owner's group (MD) is above the user's (ADMIN), 3 when both
		// share a group, and -1 when the groups are on separate branches or the user is unknown.
		assertEquals(1, lib.checkHierarchy(connection, "user1", "boss"));
		assertEquals(3, lib.checkHierarchy(connection, "user1", "user2"));
		assertEquals(-1, lib.checkHierarchy(connection, "user3", "user5"));
		assertEquals(-1, lib.checkHierarchy(connection, "nobody", "user2"));
		// checkPosition gives 1 when the named group is above the user's group, and -1 when it is
		// not.
		assertEquals(1, lib.checkPosition(connection, "user3", "ADMIN"));
		assertEquals(-1, lib.checkPosition(connection, "user3", "QA"));
		// Counts the server's open connections before and after the overloads that take a section
		// name. Six calls that left their connections open would raise the count by at least 3, so
		// a smaller rise shows they close them.
		String connected = "select variable_value from information_schema.global_status where variable_name = 'THREADS_CONNECTED'";
		int before = Integer.parseInt(value(connected));
		for (int i = 0; i < 3; i++) {
			assertEquals(2, lib.checkHierarchy("REFDB", "user3", "user2"));
			assertEquals(1, lib.checkPosition("REFDB", "user3", "ADMIN"));
		}
		assertTrue(Integer.parseInt(value(connected)) < before + 3, "the section overloads close their connections");
	}

	@Test
	void sortOrdersTheDatedRows() throws Exception {
		// With -reverse, the dated rows print newest first.
		assertEquals("sort list = [mydate=2013-01-10, mydate=2013-01-05, mydate=2013-01-03]\n",
			Program.printed(() -> SystemLibrary.main(new String[] { "-action", "sort", "-reverse" })));
	}

	@Test
	void registrationGates() throws Exception {
		TTesting test = test();
		// The site config lists the sites to check for registration; with no registration rows at
		// all, the call throws 7012.
		run("insert into tsiteconfig values('00','REGISTER','SITE','00,01')");
		assertEquals(7012, code(() -> lib.checkRegister(test, connection)));
		// A package registration with status L throws 7001; an active registration of the course
		// itself passes.
		run("insert into tregister(site,userid,courseid,registerstatus,coursetype) values('00','tso','PKG1','L','C')",
			"insert into tregisteritem values('PKG1','C1','T1','T')");
		assertEquals(7001, code(() -> lib.checkRegister(test, connection)));
		run("insert into tregister(site,userid,courseid,registerstatus) values('00','tso','C1','A')");
		assertTrue(lib.checkRegister(test, connection));

		assertTrue(lib.checkRegistry(test, connection));
		// The site becomes payable. A paid course row with usagetime 0 throws 7002, usagetime 30
		// passes, and a further paid row with status L throws 7001.
		run("insert into tcomp(site,payflag,units) values('00','1',2)",
			"insert into tregister(site,userid,courseid,registerstatus,usagetime,registerdate,coursetype) values('00','tso','C1','A',0,'2026-01-01','P')");
		assertTrue(lib.isPaymentable(connection, "00"));
		assertEquals(7002, code(() -> lib.checkRegistry(test, connection)));
		run("update tregister set usagetime = 30 where coursetype = 'P'");
		assertTrue(lib.checkRegistry(test, connection));
		run("insert into tregister(site,userid,courseid,registerstatus,usagetime,registerdate,coursetype) values('00','tso','C1','L',30,'2025-01-01','P')");
		assertEquals(7001, code(() -> lib.checkRegistry(test, connection)));

		// The student's class differs from the course's class, so checkClass throws 7011.
		run("insert into tstudent(site,userid,classid) values('00','tso','P40')", "insert into tcourse(courseid,classid) values('C1','S10')");
		assertEquals(7011, code(() -> lib.checkClass(test, connection)));
		run("insert into tuser(site,userid,usertype) values('00','a','S')");
		// With tcomp units 2 and one student user, 1 gives false and 2 gives true.
		assertFalse(lib.isOverQuota("00", 1, connection));
		assertTrue(lib.isOverQuota("00", 2, connection));
		assertEquals("00,01", lib.getSiteConfig(connection, "00"));
	}

	@Test
	void scoresCountCorrectRowsAndQuestionsWithMoreRightThanWrong() throws Exception {
		// Q1 is right, Q2 wrong. Q3 has three rights against one wrong and counts, while Q4's tie
		// does not, so the score is 2 (Q1 and Q3).
		run("insert into ttested(site,courseid,lessonid,topicid,userid,questid,corrected,questoption) values"
			+ "('00','C1','L1','T1','tso','Q1','1','C'),('00','C1','L1','T1','tso','Q2','0','C'),"
			+ "('00','C1','L1','T1','tso','Q3','1','Q'),('00','C1','L1','T1','tso','Q3','1','Q'),('00','C1','L1','T1','tso','Q3','1','Q'),('00','C1','L1','T1','tso','Q3','0','Q'),"
			+ "('00','C1','L1','T1','tso','Q4','1','Q'),('00','C1','L1','T1','tso','Q4','0','Q')");
		TTesting test = test();
		assertEquals(2, lib.getScores(test, connection));
		// getScores also sets markunits and testunits on the testing object.
		assertEquals(1, test.markunits);
		assertEquals(2, test.testunits);
	}

	@Test
	void testingMovesToHistoryAndLiveRowsAreDeleted() throws Exception {
		run("insert into ttesting(site,courseid,lessonid,topicid,userid,teststatus,testtype,units,totalscored) values('00','C1','L1','T1','tso','U','E',2,8)",
			"insert into ttested(site,courseid,lessonid,topicid,userid,questid,corrected,questoption) values('00','C1','L1','T1','tso','Q1','1','C'),('00','C1','L1','T1','tso','Q2','0','C')",
			"insert into texam(courseid,examid) values('C1','T1')", "insert into tquest(questid) values('Q1'),('Q2')");
		TTesting test = test();
		// The live testing row of type E is found, and before any history exists it is not
		// reported as repeated.
		assertTrue(lib.checkTesting(test, connection, "E"));
		assertFalse(lib.checkRepeated(test, connection));
		test.teststatus = "F";
		test.scored = new BigDecimal(7);
		test.testunits = 2;
		test.hisflag = "1";
		// Each move adds a history row with the next sequence number: 1, then 2. totalscored 8
		// comes from the live row and the other values from the object.
		assertEquals(1, lib.moveTestingToHistory(test, connection, "E"));
		assertEquals(1, lib.moveTestingToHistory(test, connection));
		assertEquals(List.of("1|F|2|7.00|8.00", "2|F|2|7.00|8.00"), rows("select hisseqno,teststatus,testunits,scored,totalscored from ttestinghistory order by hisseqno"));
		// Moving to history also adds one to the exam's hitcount.
		assertEquals("1", value("select hitcount from texam"));
		assertTrue(lib.checkRepeated(test, connection));
		assertEquals(2, lib.moveTestedToHistory(test, connection));
		// Each question gets one hit, and the right count follows its corrected flag.
		assertEquals(List.of("Q1|1|1", "Q2|1|0"), rows("select questid,hitcount,hitright from tquest order by questid"));
		assertEquals(1, lib.deleteTesting(test, connection));
		assertEquals(2, lib.deleteTested(test, connection));
		// The live rows are gone while their two tested history rows remain.
		assertEquals("0|0|2", value("select (select count(*) from ttesting),(select count(*) from ttested),(select count(*) from ttestedhistory)"));

		run("insert into tregister(site,userid,courseid,registerstatus,usagetime,coursetype,scored) values('00','tso','C1','A',60,'P',0)");
		assertEquals(1, lib.updateFirstIn(test, connection));
		assertEquals(1, lib.updateLastOut(test, connection));
		assertEquals(1, lib.updateScore(test, connection));
		// The row that got a first date shows the object's score 7; usagetime stays 60.
		assertEquals("7.00|60.00", value("select scored,usagetime from tregister where firstdate is not null"));
		assertEquals(1, lib.insertLessonHistory(test, connection));
		assertEquals(1, lib.updateLessonHistory(test, connection));
		// The lesson history gets sequence 1 for lesson L1.
		assertEquals("1|L1", value("select hisseqno,lessonid from tlessonhistory"));
	}

	@Test
	void gamingHistoryNumbersEachEntry() throws Exception {
		run("insert into tgaming(site,gameid,userid,gamestatus,units) values('00','G1','tso','P',5)");
		TGaming game = new TGaming("00", "G1", "tso", "1", 5);
		// The first history row is written before any status or score is set, so it keeps nulls;
		// the move adds row 2 with F and 4.
		assertEquals(1, lib.insertGamingToHistory(game, connection));
		game.gamestatus = "F";
		game.scored = new BigDecimal(4);
		assertEquals(1, lib.moveGamingToHistory(game, connection));
		// The history update touches 2 rows, both history rows of this game.
		assertEquals(2, lib.updateGamingHistory(game, connection));
		assertEquals(List.of("1|null|null", "2|F|4.00"), rows("select hisseqno,gamestatus,scored from tgaminghistory order by hisseqno"));
		assertEquals(1, lib.deleteGaming(game, connection));
	}

	@Test
	void informationReads() throws Exception {
		run("insert into tcoursecontext(site,courseid,periodid,coursestatus) values('00','C1','P1','A'),('00','C1','P2','A')",
			"insert into tcoursestaff values('00','C1','P1','u1','1'),('00','C1','P2','u1','1'),('00','C1','P1','u2','1'),('00','C1','P1','u3','0')",
			"insert into tmailset(site,touserid) values('00','tso'),('00','tso')",
			"insert into tassignset(site,assigner,userid) values('00','t1','tso')",
			"insert into tlessoncontent(attachfile) values('15_2.flv'),('15_2.flv')",
			"insert into tuser(site,userid,usertname,usertsurname) values('00','tso','Somchai','Dee')",
			"insert into tstudent(site,userid,studentid,schoolid,classid,roomid) values('00','tso','S1','SC1','P40','1')",
			"insert into tschool(schoolid,schoolname,province,amphur,district) values('SC1','Wat School','10','01','0101')",
			"insert into tprovince(provincecode,provincetname,zoneid) values('10','Bangkok','C')",
			"insert into tamphur(provincecode,amphurcode,amphurname) values('10','01','Phra Nakhon')",
			"insert into tdistrict(provincecode,amphurcode,districtcode,districtname) values('10','01','0101','Wang Burapha')",
			"insert into tclass(classid,classname) values('P40','Primary 4')", "insert into troom values('P40','1','Room 1')");
		TTesting test = test();
		// Owners are the distinct staff with flag 1: u3 is left out, and u1's second period does
		// not repeat it.
		assertEquals("u1,u2", lib.getCourseOwners(test, connection));
		TUserMail mail = lib.getCurrentMail(test, connection);
		// Two mails addressed to the user and one assignment.
		assertEquals("2|1", mail.mails + "|" + mail.assignments);
		assertEquals(2, lib.getLessonFiles(connection, "15_2.flv"));
		// The name is the first and last name joined by a space.
		assertEquals("Somchai Dee", lib.getUserName("tso", "00", connection));
		assertEquals(Map.of("SC1", "Wat School"), lib.getSchool(connection, "SC1"));
		Map<String, String> school = lib.getSchoolInfo(connection, "SC1");
		// The school's province, amphur and district codes are resolved to their names.
		assertEquals("Bangkok|Phra Nakhon|Wang Burapha", school.get("provincetname") + "|" + school.get("amphurname") + "|" + school.get("districtname"));
		Map student = lib.getStudentInfo("tso", "00", connection);
		// The student map gathers name, school, class, room and the province's zone.
		assertEquals("Somchai Dee|Wat School|Primary 4|Room 1|C", student.get("tname") + "|" + student.get("schoolname") + "|"
			+ student.get("classname") + "|" + student.get("roomname") + "|" + student.get("zoneid"));
	}

	@Test
	void lookupMapsOfTheSiteAndCenter() throws Exception {
		run("insert into tcourse(courseid,coursename,site) values('C1','Algebra','00'),('C2','Reading','01'),('C3','Other','02')",
			"insert into troom values('P40','1','Room 1')", "insert into tclass(classid,classname,classflag) values('P40','Primary 4','1'),('X','Old','0')");
		// Site 00 and center 01 bring C1 and C2; C3 of site 02 is left out.
		assertEquals(Map.of("C1", "Algebra", "C2", "Reading"), lib.createCourse(connection, "00", "01"));
		// Room keys join class and room with "-".
		assertEquals(Map.of("P40-1", "Room 1"), lib.createRoom(connection, "00"));
		// Class X has flag 0 and is left out.
		assertEquals(Map.of("P40", "Primary 4"), lib.createClass(connection, "00"));
	}

	@Test
	void weightBandsFromTweightElseFixed() throws Exception {
		// Without a connection, fixed bands apply: 2 of 3 gives 3 and 50 of 100 gives 1. With an
		// empty tweight table, 95 of 100 also falls back to 6.
		assertEquals(3, lib.weightScore(new BigDecimal(2), new BigDecimal(3)));
		assertEquals(1, lib.weightScore(new BigDecimal(50), new BigDecimal(100)));
		assertEquals(6, lib.weightScore(new BigDecimal(95), new BigDecimal(100), connection));
		run("insert into tweight values(1,'Low',0,49.99),(2,'High',50,90)");
		SystemLibrary fresh = new SystemLibrary();
		// 60 percent falls in the band 50 to 90 and gives that band's level 2; 95 percent is
		// beyond every band, so the result is again 6.
		assertEquals(2, fresh.weightScore(new BigDecimal(60), new BigDecimal(100), connection));
		assertEquals(6, fresh.weightScore(new BigDecimal(95), new BigDecimal(100), connection));
		assertEquals(2, fresh.createWeight(connection).size());
		// The bands are cached after the first read, so the changed level is seen only after
		// clear.
		run("update tweight set weightlevel = 7 where weightlevel = 2");
		assertEquals(2, fresh.weightScore(new BigDecimal(60), new BigDecimal(100), connection));
		fresh.clear();
		assertEquals(7, fresh.weightScore(new BigDecimal(60), new BigDecimal(100), connection));
	}
}

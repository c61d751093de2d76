/*
 * Runs each conversion program LMSP001 to LMSP015 against the shared test database and checks its
 * result. Every test starts from the rows that sourceRows restores, and may add rows of its own or
 * call tlesson, texam and texercise to seed target rows. These seeds must be in place before post,
 * because the programs read them while posting. Results are compared either as rows, with fields
 * joined by '|' and a null shown as the word null, or as captured printed text.
 */
package com.fs.dev.conv;

import static com.fs.dev.Database.rows;
import static com.fs.dev.Database.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.dev.Program;
import com.fs.dev.post.JPost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each program posts on rows of the old tables (exam, exercise and lesson of class 4, subject 4,
 * which map to course MATS10) or on the rows its own test adds. Exam 2 and lesson 8 (subject 6)
 * and exercise 6 (class 5) have no course, so they and their contents are not converted.
 */
class ConversionTest {
	/**
	 * JUnit gives each test a fresh directory and removes it afterwards; the file-list tests write
	 * their inputs here.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void sourceRows() throws Exception {
		// Both the old source tables and the target tables are emptied, so no test sees rows left
		// by an earlier test or program run.
		for (String table : new String[] { "exam", "examcontent", "exercise", "exercisecontent", "lesson", "lessoncontent", "tcourse",
				"tclass", "tsubject", "texam", "texercise", "tlesson", "tlessoncontent", "tquest", "tchoice", "tquestset" })
			run("delete from " + table);
		// The source inserts give no column list, so their values follow each table's column
		// order. The tclass and tsubject rows supply the names LMSP009 prints, Secondary 1 and
		// Mathematics.
		run("insert into tcourse(courseid,classid,subjectid,termid,coursename,site) values('MATS10','S10','MAT',1,'Mathematics S10','00')",
			"insert into tclass(classid,classname,classflag) values('S10','Secondary 1','1')",
			"insert into tsubject(subjectid,subjectname,seqno) values('MAT','Mathematics',1)",
			"insert into exam values(1,'Fractions test',4,4,2),(2,'Shapes test',4,6,1)",
			"insert into examcontent values(1,30,10,11,1,'1/2+1/2 ?',1,1,'1','2','0','1/4'),(1,30,20,11,2,'1/2*1/2 ?',0,0,'1/4','1','2','0'),"
				+ "(2,20,10,21,1,'Sides of a square ?',0,0,'4','3','5','6')",
			"insert into exercise values(5,'Fractions drill',4,4,3),(6,'Decimals drill',5,4,1)",
			"insert into exercisecontent values(5,20,20,51,1,'3/4-1/4 ?',2,3,'1/2','1','0','3/4'),(6,20,10,61,1,'0.5+0.5 ?',0,0,'1','0','2','5')",
			"insert into lesson values(7,'Fractions',4,4,1),(8,'Shapes',4,6,2)",
			"insert into lessoncontent values(7,15,1,'What is a fraction',1,2),(8,16,1,'Triangles',1,1)");
	}

	/**
	 * LS-000007 is the id LMSP003 writes for lesson 7, so tests that skip LMSP003 still find that
	 * lesson.
	 */
	private static void tlesson() throws Exception {
		run("insert into tlesson(site,courseid,lessonid,clsid,clscode) values('00','MATS10','LS-000007',4,'S10')");
	}

	/**
	 * Gives exam 1 the id XM-S10-000001, the same id LMSP001 writes for it.
	 */
	private static void texam() throws Exception {
		run("insert into texam(site,courseid,examid,refid,clscode) values('00','MATS10','XM-S10-000001',1,'S10')");
	}

	/**
	 * Adds one row per level for exercise 5, matching the ids LMSP002 writes; LMSP008 expects one
	 * question-set row for each.
	 */
	private static void texercise() throws Exception {
		run("insert into texercise(site,courseid,lessonid,exerciseid,exerciselevel,refid,clscode) values"
			+ "('00','MATS10','LS-000007','EX-S10-000005-1',1,5,'S10'),('00','MATS10','LS-000007','EX-S10-000005-2',2,5,'S10'),"
			+ "('00','MATS10','LS-000007','EX-S10-000005-3',3,5,'S10')");
	}

	/** What the program printed and traced while it posted. */
	private static String post(JPost program, String... args) throws Exception {
		// The captured text is returned so that tests can check printed lines as well as rows.
		return Program.printed(() -> program.mainpost(args));
	}

	@Test
	void lmsp001WritesOneExamPerClassCode() throws Exception {
		// Exam 3 has no content rows, so its units and timeinterval are expected as 0. Exam 1 has
		// two content rows and gets 2 and 30.
		run("insert into exam values(3,'Ratios test',4,4,3)");
		post(new LMSP001(), "-site", "00");
		assertEquals(List.of("00|MATS10|XM-S10-000001|2|Fractions test|2|30|2|1|4|S10|contentowner", "00|MATS10|XM-S10-000003|1|Ratios test|0|0|3|3|4|S10|contentowner"),
			rows("select site,courseid,examid,examlevel,examtitle,units,timeinterval,seqno,refid,clsid,clscode,ownerid from texam order by examid"));
	}

	@Test
	void lmsp002WritesOneExercisePerLevel() throws Exception {
		tlesson();
		// Each exercise is expected as three rows, suffixed -1 to -3, with the 70 weight moving to
		// level1, level2 or level3 along with the level. Exercise 7 has no content, so its
		// setunits is 0, while exercise 5 with one content row has 1. Exercise 6 (class 5) is
		// absent.
		run("insert into exercise values(7,'Ratios drill',4,4,4)");
		post(new LMSP002(), "-site", "00");
		assertEquals(List.of("EX-S10-000005-1|1|LS-000007|10|1|70|20|10", "EX-S10-000005-2|2|LS-000007|10|1|20|70|10", "EX-S10-000005-3|3|LS-000007|10|1|10|20|70",
			"EX-S10-000007-1|1|LS-000007|10|0|70|20|10", "EX-S10-000007-2|2|LS-000007|10|0|20|70|10", "EX-S10-000007-3|3|LS-000007|10|0|10|20|70"),
			rows("select exerciseid,exerciselevel,lessonid,units,setunits,level1,level2,level3 from texercise order by exerciseid"));
	}

	@Test
	void lmsp003WritesLessons() throws Exception {
		post(new LMSP003(), "-site", "00");
		// The lesson id is the source refid 7 padded to six digits.
		assertEquals(List.of("00|MATS10|LS-000007|Fractions|1|7|4|S10"), rows("select site,courseid,lessonid,lessonname,seqno,refid,clsid,clscode from tlesson"));
	}

	@Test
	void lmsp004WritesLessonContents() throws Exception {
		tlesson();
		post(new LMSP004(), "-site", "00");
		// Lesson 8's content is absent because lesson 8 has no course.
		assertEquals(List.of("MATS10|LS-000007|1|What is a fraction|15_2.flv|S10"), rows("select courseid,lessonid,chapterid,chaptername,attachfile,clscode from tlessoncontent"));
	}

	@Test
	void lmsp005WritesExamQuestionsAndChoices() throws Exception {
		tlesson();
		texam();
		post(new LMSP005(), "-site", "00");
		// Ids pad the source value 11 to eight digits and the question number to six. The second
		// question's source values are 0,0 and its answerfile comes out null, where the first gets
		// 11_1.flv. Its four choice texts keep their source order as C1 to C4, and only C1 is
		// marked answered.
		assertEquals(List.of("QX-MAT-S10-00000011-000001|LS-000007|1|11_1.flv|XM", "QX-MAT-S10-00000011-000002|LS-000007|2|null|XM"),
			rows("select questid,lessonid,questlevel,answerfile,catid from tquest order by questid"));
		assertEquals(List.of("C1|1|1/4", "C2|0|1", "C3|0|2", "C4|0|0"), rows("select choiceid,answered,choicecontents from tchoice where questid like '%-000002' order by seqno"));
	}

	@Test
	void lmsp006WritesExerciseQuestionsAndChoices() throws Exception {
		tlesson();
		texercise();
		post(new LMSP006(), "-site", "00");
		// Exercise questions use the QE prefix and the EX category, where exam questions use QX
		// and XM. Only exercise 5's content row converts.
		assertEquals(List.of("QE-MAT-S10-00000051-000001|LS-000007|2|51_3.pps|EX"), rows("select questid,lessonid,questlevel,answerfile,catid from tquest"));
		assertEquals(List.of("C1|1|1/2", "C2|0|1", "C3|0|0", "C4|0|3/4"), rows("select choiceid,answered,choicecontents from tchoice order by seqno"));
	}

	@Test
	void lmsp007WritesExamQuestionSets() throws Exception {
		texam();
		post(new LMSP007(), "-site", "00");
		// For exam question sets the lessonid column holds EXAM and the topicid holds the exam id.
		assertEquals(List.of("MATS10|EXAM|XM-S10-000001|QX-MAT-S10-00000011-000001", "MATS10|EXAM|XM-S10-000001|QX-MAT-S10-00000011-000002"),
			rows("select courseid,lessonid,topicid,questid from tquestset order by questid"));
	}

	@Test
	void lmsp008WritesExerciseQuestionSetsPerLevel() throws Exception {
		tlesson();
		texercise();
		// Exercise 9 has a single level row, so it gets one set row, while exercise 5's one
		// question repeats across its three level rows. The texercise row for exercise 9 sets no
		// lessonid, yet its set row is expected with LS-000007.
		run("insert into exercise values(9,'Percent drill',4,4,5)", "insert into exercisecontent values(9,20,30,91,1,'50% of 8 ?',0,0,'4','2','8','16')",
			"insert into texercise(site,courseid,exerciseid,exerciselevel,refid,clscode) values('00','MATS10','EX-S10-000009-1',1,9,'S10')");
		post(new LMSP008(), "-site", "00");
		assertEquals(List.of("LS-000007|EX-S10-000005-1|QE-MAT-S10-00000051-000001", "LS-000007|EX-S10-000005-2|QE-MAT-S10-00000051-000001",
			"LS-000007|EX-S10-000005-3|QE-MAT-S10-00000051-000001", "LS-000007|EX-S10-000009-1|QE-MAT-S10-00000091-000001"),
			rows("select lessonid,topicid,questid from tquestset order by topicid"));
	}

	@Test
	void lmsp009PrintsLessonFilesMissingFromEitherSide() throws Exception {
		// Only 15_2.flv appears both in the table and in the list. By default the program prints
		// table files absent from the list with class, subject and chapter names. With -opt file
		// it prints list files absent from the table.
		run("insert into tlessoncontent(courseid,chaptername,attachfile) values('MATS10','Clip','15_2.flv'),('MATS10','Missing clip','16_1.flv'),('MATS10','No clip',null)");
		Path file = Files.write(dir.resolve("lesson.txt"), List.of("15_2.flv", "old_1.flv"));
		assertTrue(post(new LMSP009(), "-file", file.toString()).contains("16_1.flv\t\tSecondary 1\t\tMathematics\t\tMissing clip\n"));
		String printed = post(new LMSP009(), "-file", file.toString(), "-opt", "file");
		assertTrue(printed.contains("old_1.flv\n") && !printed.contains("15_2.flv"));
	}

	@Test
	void lmsp010FindsCourseOfNonAsciiId() throws Exception {
		// The course id is non-ASCII, so the test checks that the course is still found. The
		// second assertTrue argument shows the printed text when the check fails.
		run("insert into tcourse(courseid,classid,subjectid) values('คณิต1','S10','MAT')",
			"insert into tquest(courseid,questid,answerfile,catid) values('คณิต1','Q1','51_3.pps','EX'),('คณิต1','Q2','11_1.flv','EX')");
		Path file = Files.write(dir.resolve("exercise.txt"), List.of("11_1.flv"));
		String printed = post(new LMSP010(), "-file", file.toString(), "-cat", "EX");
		assertTrue(printed.contains("51_3.pps\t\t") && !printed.contains("11_1.flv"), printed);
	}

	@Test
	void lmsp011PrintsAnswerFilesMissingFromFolder() throws Exception {
		// Only 11_1.flv exists in the folder, so 51_3.pps is the only file expected in the output.
		run("insert into tquest(questid,answerfile,catid) values('Q1','11_1.flv','XM'),('Q2','51_3.pps','EX')");
		Files.createFile(dir.resolve("11_1.flv"));
		String printed = post(new LMSP011(), "-dir", dir.toString());
		assertTrue(printed.contains("51_3.pps\n") && !printed.contains("11_1.flv"));
	}

	@Test
	void lmsp012RenumbersEachSiteCourseAndTopic() throws Exception {
		// Sequence numbers restart at 1 for each site, course and topic, following the old order:
		// Q1 (7) becomes 1 and Q3 (9) becomes 2. The site 01 row is also expected at 1, although
		// the run passes -site 00.
		run("insert into tquestset(site,courseid,topicid,questid,seqno) values('00','C1','T1','Q3',9),('00','C1','T1','Q1',7),('00','C2','T1','Q5',4),('01','C1','T1','Q4',8)");
		post(new LMSP012(), "-site", "00");
		assertEquals(List.of("00|C1|Q1|1", "00|C1|Q3|2", "00|C2|Q5|1", "01|C1|Q4|1"), rows("select site,courseid,questid,seqno from tquestset order by site,courseid,questid"));
	}

	@Test
	void lmsp013CopiesOwnersLessonsOntoQuestionSets() throws Exception {
		// Only question sets at site 00 whose exercise or exam is owned by genius take that row's
		// lessonid. Q2's owner differs and Q4 is at site 01, so both keep EXAM.
		run("insert into texercise(exerciseid,lessonid,ownerid) values('EX1','LS-1','genius'),('EX2','LS-2','other')",
			"insert into texam(examid,lessonid,ownerid) values('XM1','LS-3','genius')",
			"insert into tquestset(site,topicid,questid,lessonid) values('00','EX1','Q1','EXAM'),('00','EX2','Q2','EXAM'),('00','XM1','Q3','EXAM'),('01','EX1','Q4','EXAM')");
		post(new LMSP013(), "-site", "00", "-owner", "genius");
		assertEquals(List.of("Q1|LS-1", "Q2|EXAM", "Q3|LS-3", "Q4|EXAM"), rows("select questid,lessonid from tquestset order by questid"));
	}

	@Test
	void lmsp014PushesLessonsDownToQuestions() throws Exception {
		// Q1 takes LS-1 from its set. Q2's set holds EXAM and its question stays null, and the
		// site 01 question is left unchanged.
		run("insert into tquestset(site,questid,lessonid) values('00','Q1','LS-1'),('00','Q2','EXAM')",
			"insert into tquest(site,questid,lessonid) values('00','Q1',null),('00','Q2',null),('01','Q1',null)");
		post(new LMSP014(), "-site", "00");
		assertEquals(List.of("00|Q1|LS-1", "00|Q2|null", "01|Q1|null"), rows("select site,questid,lessonid from tquest order by site,questid"));
	}

	@Test
	void lmsp015CopiesLessonsOntoChoicesUnderItsOwnName() throws Exception {
		// The question row has no site. Choices at site 00 take its lesson, and the site 01 choice
		// stays null.
		run("insert into tquest(questid,lessonid) values('Q1','LS-1')",
			"insert into tchoice(site,questid,choiceid) values('00','Q1','C1'),('00','Q1','C2'),('01','Q1','C1')");
		assertTrue(post(new LMSP015(), "-site", "00").contains("LMSP015 start"));
		assertEquals(List.of("00|C1|LS-1", "00|C2|LS-1", "01|C1|null"), rows("select site,choiceid,lessonid from tchoice order by site,choiceid"));
	}
}

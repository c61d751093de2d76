/*
 * Tests the reference-data lookups of a SmartUtility bound to the REFDB section. It seeds
 * subjects, classes and other tables, then checks the maps and lists that are built and how they
 * are narrowed by the accessor's site and center. The main program also runs in its own JVM.
 */
package com.fs.dev.aps;

import static com.fs.dev.Database.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.EntityBean;
import com.fs.bean.util.AccessorBean;
import com.fs.dev.Program;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmartUtilityTest {
	/**
	 * All direct calls below go through this section.
	 */
	private final SmartUtility smart = new SmartUtility("REFDB");

	@BeforeEach
	void referenceRows() throws Exception {
		// Every reference table is emptied before each test so that rows from other tests cannot
		// leak in.
		for (String table : new String[] { "tsubject", "tsubjectsite", "tclass", "tclasssite", "tcourse", "tclasssubject", "tconfig",
				"tamphur", "tdistrict", "tlesson", "tuser", "tuserinfo", "tcomp" })
			run("delete from " + table);
		// The seqno values order the subjects THI, MAT, ENG; class X99 has flag 0 and must never
		// appear in the class lists.
		run("insert into tsubject values('MAT','Mathematics','mat.png',2),('THI','Thai','thi.png',1),('ENG','English','eng.png',3)",
			"insert into tclass(classid,classname,classflag) values('P40','Primary 4','1'),('S10','Secondary 1','1'),('X99','Old','0')");
	}

	/**
	 * The center goes in as the fsCenter variable, which widens the user and course lookups below.
	 */
	private static AccessorBean accessor(String site, String center, String user) {
		AccessorBean accessor = new AccessorBean();
		accessor.setFsSite(site);
		accessor.setFsVar("fsCenter", center);
		accessor.setFsUser(user);
		return accessor;
	}

	/**
	 * Joins site and user id per row, then separates the rows with spaces, so the site 00 row of
	 * user tso reads "00tso".
	 */
	private static String users(EntityBean beans) {
		StringBuilder result = new StringBuilder();
		for (Enumeration rows = beans.elements(); rows.hasMoreElements();) {
			EntityBean row = (EntityBean) rows.nextElement();
			result.append(row.getString("site")).append(row.getString("userid")).append(' ');
		}
		return result.toString().trim();
	}

	@Test
	void mainPrintsMapRowsAndBothLists() throws Exception {
		// Runs main in a separate JVM so that its exit cannot end the test run.
		String printed = Program.run(SmartUtility.class, "-act", "subject", "-ms", "REFDB", "-pid", "tso001");
		// The map class is OrderedProperties, and its entries follow seqno order rather than key
		// order.
		assertTrue(printed.contains("map : class com.fs.bean.util.OrderedProperties, {THI=Thai, MAT=Mathematics, ENG=English}\n"), printed);
		assertTrue(printed.contains("{subjectid=MAT, subjectname=Mathematics, iconfile=mat.png, seqno=2}\n"), printed);
		assertTrue(printed.contains("create list entities : [{subjectid=THI, subjectname=Thai, iconfile=thi.png, seqno=1}, "), printed);
		assertTrue(printed.contains("create as list : [[THI, Thai, thi.png, 1], [MAT, Mathematics, mat.png, 2], [ENG, English, eng.png, 3]]"), printed);
	}

	@Test
	void mainRandomPrintsOneFileAndEndsCleanly(@TempDir Path dir) throws Exception {
		Files.createFile(dir.resolve("only.txt"));
		// With one file, the random pick is always that file.
		assertEquals("random file = only.txt\n", Program.run(SmartUtility.class, "-act", "random", "-dir", dir.toString()));
		Files.createFile(dir.resolve("skip.tmp"));
		// The pick is random, so it is repeated; the tmp file is skipped each time, so the only
		// valid file always wins.
		for (int i = 0; i < 20; i++)
			assertEquals("only.txt", smart.getRandomFile(dir.toString(), new String[] { "tmp" }));
		// Excluding "." leaves no file to choose from, so the result is null.
		assertEquals(null, smart.getRandomFile(dir.toString(), new String[] { "." }));
	}

	@Test
	void classAndSubjectFallBackToAllRowsWhenSiteHasNone() throws Exception {
		// With no site rows, all rows with flag 1 are returned.
		assertEquals("{P40=Primary 4, S10=Secondary 1}", smart.createClass(accessor("00", null, "tso"), "REFDB", "x").toString());
		assertEquals("{THI=Thai, MAT=Mathematics, ENG=English}", smart.createSubject(accessor("00", null, "tso"), "REFDB", "x").toString());
		// Once the site has its own rows, only those rows are returned.
		run("insert into tclasssite values('S10','00')", "insert into tsubjectsite values('ENG','00'),('MAT','00')");
		assertEquals("{S10=Secondary 1}", smart.createClass(accessor("00", null, "tso"), "REFDB", "x").toString());
		assertEquals("{MAT=Mathematics, ENG=English}", smart.createSubject(accessor("00", null, "tso"), "REFDB", "x").toString());
	}

	@Test
	void userLookupsKeepToTheSiteOrCenterOfThatUser() throws Exception {
		run("insert into tuser(site,userid) values('00','tso'),('00','ann'),('99','tso'),('50','tso')",
			"insert into tuserinfo(site,userid) values('00','tso'),('00','ann'),('99','tso')");
		// The center 99 adds that site's rows for the same user; the site 50 row is left out.
		assertEquals("00tso 99tso", users(smart.getUser(accessor("00", "99", "tso"), "REFDB", "x")));
		assertEquals("00tso 99tso", users(smart.getUserInfo(accessor("00", "99", "tso"), "REFDB", "x")));
		// Without a center, only the accessor's own site is read.
		assertEquals("00tso", users(smart.getUser(accessor("00", null, "tso"), "REFDB", "x")));
	}

	@Test
	void courseListsJoinClassSubjectsWithAndWithoutSite() throws Exception {
		run("insert into tcourse(courseid,classid,subjectid,coursename,coursecode,termid,site) values"
				+ "('C1','S10','MAT','Algebra','M101',1,'00'),('C2','S10','THI','Reading','T101',1,'01'),('C3','P40','ENG','Phonics','E101',1,'00')",
			"insert into tclasssubject values('S10','MAT'),('S10','THI')");
		// C3 is left out because no tclasssubject row pairs P40 with ENG; with a null accessor, no
		// site filter applies.
		assertEquals("{C1=[Algebra, M101], C2=[Reading, T101]}", smart.createCourseAsList(null, "REFDB", "x").toString());
		// Code and name are joined by a space. Site 00 gives only C1; adding center 01 also brings
		// in C2.
		assertEquals("{C1=M101 Algebra}", smart.createCourseCodeAsList(accessor("00", null, "tso"), "REFDB", "x").toString());
		assertEquals("{C1=M101 Algebra, C2=T101 Reading}", smart.createCourseCodeAsList(accessor("00", "01", "tso"), "REFDB", "x").toString());
	}

	@Test
	void entriesNestOneMapPerOuterColumn() throws Exception {
		run("insert into tamphur values('10','01','Phra Nakhon','C'),('10','02','Dusit','C'),('20','01','Mueang','E')",
			"insert into tdistrict values('10','01','0101','Wang Burapha','C'),('10','01','0102','San Chao','C'),('20','01','0101','Bang Pla','E')",
			"insert into tlesson(site,courseid,lessonid,lessonname,seqno) values('00','C1','L2','Second',2),('00','C1','L1','First',1),('00','C2','L9','Other',1)");
		// One map level per outer column: the district map nests province, then amphur, then
		// district.
		assertEquals("{10={01=Phra Nakhon, 02=Dusit}, 20={01=Mueang}}", smart.createAmphur(null, "REFDB", "x").toString());
		assertEquals("{10={01={0101=Wang Burapha, 0102=San Chao}}, 20={01={0101=Bang Pla}}}", smart.createDistrict(null, "REFDB", "x").toString());
		assertEquals("{C1={L1=First, L2=Second}, C2={L9=Other}}", smart.createLesson(null, "REFDB", "x").toString());
		// The list form keeps rows in lesson order, so L1 comes before L2 even though L2 was
		// inserted first.
		assertEquals("{C1=[L1=First, L2=Second], C2=[L9=Other]}", smart.createLessonList(null, "REFDB", "x").toString());
	}

	@Test
	void configByCategoryTakesOnlyThatCategory() throws Exception {
		run("insert into tconfig values('MAIL','host','localhost'),('MAIL','port','25'),('WEB','port','80')");
		EntityBean config = smart.getConfig(null, "REFDB", "x");
		// getConfig reads all three rows; the category map below keeps only MAIL.
		assertEquals(3, config.effectedTransactions());
		Map mail = smart.getConfigByCategory(config, "MAIL");
		assertEquals("{host=localhost, port=25}", mail.toString());
		// The WEB row comes back as its values in column order: category, key, value.
		assertEquals(List.of("WEB", "port", "80"), smart.createEntitiesAsList(config, "WEB", "category").get(0));
	}

	@Test
	void profileReadsSiteAndPayableFlag() throws Exception {
		run("insert into tcomp(site,compename,activeflag,payflag) values('07','Demo School','1','1')");
		// The profile comes from the single tcomp row: site 07 with payflag 1.
		ProfileConfiguration profile = ProfileConfiguration.getInstance("REFDB");
		assertEquals("07", profile.getSite());
		assertTrue(profile.isPayable());
		assertEquals(1, profile.getProfileBean().effectedTransactions());
	}
}

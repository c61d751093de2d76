/*
 * Runs small standalone programs in this JVM and checks what they print or return. This covers a
 * file renamer, a sorter, a weight splitter, a result row holder, the version text and the reading
 * of course ids.
 */
package com.fs.dev.aps;

import static com.fs.dev.Database.connect;
import static com.fs.dev.Database.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.gener.BeanSchema;
import com.fs.dev.Program;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallProgramsTest {
	@Test
	void renameFileDropsTheTextFromEachNameAndSaysWhenTheFolderIsMissing(@TempDir Path dir) throws Exception {
		for (String name : new String[] { "a.bak.txt", ".bak.keep", "plain.txt" })
			Files.createFile(dir.resolve(name));
		// RenameFile sits in the default package, so it is reached by reflection. The array is
		// cast to Object so that invoke passes it as the single String[] argument instead of
		// spreading it as varargs.
		String printed = Program.printed(() -> Class.forName("RenameFile").getMethod("main", String[].class)
			.invoke(null, (Object) new String[] { "-dir", dir.toString(), "-ext", ".bak" }));
		// Only one rename line is printed: the file that starts with the text keeps its name, and
		// a file without the text is left alone.
		assertEquals("rename " + dir.resolve("a.bak.txt") + " -> " + dir.resolve("a.txt") + "\n", printed);
		assertEquals(List.of(".bak.keep", "a.txt", "plain.txt"), Files.list(dir).map(p -> p.getFileName().toString()).sorted().toList());
		assertEquals("/no/such/dir does not existed.\n", Program.printed(() -> Class.forName("RenameFile").getMethod("main", String[].class)
			.invoke(null, (Object) new String[] { "-dir", "/no/such/dir", "-ext", ".bak" })));
	}

	@Test
	void questComparatorSortsByGroupThenId() throws Exception {
		String printed = Program.printed(() -> TQuestComparator.main(new String[0]));
		// Only the tail is checked: rows are ordered by group then id, and rows with a null group
		// come last.
		assertTrue(printed.endsWith("QRP-002 - QST-007\nQRP-003 - QST-008\nQRP-003 - QST-011\nnull - QST-009\nnull - QST-010\nnull - QST-012\n"), printed);
	}

	@Test
	void weightUnitsSplitTheTotalByPercentAndPickThatManyPerLevel() throws Exception {
		// With 20 units split 50, 30 and 20 percent, the levels get 10, 6 and 4, and the printed
		// size is 20.
		String printed = Program.printed(() -> TWeightUnits.main(new String[] { "-u", "20", "-p", "50", "-p", "30", "-p", "20" }));
		assertTrue(printed.startsWith("[10, 6, 4]\n") && printed.endsWith("size : 20\n"), printed);
		// When the percents add up to less than 100, the counts still add up to the total: 10
		// split by 33 each gives 4, 3 and 3.
		assertEquals("[4, 3, 3]", new TWeightUnits(10, new BigDecimal(33), new BigDecimal(33), new BigDecimal(33)).getUnits().toString());
		// With no percent arguments the units list is empty.
		assertTrue(Program.printed(() -> TWeightUnits.main(new String[] { "-u", "5" })).startsWith("[]\n"));
	}

	@Test
	void dataContentHoldsOneRowWithItsTypes() throws Exception {
		// Each of the three tables holds one row, so the unjoined select below yields exactly one
		// row mixing int, decimal, text, time and date columns.
		run("delete from tweight", "delete from tppwd", "delete from trip", "insert into tweight values(2,'Fair',50.5,79.99)",
			"insert into tppwd(userid,starttime) values('DEFAULT','08:30:00')", "insert into trip values('2026-12-01','10.0.0.1','10.0.0.9')");
		DataContent row = new DataContent();
		try (Connection connection = connect();
			ResultSet rs = connection.createStatement().executeQuery("select weightlevel,weightmin,weighttitle,starttime,effdate from tweight,tppwd,trip")) {
			rs.next();
			row.fetchResult(rs);
		}
		assertEquals(2, row.getInt("weightlevel"));
		// BigDecimal equals also compares scale, so the expected value needs the two decimals the
		// column returns.
		assertEquals(new BigDecimal("50.50"), row.getBigDecimal("weightmin"));
		assertEquals("Fair", row.getString("weighttitle"));
		assertEquals("08:30:00", row.getTime("starttime").toString());
		assertEquals("2026-12-01", row.getDate("effdate").toString());
		// parse replaces the fetched values: a and b come from the text, and the earlier column
		// now reads null.
		row.parse("a=1, b=2");
		assertEquals("1|2|null", row.getString("a") + "|" + row.getInt("b") + "|" + row.get("weightlevel"));
	}

	@Test
	void versionPutsTheAdapterFirst() {
		Version version = new Version();
		// The adapter's class line must come before the subclass's own lines.
		assertTrue(version.fetchDefinition().startsWith("class com.fs.dev.version.VersionAdapter\nclass com.fs.dev.aps.Version\nFS-20121022-112121 : "));
		assertEquals("class com.fs.dev.version.VersionAdapter=$Revision$\nclass com.fs.dev.aps.Version=$Revision: FS-20170730-133500 $\n", version.fetchVersion());
	}

	@Test
	void courseTakesItsIdsFromTheBeanAsUnicode() throws Exception {
		BeanSchema bean = new BeanSchema();
		// The id is built from TIS-620 bytes read as ISO-8859-1, one char per byte; obtain must
		// turn it back into the Unicode text.
		bean.setMember("courseid", new String("คณิต1".getBytes("TIS-620"), "ISO-8859-1"));
		bean.setMember("subjectid", "MAT");
		bean.setMember("classid", "S10");
		TQCourse course = new TQCourse();
		course.obtain(bean);
		assertEquals("คณิต1|MAT|S10", course.courseid + "|" + course.subjectid + "|" + course.classid);
	}
}

/*
 * Tests how the password policy is read for a user. It seeds a DEFAULT policy row and a
 * user-specific row, plus two IP ranges: one whose date has passed and one far in the future.
 */
package com.fs.dev.aps;

import static com.fs.dev.Database.connect;
import static com.fs.dev.Database.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fs.bean.util.GlobalBean;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PolicyDataTest {
	@BeforeEach
	void rows() throws Exception {
		run("delete from tppwd", "delete from trip",
			"insert into tppwd(userid,loginfailtime,minpwdlength,starttime,endtime) values('DEFAULT',3,8,'08:00:00','18:00:00')",
			"insert into tppwd(userid,loginfailtime,minpwdlength,starttime,endtime) values('own',5,6,'07:30:00','20:00:00')",
			"insert into trip values('2020-01-01','10.0.0.1','10.0.0.99')",
			"insert into trip values('2999-01-01','10.9.9.1','10.9.9.99')");
	}

	/**
	 * Calls init with a retrieve action before setting the user id, then expects execute to report
	 * exactly 1 row.
	 */
	private PolicyData execute(String user) throws Exception {
		GlobalBean global = new GlobalBean();
		global.setFsAction("retrieve");
		PolicyData policy = new PolicyData();
		policy.init(global);
		policy.setUserid(user);
		try (Connection connection = connect()) {
			assertEquals(1, policy.execute(connection));
		}
		return policy;
	}

	@Test
	void userWithoutRowGetsDefaultRowAndCurrentTripRange() throws Exception {
		// A user with no row of its own falls back to the DEFAULT row.
		PolicyData policy = execute("nobody");
		assertEquals("DEFAULT", policy.getUserid());
		assertEquals(3, policy.getLoginfailtime());
		assertEquals("08:00:00", policy.getStarttime().toString());
		assertEquals("18:00:00", policy.getEndtime().toString());
		// The range comes from the trip row whose date has passed, not the future one.
		assertEquals("10.0.0.1", policy.getFromrangeip());
		assertEquals("10.0.0.99", policy.getTorangeip());
	}

	@Test
	void userWithOwnRowKeepsIt() throws Exception {
		// A user with its own row gets that row's values instead of DEFAULT.
		PolicyData policy = execute("own");
		assertEquals("own", policy.getUserid());
		assertEquals(5, policy.getLoginfailtime());
		assertEquals("07:30:00", policy.getStarttime().toString());
	}
}

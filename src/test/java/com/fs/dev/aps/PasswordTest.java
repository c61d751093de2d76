/*
 * Tests password reset and password change against seeded user tables. The setup gives two users
 * the same SHA-256 hashed password and a DEFAULT policy row allowing 3 failures. The checks hash
 * the expected plaintext in SQL to confirm what was stored.
 */
package com.fs.dev.aps;

import static com.fs.dev.Database.connect;
import static com.fs.dev.Database.run;
import static com.fs.dev.Database.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fs.bean.BeanException;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PasswordTest {
	@BeforeEach
	void users() throws Exception {
		// Every test starts from these rows because the tables are cleared first; the hashes use
		// the same sha2(...,256) call that the assertions use.
		run("delete from tuser", "delete from tuserinfo", "delete from tppwd", "delete from trip",
			"insert into tuser(site,userid,userpassword,loginfailtimes,lockflag) values('00','tso',sha2('secret12',256),0,'0')",
			"insert into tuser(site,userid,userpassword,loginfailtimes,lockflag) values('00','ann',sha2('secret12',256),0,'0')",
			"insert into tuserinfo(site,userid,email1,email2) values('00','tso','tso@example.com',null)",
			"insert into tuserinfo(site,userid,email1,email2) values('00','ann','ann@mail.test','ann2@mail.test')",
			"insert into tppwd(userid,loginfailtime) values('DEFAULT',3)");
	}

	private static GlobalBean update() {
		GlobalBean global = new GlobalBean();
		global.setFsAction("update");
		return global;
	}

	/**
	 * Fills a change bean and sends it through the transport under the update action, so the
	 * bean's own update path runs.
	 */
	private static ChangePasswordBean change(String user, String oldpassword, String password) throws Exception {
		ChangePasswordBean bean = new ChangePasswordBean();
		bean.setUser(user);
		bean.setOldpassword(oldpassword);
		bean.setPassword(password);
		bean.setExpiredate("2027-12-31");
		TheTransportor.transport(update(), bean);
		return bean;
	}

	@Test
	void resetPasswordDataStoresNewEncryptedPassword() throws Exception {
		ResetPasswordData reset = new ResetPasswordData();
		reset.setUserid("tso");
		reset.setPrivacy("tso@example.com");
		try (Connection connection = connect()) {
			// The reset's update must report 2 affected rows for a known user whose email matches.
			assertEquals(2, reset.update(connection));
		}
		// The reset creates a new plaintext password of 8 characters; hashing it in SQL must find
		// this user's row.
		assertEquals(8, reset.getUserpassword().length());
		assertEquals("tso", value("select userid from tuser where userpassword = sha2('" + reset.getUserpassword() + "',256)"));
	}

	@Test
	void resetPasswordDataRefusesUnknownUser() throws Exception {
		ResetPasswordData reset = new ResetPasswordData();
		reset.setUserid("nobody");
		reset.setPrivacy("no@mail.test");
		try (Connection connection = connect()) {
			// An unknown user must make update throw BeanException with error code -8888.
			assertEquals(-8888, assertThrows(BeanException.class, () -> reset.update(connection)).getErrorCode());
		}
	}

	@Test
	void resetPasswordBeanFindsUserByEitherEmailThroughTransport() throws Exception {
		ResetPasswordBean bean = new ResetPasswordBean();
		// The lookup uses the second email column, yet the bean must still find the user and
		// report the first email.
		bean.setPrivacy("ann2@mail.test");
		TheTransportor.transport(update(), bean);
		assertEquals(2, bean.effectedTransactions());
		assertEquals("ann", bean.getUser());
		assertEquals("ann@mail.test", bean.getEmail1());
		assertEquals("ann", value("select userid from tuser where userpassword = sha2('" + bean.getPassword() + "',256)"));
	}

	@Test
	void changePasswordStoresEncryptedPasswordAndResetsCount() throws Exception {
		// The fail count starts at 2 so that the reset to 0 after a good change can be seen.
		run("update tuser set loginfailtimes = 2 where userid = 'tso'");
		assertEquals(1, change("tso", "secret12", "newpass1").effectedTransactions());
		// Only a row whose hash matches the new password is selected, so this also proves the
		// stored password changed.
		assertEquals("0|1|2027-12-31", value("select loginfailtimes,changeflag,passwordexpiredate from tuser where userid = 'tso' and userpassword = sha2('newpass1',256)"));
	}

	@Test
	void wrongOldPasswordCountsAndLocksAtPolicyLimit() throws Exception {
		for (int i = 1; i <= 3; i++) {
			// Each wrong old password throws -3002 and adds one to loginfailtimes; the lock flag
			// turns to 1 only when the count reaches the policy limit of 3, so the third attempt
			// reads "3|1".
			assertEquals(-3002, assertThrows(BeanException.class, () -> change("tso", "wrong", "newpass1")).getErrorCode());
			assertEquals(i + "|" + (i < 3 ? "0" : "1"), value("select loginfailtimes,lockflag from tuser where userid = 'tso'"));
		}
		// Failures of one user must leave the other user's count and lock untouched.
		assertEquals("0|0", value("select loginfailtimes,lockflag from tuser where userid = 'ann'"));
	}

	@Test
	void lockedUserIsRefused() throws Exception {
		run("update tuser set lockflag = '1' where userid = 'tso'");
		// A locked user gets 5005 even with the right old password, and the stored hash stays the
		// old one.
		assertEquals(5005, assertThrows(BeanException.class, () -> change("tso", "secret12", "newpass1")).getErrorCode());
		assertEquals("tso", value("select userid from tuser where userpassword = sha2('secret12',256) and userid = 'tso'"));
	}
}

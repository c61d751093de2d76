/*
 * Holds the fields of a password reset request as named schema members: user, new password, expire
 * date, history flag, privacy, image and two emails. initialize declares them with display labels
 * and defaults historyflag to true. main is a command-line runner that fills in the program id,
 * section and privacy value. It then sends the bean through TheTransportor with the action update
 * and prints the outcome.
 */
package com.fs.dev.aps;

import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.util.GlobalBean;

import java.sql.Types;

/**
 * 암호재설정다리
 */
public class ResetPasswordBean extends BeanSchema {
	public ResetPasswordBean() {
		super();
	}

	/**
	 * main method
	 * 
	 * @param args
	 *            String[]
	 */
	public static void main(String[] args) {
		// -p overrides the program id (default resetpassword), -e sets the privacy member to the
		// given email address, and -s sets the database section. A flag with no following value is
		// ignored.
		try {
			if (args.length > 0) {
				ResetPasswordBean bean = new ResetPasswordBean();
				/**
				 * fsGlobalBean
				 */
				GlobalBean fsGlobal = new GlobalBean();
				fsGlobal.setFsProg("resetpassword");
				/**
				 * parameters
				 */
				int isz = args.length;
				String para = null;
				for (int i = 0; i < isz; i++) {
					para = args[i];
					if (para.equalsIgnoreCase("-p")) {
						if (args.length > (i + 1)) {
							fsGlobal.setFsProg(args[i + 1]);
						}
					}
					else if (para.equalsIgnoreCase("-e")) {
						if (args.length > (i + 1)) {
							bean.setPrivacy(args[i + 1]);
						}
					}
					else if (para.equalsIgnoreCase("-s")) {
						if (args.length > (i + 1)) {
							fsGlobal.setFsSection(args[i + 1]);
						}
					}
				}
				/**
				 * transport
				 */
				fsGlobal.setFsAction("update");
				// transport may return null; the success flag is copied to the global context only
				// from a non-null result.
				BeanTransport fsTransport = TheTransportor.transport(fsGlobal, bean);
				if (fsTransport != null) {
					fsGlobal.setSuccess(fsTransport.isSuccess());
				}
				System.out.println("effected transaction : " + bean.effectedTransactions());
				System.out.println(bean);
			}
			else {
				System.out.println("USAGE : " + ResetPasswordBean.class);
				System.out.println("\t-p\tprogram id.");
				System.out.println("\t-e\temail address");
				System.out.println("\t-s\tdata base section");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Exits with status 0 in every case, including after a caught exception or the usage
		// message.
		System.exit(0);
	}

	protected void initialize() {
		super.initialize();
		// schemas
		addSchema("user", Types.VARCHAR, "User");
		addSchema("password", Types.VARCHAR, "New Password");
		addSchema("expiredate", Types.DATE, "Expire Date");
		addSchema("historyflag", Types.VARCHAR);
		addSchema("privacy", Types.VARCHAR, "Privacy");
		addSchema("image", Types.VARCHAR, "Image");
		addSchema("email1", Types.VARCHAR, "Email1");
		addSchema("email2", Types.VARCHAR, "Email2");
		// Runs after the schema entries are declared, so each new bean starts with historyflag set
		// to true.
		setHistoryflag("true");
	}

	public String fetchVersion() {
		return super.fetchVersion() + ResetPasswordBean.class.toString() + "=$Revision: 1.0 $\n";
	}

	public String getEmail1() {
		return getMember("email1");
	}

	public String getEmail2() {
		return getMember("email2");
	}

	/**
	 * expiredate is declared as a DATE but is read and written here as a String.
	 */
	public String getExpiredate() {
		return getMember("expiredate");
	}

	public String getHistoryflag() {
		return getMember("historyflag");
	}

	public String getImage() {
		return getMember("image");
	}

	public String getPassword() {
		return getMember("password");
	}

	/**
	 * In main, privacy receives the value given after -e.
	 */
	public String getPrivacy() {
		return getMember("privacy");
	}

	/**
	 * return user
	 */
	public String getUser() {
		return getMember("user");
	}

	public void setEmail1(String newEmail1) {
		setMember("email1", newEmail1);
	}

	public void setEmail2(String newEmail2) {
		setMember("email2", newEmail2);
	}

	public void setExpiredate(String newExpiredate) {
		setMember("expiredate", newExpiredate);
	}

	public void setHistoryflag(String newHistoryflag) {
		setMember("historyflag", newHistoryflag);
	}

	public void setImage(String newImage) {
		setMember("image", newImage);
	}

	public void setPassword(String newPassword) {
		setMember("password", newPassword);
	}

	public void setPrivacy(String newPrivacy) {
		setMember("privacy", newPrivacy);
	}

	/**
	 * Set user
	 * 
	 * @param newUser
	 *            String
	 */
	public void setUser(String newUser) {
		setMember("user", newUser);
	}
}

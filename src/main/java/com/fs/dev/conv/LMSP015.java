/*
 * Copies each question's lesson id from tquest onto its choices in tchoice for the site given by
 * -site, which defaults to 00. post reads every tquest row with no site or owner filter. For each
 * non-blank lesson id it runs one update that sets lessonid on all tchoice rows of that site with
 * the same questid.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class LMSP015 extends JPost {	
	private String site = "00";	
	private String owner = "genius";
	
	public LMSP015() {
		super("LMSP015");
		setSection("LMSDB");
	}

	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				LMSP015 post = new LMSP015();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage(LMSP015.class);
			}
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
		}		
	}

	private void init() {
		
	}
	
	public String getOwner() {
		return owner;
	}

	public String getSite() {
		return site;
	}	

	public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception {
		init();

		KnSQL knsql2 = new KnSQL(this);
		knsql2.append("update tchoice set lessonid=?lessonid ");
		knsql2.append("where site=?site and questid = ?questid ");		
		// Site is bound once; questid and lessonid are rebound before each execute, so every
		// update uses the current row's values.
		knsql2.setParameter("site", getSite());
		
		KnSQL sql = new KnSQL(this);		
		sql.clear();
		sql.append("select questid,lessonid ");
		sql.append("from tquest ");
				
		ResultSet rs = sql.executeQuery(privateConn);

		while (rs.next()) {			
            String fs_questid = rs.getString("questid");
            String fs_lessonid = rs.getString("lessonid");
            
            // Null or blank lesson ids are skipped rather than written, so the matching choices
            // keep whatever lessonid they already have.
            if (fs_lessonid != null && fs_lessonid.trim().length() > 0) {
            	knsql2.setParameter("questid", fs_questid);
                knsql2.setParameter("lessonid", fs_lessonid);

                knsql2.executeUpdate(privateConn);
            }
		}
		rs.close();

		return null;
	}
	
	/**
	 * Reads -site and -owner from the command line, each only when followed by a value that does
	 * not start with '-'. It then passes all arguments on to the base class.
	 */
	public void readArguments(String[] args) throws Exception {
		if (args == null) {return;}
		if (args.length > 0) {
			int sz = args.length;
			String para = null;
			for (int i = 0; i < sz; i++) {
				para = args[i];
				
				if (para.equalsIgnoreCase("-site")) {
					if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
						setSite(args[i + 1]);
					}					
				} else if (para.equalsIgnoreCase("-owner")) {
					if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
						setOwner(args[i + 1]);
					}
				}
			}
		}
		super.readArguments(args);
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void setSite(String site) {
		this.site = site;
	}	
	
}

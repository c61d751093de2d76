/*
 * Copies lesson ids from the exercises and exams of one owner onto the question sets in tquestset
 * whose topicid equals the exercise or exam id. post runs two passes over the same update
 * statement: first the texercise rows, then the texam rows, both filtered by the owner from
 * -owner, which defaults to genius. The select builder is cleared and reused for the second pass.
 * Only tquestset rows of the site from -site are changed.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class LMSP013 extends JPost {	
	private String site = "00";	
	private String owner = "genius";
	
	public LMSP013() {
		super("LMSP013");
		setSection("LMSDB");
	}

	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				LMSP013 post = new LMSP013();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage(LMSP013.class);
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
		
		KnSQL knsql = new KnSQL(this);
		knsql.append("update tquestset set lessonid=?lessonid ");
		knsql.append("where site=?site and topicid=?topicid ");
		// Site is bound once here and stays set for every update in both passes; only topicid and
		// lessonid change per row.
		knsql.setParameter("site", getSite());

		KnSQL knsql2 = new KnSQL(this);
		knsql2.append("update tquest set lessonid=?lessonid ");
		knsql2.append("where questid = ?questid ");		
		
		KnSQL sql = new KnSQL(this);
		sql.append("select exerciseid,lessonid ");
		sql.append("from texercise ");
		sql.append("where ownerid = ?ownerid ");
		sql.setParameter("ownerid", getOwner());
		
		ResultSet rs = sql.executeQuery(privateConn);

		while (rs.next()) {			
            String fs_topicid = rs.getString("exerciseid");
            String fs_lessonid = rs.getString("lessonid");
            
            // Rows with a null or blank lesson id are skipped, so this program never clears an
            // existing lessonid in tquestset.
            if (fs_lessonid != null && fs_lessonid.trim().length() > 0) {
            	knsql.setParameter("topicid", fs_topicid);
                knsql.setParameter("lessonid", fs_lessonid);

                knsql.executeUpdate(privateConn);		
            }
		}
		
		// Closes the exercise results, then clears and refills the same builder for the exam
		// query, binding ownerid again after the clear.
		rs.close();
		sql.clear();
		sql.append("select examid,lessonid ");
		sql.append("from texam ");
		sql.append("where ownerid = ?ownerid ");
		sql.setParameter("ownerid", getOwner());

		rs = sql.executeQuery(privateConn);
		
		// An exam id is matched against topicid just as an exercise id is. If an exercise and an
		// exam share an id, the exam's lesson id is written later and is what remains.
		while (rs.next()) {			
            String fs_topicid = rs.getString("examid");
            String fs_lessonid = rs.getString("lessonid");

            if (fs_lessonid != null && fs_lessonid.trim().length() > 0) {                        	           
                knsql.setParameter("topicid", fs_topicid);
                knsql.setParameter("lessonid", fs_lessonid);

                knsql.executeUpdate(privateConn);		
            }
		}
		
		rs.close();
		
		return null;
	}
	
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

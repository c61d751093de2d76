/*
 * Renumbers the seqno column of tquestset so the questions within each site, course and topic are
 * numbered 1, 2, 3 in questid order. post reads every row sorted by topic, course and question and
 * keeps a running counter per group in a map. It then issues one update per row through a single
 * KnSQL statement built once, resetting its parameters for each row.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.post.JPost;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class LMSP012 extends JPost {	
	private String site = "00";	
	
	public LMSP012() {
		super("LMSP012");
		setSection("ELMS");
	}

	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				LMSP012 post = new LMSP012();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage(LMSP012.class);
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

	public String getSite() {
		return site;
	}	

	/**
	 * The counters live only for this call, so each run starts every group again from 1.
	 */
	public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		init();
				
		KnSQL knsql = new KnSQL(this);
		knsql.append("update tquestset set seqno=?seqno ");
		knsql.append("where site=?site and topicid=?topicid and courseid=?courseid and questid=?questid ");
		// This value is replaced by each row's own site before any update runs, so every site in
		// the table is renumbered regardless of -site.
		knsql.setParameter("site", getSite());

		KnSQL sql = new KnSQL(this);
		sql.append("select * ");
		sql.append("from tquestset ");
		sql.append("order by topicid,courseid,questid ");		
				
		ResultSet rs = sql.executeQuery(privateConn);

		// renumber questions sequentially per site, course and topic
		while (rs.next()) {			
			String fs_site = rs.getString("site");
            String fs_topicid = rs.getString("topicid");
            String fs_courseid = rs.getString("courseid");
            String fs_questid = rs.getString("questid");
            
            // Rows of topic T1, course C1 with questions Q1 and Q2 share the key 00-C1-T1 and get
            // seqno 1 and 2. The sort does not include site, so rows of the same topic and course
            // from different sites can be interleaved; the map keeps their counts apart.
            String fs_key = fs_site + "-" + fs_courseid + "-" + fs_topicid;
            
            Integer counter = map.get(fs_key);
            if (counter == null) {
            	counter = new Integer(0);
            }
                        
            counter = new Integer(counter.intValue() + 1);
            map.put(fs_key, counter);
            
            knsql.setParameter("site", fs_site);
            knsql.setParameter("topicid", fs_topicid);
            knsql.setParameter("courseid", fs_courseid);
            knsql.setParameter("questid", fs_questid);
            knsql.setParameter("seqno", counter.intValue());

            knsql.executeUpdate(privateConn);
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
				}				
			}
		}
		super.readArguments(args);
	}
	
	public void setSite(String site) {
		this.site = site;
	}	
	
}

/*
 * Lists the answer files named in tquest that cannot be found on disk, printing one name per line
 * on standard output. readArguments fills the category and directory fields that post reads, so
 * the options must be parsed before post runs. With -cat the query is limited to that category;
 * otherwise every tquest row is checked. Rows with a null or blank answerfile are skipped.
 */
package com.fs.dev.conv;

import com.fs.bean.misc.KnSQL;
import com.fs.dev.post.JPost;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class LMSP011 extends JPost {	
	private String site = "00";
	private String filename = "quest.txt";	
	private String category = null;	
	private String directory = ".";
	
	public LMSP011() {
		super("LMSP011");
		setSection("ELMS");
	}

	/**
	 * With no arguments nothing runs and usage is called instead. Any failure is only printed to
	 * standard error, with the vendor error code added for SQLException, so no exception leaves
	 * main.
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				LMSP011 post = new LMSP011();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			} else {
				usage(LMSP011.class);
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

	public String getCategory() {
		return category;
	}

	public String getFilename() {
		return filename;
	}
	
	public String getSite() {
		return site;
	}	
		
	public String getDirectory() {
		return directory;
	}

	/**
	 * Returns null whether or not files are missing; the outcome of the check exists only as the
	 * printed names.
	 */
	public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception {
		init();

		KnSQL sql = new KnSQL(this);
		sql.append("select answerfile ");
		sql.append("from tquest ");

		// A null category, the default when -cat is absent, leaves out the where clause, so answer
		// files of all categories are checked.
		if (getCategory() != null) {
			sql.append("where catid=?catid ");
			sql.setParameter("catid", getCategory());
		}

		File f = null;
		ResultSet rs = sql.executeQuery(privateConn);

		// print every answer file that is missing from the directory
		while (rs.next()) {			
            String answerfile = rs.getString("answerfile");
			            
            if (answerfile != null && answerfile.trim().length() > 0) {
            	// The path is built by plain concatenation; without -dir the directory is ".", so
            	// "a.pdf" is looked for in the working directory.
            	f = new File(getDirectory() + File.separator + answerfile);
            	if (!f.exists()) {
            		System.out.println(answerfile);
            	}
            }
		}
		rs.close();
		
		return null;
	}
	
	/**
	 * Each of the four options takes the following argument as its value. Unknown arguments are
	 * ignored here, and the whole array, own options included, is then passed to the base class.
	 */
	public void readArguments(String[] args) throws Exception {
		if (args == null) {return;}
		if (args.length > 0) {
			int sz = args.length;
			String para = null;
			for (int i = 0; i < sz; i++) {
				para = args[i];
				if (para.equalsIgnoreCase("-site")) {
					// A value is taken only when one follows and it does not start with '-', so
					// "-site -dir x" leaves the site at "00".
					if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
						setSite(args[i + 1]);
					}					
				} else if (para.equalsIgnoreCase("-file")) {
					if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
						setFilename(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-cat")) {
					if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
						setCategory(args[i + 1]);
					}
				} else if (para.equalsIgnoreCase("-dir")) {
					if ((args.length > (i + 1)) && (args[i + 1].charAt(0) != '-')) {
						setDirectory(args[i + 1]);
					}
				}
			}
		}
		super.readArguments(args);
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public void setSite(String site) {
		this.site = site;
	}	
	
}

/*
 * Records one test attempt of a user for a course, lesson and topic, with its history id, number,
 * flag and score; most constructors chain into the ten-argument one, while the site-and-user forms
 * fill only site, courseid, periodid, userid and sometimes usertype.
 */
package com.fs.dev.aps;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * TTesting
 * 
 */
public class TTesting implements Serializable {
	public String site;
	public String courseid, periodid, lessonid;
	public String topicid;
	public String userid;
	public String hisid;
	public long hisno;
	public String hisflag;
	public BigDecimal scored;
	public BigDecimal totalscored;
	public String questoption;
	public int chapterid = 0;
	public String repeated;
	public int testunits = 0;
	public int markunits = 0;
	public String usertype;
	public String teststatus;
	public String ownerid;
	public String assignerid;
	public String roomid;
	public String clsid;
	public String registerid;
	public String subjectid;

	public TTesting() {
		super();
	}

	public TTesting(String site, String userid) {
		this(site, null, null, userid);
	}

	/**
	 * Fills site and userid through the four-argument constructor, which leaves courseid and
	 * periodid null, and then sets usertype.
	 */
	public TTesting(String site, String userid, String usertype) {
		this(site, null, null, userid);
		this.usertype = usertype;
	}

	/**
	 * The only constructor that assigns periodid; the longer chain below never sets it and fills
	 * lessonid and topicid instead.
	 */
	public TTesting(String site, String courseid, String periodid, String userid) {
		super();
		this.site = site;
		this.courseid = courseid;
		this.periodid = periodid;
		this.userid = userid;

	}

	/**
	 * Generates hisid with BeanUtility.getNaming and takes the current time in milliseconds as
	 * hisno, with hisflag "0" and a null score; the next three constructors change only chapterid,
	 * hisflag or score.
	 */
	public TTesting(String site, String courseid, String lessonid, String topicid, String userid) {
		this(site, courseid, lessonid, topicid, userid, BeanUtility.getNaming("", "", true, true, true, ""), System.currentTimeMillis(), "0", null);
	}

	public TTesting(String site, String courseid, String lessonid, String topicid, String userid, int chapterid) {
		this(site, courseid, lessonid, topicid, userid, BeanUtility.getNaming("", "", true, true, true, ""), System.currentTimeMillis(), "0", null, chapterid);
	}

	public TTesting(String site, String courseid, String lessonid, String topicid, String userid, String hisflag) {
		this(site, courseid, lessonid, topicid, userid, BeanUtility.getNaming("", "", true, true, true, ""), System.currentTimeMillis(), hisflag, null);
	}

	public TTesting(String site, String courseid, String lessonid, String topicid, String userid, String hisflag, BigDecimal scored) {
		this(site, courseid, lessonid, topicid, userid, BeanUtility.getNaming("", "", true, true, true, ""), System.currentTimeMillis(), hisflag, scored);
	}

	public TTesting(String site, String courseid, String lessonid, String topicid, String userid, String hisid, long hisno, String hisflag, BigDecimal scored) {
		this(site, courseid, lessonid, topicid, userid, hisid, hisno, hisflag, scored, 0);
	}

	/**
	 * chapterid is 0 when it arrives through the nine-argument form; totalscored, markunits,
	 * testunits and the room, owner and register fields are left for the caller to set.
	 */
	public TTesting(String site, String courseid, String lessonid, String topicid, String userid, String hisid, long hisno, String hisflag, BigDecimal scored, int chapterid) {
		super();
		this.site = site;
		this.courseid = courseid;
		this.lessonid = lessonid;
		this.topicid = topicid;
		this.userid = userid;
		this.hisid = hisid;
		this.hisno = hisno;
		this.hisflag = hisflag;
		this.scored = scored;
		this.chapterid = chapterid;

	}
}

/*
 * Holds one question of a lesson, with its group, option, level and answer state; TQuestComparator
 * orders these by questgroup joined with questid.
 */
package com.fs.dev.aps;

import java.io.Serializable;

public class TQuest implements Serializable {
  public String courseid;
  public String questid;
  public String questgroup;
  public String lessonid;
  public String questoption;
  public String question;
  public int    questlevel;
  public String questtype;
  public String questcontents;
  public String answerfile;
  public boolean answered;
  public String matchid;
  public String choiceid;
  public int seqno;

  public TQuest() {
  }

  public TQuest(String questid, String questgroup, String lessonid,
                String questoption, String question) {
    super();
    this.questid = questid;
    this.questgroup = questgroup;
    this.lessonid = lessonid;
    this.questoption = questoption;
    this.question = question;
  }

  /**
   * Same as the five-argument constructor but also sets questlevel, which otherwise stays 0;
   * courseid, answered and the other fields keep their defaults.
   */
  public TQuest(String questid, String questgroup, String lessonid,
                String questoption, String question,int level) {
    super();
    this.questid = questid;
    this.questgroup = questgroup;
    this.lessonid = lessonid;
    this.questoption = questoption;
    this.question = question;
    this.questlevel = level;
  }
}

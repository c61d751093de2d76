/*
 * Holds one answer choice of a question as a serializable record with public fields; the shorter
 * constructors chain into the six-argument one, passing null for the missing ids and 0 for seqno.
 */
package com.fs.dev.aps;

import java.io.Serializable;

public class TChoice implements Serializable {
  public String questid;
  public String lessonid;
  public String choiceid;
  public String answered;
  public String choicecontents;
  public String choicetitle;
  public String matchid;
  public String questoption;
  public String choicekey;
  public String courseid;
  public int seqno;

  public TChoice() {
    super();
  }

  /**
   * Leaves questid and lessonid null; choicetitle, matchid, questoption, choicekey and courseid
   * stay null in every constructor.
   */
  public TChoice(String choiceid,String answered,String choicecontents) {
    this(null,null,choiceid,answered,choicecontents);
  }

  public TChoice(String questid,String lessonid,String choiceid,String answered,String choicecontents) {
    this(questid,lessonid,choiceid,answered,choicecontents,0);
  }

  public TChoice(String questid,String lessonid,String choiceid,String answered,String choicecontents,int seqno) {
    super();
    this.questid = questid;
    this.lessonid = lessonid;
    this.choiceid = choiceid;
    this.answered = answered;
    this.choicecontents = choicecontents;
    this.seqno = seqno;
  }
}

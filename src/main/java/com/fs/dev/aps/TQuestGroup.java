/*
 * Holds the title and contents of one question group in a lesson, identified by lessonid and
 * questgroup, all set once by the constructor.
 */
package com.fs.dev.aps;

import java.io.Serializable;

public class TQuestGroup implements Serializable {
  public String lessonid;
  public String questgroup;
  public String grouptitle;
  public String groupcontents;

  public TQuestGroup(String lessonid, String questgroup, String grouptitle,
                     String groupcontents) {
    super();
    this.lessonid = lessonid;
    this.questgroup = questgroup;
    this.grouptitle = grouptitle;
    this.groupcontents = groupcontents;
  }
}

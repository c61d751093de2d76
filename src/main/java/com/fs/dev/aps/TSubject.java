/*
 * Holds one subject row that fetchResult fills from its subjectid, subjectname and iconfile
 * columns; toString appends all three in braces to Object's default identity text.
 */
package com.fs.dev.aps;

import java.io.Serializable;
import java.sql.ResultSet;

public class TSubject implements Serializable {
  public String subjectid = null;
  public String subjectname = null;
  public String iconfile = null;

  public void fetchResult(ResultSet result) throws Exception {
    subjectid = result.getString("subjectid");
    subjectname = result.getString("subjectname");
    iconfile = result.getString("iconfile");
  }

  public String toString() {
    return super.toString()+"{"+subjectid+","+subjectname+","+iconfile+"}";
  }
}

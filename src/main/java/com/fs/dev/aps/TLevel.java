/*
 * Holds one level row that fetchResult fills from the levelid, leveltitle and iconfile columns;
 * toString returns leveltitle alone, for display.
 */
package com.fs.dev.aps;

import java.io.Serializable;
import java.sql.ResultSet;

public class TLevel implements Serializable {
  public String levelid;
  public String leveltitle;
  public String iconfile;

  public void fetchResult(ResultSet rs) throws Exception {
    levelid = rs.getString("levelid");
    leveltitle = rs.getString("leveltitle");
    iconfile = rs.getString("iconfile");
  }

  public String toString() {
    return leveltitle;
  }
}

/*
 * Holds one class row that fetchResult fills from the classid, classname and iconfile columns;
 * toString shows only classname.
 */
package com.fs.dev.aps;

import java.io.Serializable;
import java.sql.ResultSet;

public class TClass implements Serializable {
  public String classid;
  public String classname;
  public String iconfile;

  public void fetchResult(ResultSet rs) throws Exception {
    classid = rs.getString("classid");
    classname = rs.getString("classname");
    iconfile = rs.getString("iconfile");
  }

  public String toString() {
    return classname;
  }
}

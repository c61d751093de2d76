/*
 * Holds one site row that fetchResult fills from the site, compename and logoimage columns;
 * toString returns the site value alone.
 */
package com.fs.dev.aps;

import java.io.Serializable;
import java.sql.ResultSet;

public class TSite implements Serializable {
  public String site;
  public String compename;
  public String logoimage;

  public void fetchResult(ResultSet rs) throws Exception {
    site = rs.getString("site");
    compename = rs.getString("compename");
    logoimage = rs.getString("logoimage");
  }

  public String toString() {
    return site;
  }
}

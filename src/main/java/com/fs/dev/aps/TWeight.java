/*
 * Holds one weight band with a level, a title and minimum and maximum values; fetchResult replaces
 * the zero and empty defaults from the current row, and a SQL NULL makes a BigDecimal bound null.
 */
package com.fs.dev.aps;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;

public class TWeight implements Serializable {
  public int weightlevel = 0;
  public String weighttitle = "";
  public BigDecimal weightmin = new BigDecimal(0);
  public BigDecimal weightmax = new BigDecimal(0);

  public TWeight() {
  }

  public void fetchResult(ResultSet result) throws Exception {
    weightlevel = result.getInt("weightlevel");
    weighttitle = result.getString("weighttitle");
    weightmin = result.getBigDecimal("weightmin");
    weightmax = result.getBigDecimal("weightmax");
  }
}

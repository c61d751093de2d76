/*
 * Copies courseid, subjectid and classid from a BeanSchema as Unicode strings; a null schema
 * leaves the fields as they are, null by default.
 */
package com.fs.dev.aps;

import com.fs.bean.gener.BeanSchema;

import java.io.Serializable;

public class TQCourse implements Serializable {
  public String courseid = null;
  public String subjectid = null;
  public String classid = null;

  public void obtain (BeanSchema result) {
    if (result==null) {
      return;
    } else {
      courseid = result.getFieldByName("courseid").asUnicode();
      subjectid = result.getFieldByName("subjectid").asUnicode();
      classid = result.getFieldByName("classid").asUnicode();
    }
  }
}

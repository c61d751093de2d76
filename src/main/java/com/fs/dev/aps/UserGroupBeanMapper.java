/*
 * Sets up a bean map that, after its inherited setup, is tied to the class named
 * com.fs.dev.aps.UserGroupData.
 */
package com.fs.dev.aps;

import com.fs.bean.gener.BeanMap;

public class UserGroupBeanMapper extends BeanMap {
  public String fetchVersion() {
    return super.fetchVersion()+UserGroupBeanMapper.class+"=$Revision: 1.0 $\n";
  }

  protected void initialize() {
    super.initialize();
    mapClass("com.fs.dev.aps.UserGroupData");
  }
}

/*
 * Describes a bean with two text members, groups and users, each set and read by name through the
 * inherited member store. initialize registers both as VARCHAR after the parent's own setup, and
 * fetchVersion appends this class's revision line to the parent's. main fills both members with
 * sample markup and passes the bean, with a GlobalBean carrying a program, a user and an update
 * action, to TheTransportor.transport. It then prints the affected row count and each element.
 */
package com.fs.dev.aps;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.util.GlobalBean;

import java.util.Enumeration;

public class UserGroupBean extends BeanSchema {
  public String fetchVersion() {
    return super.fetchVersion()+UserGroupBean.class+"=$Revision: 1.0 $\n";
  }

  public String getGroups() {
    // The names used here must match those registered in initialize, or the getters and setters
    // will not reach the schema members.
    return getMember("groups");
  }

  public String getUsers() {
    return getMember("users");
  }

  protected void initialize() {
    // The parent's setup runs first, then both members are added with their labels.
    super.initialize();
    addSchema("groups", java.sql.Types.VARCHAR, "Groups");
    addSchema("users", java.sql.Types.VARCHAR, "Users");
  }

  public static void main(String[] args) {
    try {
      StringBuffer gbuf = new StringBuffer();

      // The pieces are appended without line breaks, so each buffer becomes one line in which tabs
      // show the nesting. Groups nest by supergroup, and users list their group memberships.
      gbuf.append("<item groupname=\"MD\" description=\"Management Director\">");
      gbuf.append("\t<item groupname=\"ADMIN\" supergroup=\"MD\" description=\"Administrator\">");
      gbuf.append("\t\t<item groupname=\"OPERATOR\" supergroup=\"ADMIN\" description=\"Operator\"></item>");
      gbuf.append("\t\t<item groupname=\"TESTER\" supergroup=\"ADMIN\" description=\"Testing\"></item>");
      gbuf.append("\t\t<item groupname=\"TSOGRP\" supergroup=\"ADMIN\" description=\"Testing\"></item>");
      gbuf.append("\t\t<item groupname=\"QA\" supergroup=\"ADMIN\" description=\"Quality Assurance\"></item>");
      gbuf.append("\t</item>");
      gbuf.append("</item>");

      StringBuffer ubuf = new StringBuffer();

      ubuf.append("<users>");
      ubuf.append("\t<user>");
      ubuf.append("\t\t<uid>admin</uid>");
      ubuf.append("\t\t<name>Adminstrator </name>");
      ubuf.append("\t</user>");
      ubuf.append("\t<user>");
      ubuf.append("\t\t<uid>user1</uid>");
      ubuf.append("\t\t<name>Sample User</name>");
      ubuf.append("\t\t<groups>");
      ubuf.append("\t\t\t<group>");
      ubuf.append("\t\t\t\t<gid>ADMIN</gid>");
      ubuf.append("\t\t\t\t<role>ADMIN</role>");
      ubuf.append("\t\t\t</group>");
      ubuf.append("\t\t</groups>");
      ubuf.append("\t</user>");
      ubuf.append("\t<user>");
      ubuf.append("\t\t<uid>user2</uid>");
      ubuf.append("\t\t<name>Sample User</name>");
      ubuf.append("\t\t<groups>");
      ubuf.append("\t\t\t<group>");
      ubuf.append("\t\t\t\t<gid>ADMIN</gid>");
      ubuf.append("\t\t\t\t<role>ADMIN</role>");
      ubuf.append("\t\t\t</group>");
      ubuf.append("\t\t</groups>");
      ubuf.append("\t</user>");
      ubuf.append("\t<user>");
      ubuf.append("\t\t<uid>user3</uid>");
      ubuf.append("\t\t<name>Other User</name>");
      ubuf.append("\t\t<groups>");
      ubuf.append("\t\t\t<group>");
      ubuf.append("\t\t\t\t<gid>OPERATOR</gid>");
      ubuf.append("\t\t\t\t<role>OPERATOR</role>");
      ubuf.append("\t\t\t</group>");
      ubuf.append("\t\t</groups>");
      ubuf.append("\t</user>");
      ubuf.append("</users>");

      UserGroupBean fsBean = new UserGroupBean();

      fsBean.setGroups(gbuf.toString());
      fsBean.setUsers(ubuf.toString());

      GlobalBean fsGlobalBean = new GlobalBean();

      fsGlobalBean.setFsProg("tso001");
      fsGlobalBean.setFsVar("fsUser", "user2");
      fsGlobalBean.setFsAction("update");

      // The row count and elements are read only after this call returns.
      TheTransportor.transport(fsGlobalBean, fsBean);

      int rows = fsBean.effectedTransactions();

      System.out.println("effected " + rows + " rows.");
      System.out.println("this : " + fsBean);

      Enumeration fsElements = fsBean.elements();

      if (fsElements != null) {
        while(fsElements.hasMoreElements()) {
          System.out.println(fsElements.nextElement());
        }
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }

    // Exits even after an exception, which is only printed.
    System.exit(0);
  }

  public void setGroups(String newGroups) {
    setMember("groups", newGroups);
  }

  public void setUsers(String newUsers) {
    setMember("users", newUsers);
  }
}

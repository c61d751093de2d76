/*
 * Forms a tree of groups: fetchResult loads one row, add links a child to its parent, and isSuper
 * walks the subtree recursively to find any descendant that names the given group as its
 * supergroup; THierarchy builds the links.
 */
package com.fs.dev.aps;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Test group
 *
 */
public class TGroup {
  public Vector<TGroup> childs = new Vector<TGroup>();
  public TGroup parent;
  public String site;
  public String groupname;
  public String supergroup;
  public String description;
  public int grouplevel;

  /**
   * Constructor
   */
  public TGroup() { }

  /**
   * Load its data
   * @param rs
   * @throws Exception
   */
  public void fetchResult(ResultSet rs) throws Exception {
    site = rs.getString("site");
    groupname = rs.getString("groupname");
    supergroup = rs.getString("supergroup");
    description = rs.getString("description");
    grouplevel = rs.getInt("grouplevel");
  }

  /**
   * Add child
   * @param newone New one
   */
  public void add(TGroup newone) {
    if (newone == null) return;
    // contains relies on equals, which this class does not override, so only the same instance
    // counts as a duplicate; a group added to a second parent gets a new parent link but stays in
    // the first parent's childs.
    if (childs.contains(newone)) return;
    newone.parent = this;
    childs.add(newone);
  }

  /**
   * Is super group
   * @param groupname groupname
   * @return boolean Super
   */
  public boolean isSuper(String groupname) {
    for (Iterator iterator=childs.iterator();iterator.hasNext();) {
      TGroup g = (TGroup)iterator.next();
      System.out.println("group="+groupname+", g.groupname = "+g.groupname+", g.super="+g.supergroup+",g.level"+g.grouplevel);
      // Checks the child before its own children, so the search is depth-first and returns at the
      // first match at any depth.
      if (g.supergroup!=null && g.supergroup.equals(groupname)) return true;
      if (g.isSuper(groupname)) return true;
    }
    return false;
  }

  /**
   * To string
   * @return To string
   */
  public String toString() {
    return super.toString()+
           "{groupname="+groupname+
           ",supergroup="+supergroup+
           ",site="+site+
           ",level="+grouplevel+
           "} childs="+childs;
  }
}

/*
 * Collects groups in a flat list; build then puts each group under the group named by its
 * supergroup, so every group must be added before build runs.
 */
package com.fs.dev.aps;

import java.util.Iterator;
import java.util.Vector;

public class THierarchy {
  private Vector<TGroup> groups = new Vector<TGroup>();

  public TGroup add(TGroup g) {
    if (g==null) return null;
    groups.add(g);
    return g;
  }

  public TGroup find(String gName) {
    for (Iterator iterator=groups.iterator();iterator.hasNext();) {
      TGroup g = (TGroup) iterator.next();
      // A null gName matches nothing; a stored group with a null groupname throws here.
      if (g.groupname.equals(gName)) return g;
    }
    return null;
  }

  public void build() {
    for (Iterator iterator=groups.iterator();iterator.hasNext();) {
      TGroup sub = (TGroup) iterator.next();
      TGroup gs = find(sub.supergroup);
      if (gs!=null) {
        gs.add(sub);
      }
    }
  }
}

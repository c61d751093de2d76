/*
 * Reads two XML documents from the bean, a group tree and a user list, and replaces matching rows
 * of tgroup and tusergrp with their contents. update runs the group tree first, then the users,
 * skipping either when blank, and returns the sum of inserted rows; deletions are not counted.
 * global must be set by init before update, since the site is read from it.
 */
package com.fs.dev.aps;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.KnSQL;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Types;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

/**
 * Stores the group tree of the groups XML into tgroup for the global's site, and the groups of
 * each user of the users XML into tusergrp.
 */
public class UserGroupData extends BeanData {
  public String fetchVersion() {
    return super.fetchVersion()+UserGroupData.class+"=$Revision: 1.0 $\n";
  }

  protected void initialize() {
    super.initialize();
    addSchema("groups", Types.VARCHAR);
    addSchema("users", Types.VARCHAR);
    map("groups", "groups");
    map("users", "users");
  }

  public boolean obtain(BeanSchemaInterface bean) throws Exception {
    if (bean==null) return super.obtain(bean);
    setMember("groups", bean.getFieldByName(mapper("groups")).asString());
    setMember("users", bean.getFieldByName(mapper("users")).asString());
    return super.obtain(bean);
  }

  /**
   * The whole string must be one XML document; its root element is returned.
   */
  private static Element parse(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  /**
   * Only direct children are searched; the first match is returned trimmed, else null.
   */
  private static String text(Element parent, String tag) {
    for (Node n=parent.getFirstChild();n!=null;n=n.getNextSibling()) {
      if (tag.equals(n.getNodeName())) return n.getTextContent().trim();
    }
    return null;
  }

  /**
   * Each item replaces the tgroup row of its name in the site; its level is its depth, the root
   * item being level 1.
   */
  private int storeGroup(Connection connection, Element item, int level) throws Exception {
    KnSQL sql = new KnSQL(this);
    // The <=> operator compares nulls as equal, so a null site still matches rows whose site is
    // null.
    sql.append("delete from tgroup where site <=> ?site and groupname = ?groupname");
    sql.setParameter("site", global.getFsSite());
    sql.setParameter("groupname", item.getAttribute("groupname"));
    sql.executeUpdate(connection);
    // clear keeps the parameters, so the site and groupname set for the delete are reused by the
    // insert.
    sql.clear();
    sql.append("insert into tgroup(site,groupname,supergroup,description,grouplevel) ");
    sql.append("values(?site,?groupname,?supergroup,?description,?grouplevel)");
    sql.setParameter("supergroup", item.hasAttribute("supergroup")?item.getAttribute("supergroup"):null);
    // A missing description attribute gives the empty string under DOM, while a missing supergroup
    // is stored as null.
    sql.setParameter("description", item.getAttribute("description"));
    sql.setParameter("grouplevel", level);
    int result = sql.executeUpdate(connection);
    // Example: a root item with two child items stores levels 1, 2, 2 and returns 3 when each
    // insert changes one row.
    for (Node n=item.getFirstChild();n!=null;n=n.getNextSibling()) {
      if ("item".equals(n.getNodeName())) result += storeGroup(connection, (Element)n, level+1);
    }
    return result;
  }

  /**
   * Each user's rows of tusergrp are replaced by the gid and role of its groups.
   */
  private int storeUsers(Connection connection, Element users) throws Exception {
    int result = 0;
    KnSQL sql = new KnSQL(this);
    for (Node u=users.getFirstChild();u!=null;u=u.getNextSibling()) {
      if (!"user".equals(u.getNodeName())) continue;
      // The userid set here stays set for the insert below, which reuses the same object.
      sql.setSQL("delete from tusergrp where userid = ?userid");
      sql.setParameter("userid", text((Element)u, "uid"));
      sql.executeUpdate(connection);
      sql.setSQL("insert into tusergrp(userid,groupname,role) values(?userid,?groupname,?role)");
      for (Node gs=u.getFirstChild();gs!=null;gs=gs.getNextSibling()) {
        if (!"groups".equals(gs.getNodeName())) continue;
        // Every group under every groups element of the user is inserted; a user with none keeps
        // no rows.
        for (Node g=gs.getFirstChild();g!=null;g=g.getNextSibling()) {
          if (!"group".equals(g.getNodeName())) continue;
          sql.setParameter("groupname", text((Element)g, "gid"));
          sql.setParameter("role", text((Element)g, "role"));
          result += sql.executeUpdate(connection);
        }
      }
    }
    return result;
  }

  public int update(Connection connection) throws Exception {
    int result = 0;
    if (getString("groups")!=null && getString("groups").trim().length()>0)
      result += storeGroup(connection, parse(getString("groups")), 1);
    if (getString("users")!=null && getString("users").trim().length()>0)
      result += storeUsers(connection, parse(getString("users")));
    return result;
  }
}

/*
 * Records one game attempt of a user, with a history id, history number and score; every
 * constructor except the no-argument one ends in the eight-argument one.
 */
package com.fs.dev.aps;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.math.BigDecimal;

public class TGaming implements Serializable {
  public String site;
  public String gameid;
  public String userid;
  public String hisid;
  public long hisno;
  /**
   * Starts as "0", which the shorter constructors also pass; the eight-argument constructor
   * overwrites it with whatever it is given, even null.
   */
  public String hisflag = "0";
  public BigDecimal scored;
  public int units = 0;
  public int testunits = 0;
  public String gametype;
  public String gamestatus;
  public String ownerid;
  public int gamelevel = 0;
  public String classid,subjectid,courseid;
  public String assignerid;

  public TGaming() {
    super();
  }

  public TGaming(String site,String userid) {
    this(site,null,userid,"0");
  }

  public TGaming(String site,String gameid,String userid) {
    this(site,gameid,userid,"0");
  }

  /**
   * Builds hisid with BeanUtility.getNaming and takes the current time in milliseconds as hisno,
   * with testunits 0 and no score; the two-argument form also leaves gameid null.
   */
  public TGaming(String site,String gameid,String userid,String hisflag) {
    this(site,gameid,userid,0,null,
         BeanUtility.getNaming("","",true,true,true,""),
         System.currentTimeMillis(),hisflag);
  }

  public TGaming(String site,String gameid,String userid,String hisflag,int testunits) {
    this(site,gameid,userid,testunits,null,
         BeanUtility.getNaming("","",true,true,true,""),
         System.currentTimeMillis(),hisflag);
  }

  public TGaming(String site,String gameid,String userid,int testunits,BigDecimal scored,String hisid,long hisno,String hisflag) {
    super();
    this.site = site;
    this.gameid = gameid;
    this.userid = userid;
    this.testunits = testunits;
    this.scored = scored;
    this.hisid = hisid;
    this.hisno = hisno;
    this.hisflag = hisflag;
  }
}

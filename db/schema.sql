-- Tables the programs read and write, in the database lms. Safe to load again: nothing is dropped.

create table if not exists exam (
  problemid int,
  problemname varchar(255),
  classid int,
  subjectid int,
  problemchapter int
);
create table if not exists examcontent (
  problemid int,
  timelimit int,
  rate int,
  subproblemid int,
  questionno int,
  question varchar(255),
  hasfile int,
  indexfile int,
  choice1 varchar(255),
  choice2 varchar(255),
  choice3 varchar(255),
  choice4 varchar(255)
);
create table if not exists exercise (
  problemid int,
  problemname varchar(255),
  classid int,
  subjectid int,
  problemchapter int
);
create table if not exists exercisecontent (
  problemid int,
  timelimit int,
  rate int,
  subproblemid int,
  questionno int,
  question varchar(255),
  hasfile int,
  indexfile int,
  choice1 varchar(255),
  choice2 varchar(255),
  choice3 varchar(255),
  choice4 varchar(255)
);
create table if not exists lesson (
  lessonid int,
  lessonname varchar(255),
  classid int,
  subjectid int,
  lessonchapter int
);
create table if not exists lessoncontent (
  lessonid int,
  sublessonid int,
  sublessonchapter int,
  sublessonname varchar(255),
  hasfile int,
  indexfile int
);
create table if not exists tcourse (
  courseid varchar(255),
  classid varchar(255),
  subjectid varchar(255),
  termid int,
  coursename varchar(255),
  coursecode varchar(255),
  site varchar(255)
);
create table if not exists texam (
  site varchar(255),
  courseid varchar(255),
  examid varchar(255),
  examtype varchar(255),
  examlevel int,
  examtitle varchar(255),
  units int,
  setunits int,
  timeoption varchar(255),
  timeinterval int,
  scored decimal(12,2),
  publickey varchar(255),
  privatekey varchar(255),
  pretested varchar(255),
  assessed varchar(255),
  repeated varchar(255),
  userid varchar(255),
  ownerid varchar(255),
  editdate date,
  edittime time,
  seqno int,
  refid int,
  clsid int,
  clscode varchar(255),
  descriptions varchar(255),
  lessonid varchar(255),
  hitcount int default 0
);
create table if not exists texercise (
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  exerciseid varchar(255),
  exercisetype varchar(255),
  exerciselevel int,
  exercisetitle varchar(255),
  seqno int,
  units int,
  setunits int,
  timeoption varchar(255),
  timeinterval int,
  scored decimal(12,2),
  publickey varchar(255),
  privatekey varchar(255),
  pretested varchar(255),
  userid varchar(255),
  ownerid varchar(255),
  editdate date,
  edittime time,
  refid int,
  clsid int,
  clscode varchar(255),
  level1 int,
  level2 int,
  level3 int,
  descriptions varchar(255),
  hitcount int default 0
);
create table if not exists tlesson (
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  lessonname varchar(255),
  ownerid varchar(255),
  userid varchar(255),
  createdate date,
  createtime time,
  editdate date,
  edittime time,
  seqno int,
  refid int,
  clsid int,
  clscode varchar(255),
  lessoncontents text
);
create table if not exists tlessoncontent (
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  chapterid int,
  chaptername varchar(255),
  attachfile varchar(255),
  ownerid varchar(255),
  userid varchar(255),
  createdate date,
  createtime time,
  editdate date,
  edittime time,
  refid int,
  clsid int,
  clscode varchar(255),
  chaptercontents text
);
create table if not exists tquest (
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  questid varchar(255),
  questtype varchar(255),
  questlevel int,
  questoption varchar(255),
  randomized varchar(255),
  userid varchar(255),
  ownerid varchar(255),
  answerfile varchar(255),
  catid varchar(255),
  refid int,
  refno int,
  questno int,
  questcontents text,
  hitcount int default 0,
  hitright int default 0
);
create table if not exists tchoice (
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  questid varchar(255),
  choiceid varchar(255),
  seqno int,
  answered varchar(255),
  choicecontents text
);
create table if not exists tquestset (
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  topicid varchar(255),
  questid varchar(255),
  seqno int
);
create table if not exists tclass (
  classid varchar(255),
  classname varchar(255),
  shortname varchar(255),
  iconfile varchar(255),
  classflag varchar(255)
);
create table if not exists tsubject (
  subjectid varchar(255),
  subjectname varchar(255),
  iconfile varchar(255),
  seqno int
);
create table if not exists tweight (
  weightlevel int,
  weighttitle varchar(255),
  weightmin decimal(12,2),
  weightmax decimal(12,2)
);
create table if not exists tgroup (
  site varchar(255),
  groupname varchar(255),
  supergroup varchar(255),
  description varchar(255),
  grouplevel int
);
create table if not exists tcomp (
  site varchar(255),
  compename varchar(255),
  comptname varchar(255),
  logoimage varchar(255),
  activeflag varchar(255),
  payflag varchar(255),
  units int
);
create table if not exists tlevel (
  levelid varchar(255),
  leveltitle varchar(255),
  iconfile varchar(255)
);
create table if not exists taccount (
  accountno varchar(255),
  accountname varchar(255),
  site varchar(255)
);
create table if not exists tamphur (
  provincecode varchar(255),
  amphurcode varchar(255),
  amphurname varchar(255),
  zoneid varchar(255)
);
create table if not exists tarea (
  areaid varchar(255),
  areaname varchar(255)
);
create table if not exists tassessment (
  assessid varchar(255),
  assesstitle varchar(255),
  site varchar(255)
);
create table if not exists tblogtype (
  typeid varchar(255),
  typetitle varchar(255),
  iconfile varchar(255),
  usertype varchar(255)
);
create table if not exists tbranch (
  branchcode varchar(255),
  branchname varchar(255)
);
create table if not exists tcategory (
  subjectid varchar(255),
  catid varchar(255),
  catname varchar(255),
  iconfile varchar(255)
);
create table if not exists tstudentparent (
  site varchar(255),
  userid varchar(255),
  parentid varchar(255)
);
create table if not exists tuser (
  site varchar(255),
  userid varchar(255),
  usertype varchar(255),
  userbranch varchar(255),
  usertname varchar(255),
  usertsurname varchar(255),
  userename varchar(255),
  useresurname varchar(255),
  userpassword varchar(255),
  passwordexpiredate date,
  loginfailtimes int default 0,
  lockflag varchar(255),
  changeflag varchar(255)
);
create table if not exists tclasssite (
  classid varchar(255),
  site varchar(255)
);
create table if not exists tclassdesc (
  clsid varchar(255),
  clsdesc varchar(255)
);
create table if not exists tclasssubject (
  classid varchar(255),
  subjectid varchar(255)
);
create table if not exists tconfig (
  category varchar(255),
  colname varchar(255),
  colvalue varchar(255)
);
create table if not exists tcountry (
  countrycode varchar(255),
  countryename varchar(255),
  countrytname varchar(255)
);
create table if not exists tcoursecontext (
  site varchar(255),
  courseid varchar(255),
  periodid varchar(255),
  coursetype varchar(255),
  startdate date,
  coursestatus varchar(255)
);
create table if not exists tdistrict (
  provincecode varchar(255),
  amphurcode varchar(255),
  districtcode varchar(255),
  districtname varchar(255),
  zoneid varchar(255)
);
create table if not exists tgametype (
  gametype varchar(255),
  gamename varchar(255)
);
create table if not exists tpaytype (
  paytype varchar(255),
  paytypedesc varchar(255)
);
create table if not exists trequisite (
  courseid varchar(255),
  precourseid varchar(255),
  site varchar(255)
);
create table if not exists tprod (
  product varchar(255),
  description varchar(255),
  url varchar(255)
);
create table if not exists tprog (
  product varchar(255),
  programid varchar(255),
  progname varchar(255),
  system varchar(255),
  iconfile varchar(255),
  description varchar(255)
);
create table if not exists tprovince (
  provincecode varchar(255),
  provinceename varchar(255),
  provincetname varchar(255),
  zoneid varchar(255)
);
create table if not exists trole (
  roleid varchar(255),
  rolename varchar(255)
);
create table if not exists troom (
  classid varchar(255),
  roomid varchar(255),
  roomname varchar(255)
);
create table if not exists tschool (
  schoolid varchar(255),
  schoolname varchar(255),
  schoolbranch varchar(255),
  areaid varchar(255),
  district varchar(255),
  amphur varchar(255),
  province varchar(255),
  country varchar(255)
);
create table if not exists tschoolgrouper (
  schoolgroup varchar(255),
  schoolid varchar(255)
);
create table if not exists tschoolctrl (
  userid varchar(255),
  schoolgroup varchar(255)
);
create table if not exists tschoolgroup (
  schoolgroup varchar(255),
  schoolgroupname varchar(255)
);
create table if not exists tstaff (
  site varchar(255),
  userid varchar(255)
);
create table if not exists tstudent (
  site varchar(255),
  userid varchar(255),
  classid varchar(255),
  studentid varchar(255),
  schoolid varchar(255),
  schoolname varchar(255),
  roomid varchar(255)
);
create table if not exists tsubjectsite (
  subjectid varchar(255),
  site varchar(255)
);
create table if not exists tterm (
  termid varchar(255),
  termname varchar(255)
);
create table if not exists tuserinfo (
  site varchar(255),
  userid varchar(255),
  email1 varchar(255),
  email2 varchar(255),
  cardid varchar(255),
  gender varchar(255)
);
create table if not exists tzone (
  zoneid varchar(255),
  zonetname varchar(255),
  zoneename varchar(255)
);
create table if not exists tppwd (
  userid varchar(255),
  checkreservepwd varchar(255),
  timenotusedoldpwd int,
  alertbeforeexpire int,
  pwdexpireday int,
  notloginafterday int,
  notchgpwduntilday int,
  minpwdlength int,
  alphainpwd int,
  otherinpwd int,
  maxsamechar int,
  mindiffchar int,
  maxarrangechar int,
  loginfailtime int,
  fromip varchar(255),
  toip varchar(255),
  starttime time,
  endtime time
);
create table if not exists trip (
  effdate date,
  fromip varchar(255),
  toip varchar(255)
);
create table if not exists tusergrp (
  userid varchar(255),
  groupname varchar(255),
  role varchar(255)
);
create table if not exists tsiteconfig (
  site varchar(255),
  category varchar(255),
  colname varchar(255),
  colvalue varchar(255)
);
create table if not exists tregister (
  site varchar(255),
  userid varchar(255),
  courseid varchar(255),
  registerstatus varchar(255),
  usagetime decimal(12,2) default 0,
  registerdate date,
  coursetype varchar(255),
  firstdate datetime,
  lastdate datetime,
  firsttime bigint,
  lasttime bigint,
  scored decimal(12,2) default 0
);
create table if not exists tregisteritem (
  registerid varchar(255),
  courseid varchar(255),
  topicid varchar(255),
  registype varchar(255)
);
create table if not exists ttesting (
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  topicid varchar(255),
  userid varchar(255),
  teststatus varchar(255),
  testtype varchar(255),
  assignerid varchar(255),
  ownerid varchar(255),
  testlevel int,
  testoption varchar(255),
  timeoption varchar(255),
  assessed varchar(255),
  pretested varchar(255),
  units int,
  totalscored decimal(12,2),
  roomid varchar(255),
  clsid varchar(255),
  starttime datetime,
  endtime datetime,
  testno int
);
create table if not exists ttestinghistory (
  hisid varchar(255),
  hisno bigint,
  hisseqno bigint,
  hisflag varchar(255),
  testunits int,
  scored decimal(12,2),
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  topicid varchar(255),
  userid varchar(255),
  teststatus varchar(255),
  testtype varchar(255),
  assignerid varchar(255),
  ownerid varchar(255),
  testlevel int,
  testoption varchar(255),
  timeoption varchar(255),
  assessed varchar(255),
  pretested varchar(255),
  units int,
  totalscored decimal(12,2),
  roomid varchar(255),
  clsid varchar(255),
  starttime datetime,
  endtime datetime,
  testno int
);
create table if not exists ttested (
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  topicid varchar(255),
  userid varchar(255),
  questid varchar(255),
  corrected varchar(255),
  questoption varchar(255),
  choiceid varchar(255),
  matchid varchar(255),
  seqno int,
  marks decimal(12,2),
  answering text,
  descriptions varchar(255),
  comments varchar(255),
  testno int
);
create table if not exists ttestedhistory (
  hisid varchar(255),
  hisno bigint,
  hisflag varchar(255),
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  topicid varchar(255),
  userid varchar(255),
  questid varchar(255),
  corrected varchar(255),
  questoption varchar(255),
  choiceid varchar(255),
  matchid varchar(255),
  seqno int,
  marks decimal(12,2),
  answering text,
  descriptions varchar(255),
  comments varchar(255),
  testno int
);
create table if not exists tlessonhistory (
  hisid varchar(255),
  hisno bigint,
  hisseqno bigint,
  hisflag varchar(255),
  site varchar(255),
  courseid varchar(255),
  lessonid varchar(255),
  chapterid int,
  userid varchar(255),
  assignerid varchar(255),
  starttime datetime,
  endtime datetime,
  firsttime bigint,
  lasttime bigint,
  roomid varchar(255),
  clsid varchar(255)
);
create table if not exists tgaming (
  site varchar(255),
  gameid varchar(255),
  userid varchar(255),
  ownerid varchar(255),
  assignerid varchar(255),
  gamestatus varchar(255),
  gametype varchar(255),
  gamelevel int,
  units int,
  starttime datetime,
  endtime datetime,
  classid varchar(255),
  subjectid varchar(255),
  courseid varchar(255),
  roomid varchar(255),
  clsid varchar(255)
);
create table if not exists tgaminghistory (
  hisid varchar(255),
  hisno bigint,
  hisseqno bigint,
  hisflag varchar(255),
  testunits int,
  scored decimal(12,2),
  site varchar(255),
  gameid varchar(255),
  userid varchar(255),
  ownerid varchar(255),
  assignerid varchar(255),
  gamestatus varchar(255),
  gametype varchar(255),
  gamelevel int,
  units int,
  starttime datetime,
  endtime datetime,
  classid varchar(255),
  subjectid varchar(255),
  courseid varchar(255),
  roomid varchar(255),
  clsid varchar(255)
);
create table if not exists tgame (
  gameid varchar(255),
  gametitle varchar(255)
);
create table if not exists tcoursestaff (
  site varchar(255),
  courseid varchar(255),
  periodid varchar(255),
  userid varchar(255),
  ownered varchar(255)
);
create table if not exists tmailset (
  site varchar(255),
  touserid varchar(255),
  readdate date,
  readtime time
);
create table if not exists tassignset (
  site varchar(255),
  assigner varchar(255),
  userid varchar(255),
  approvedate date,
  approvetime time,
  replydate date,
  replytime time
);

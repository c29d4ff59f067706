-- The app's own tables that its SQL reads (route fi).
create table t_fgptas_skill (fid bigint primary key, fnumber varchar(100), fname varchar(255), fskilltype varchar(50), fenable char(1), finteractionmode varchar(50));
create table t_fgptas_skillcard (fentryid bigint primary key, fid bigint, fseq int, fcardname varchar(255), fdatatabletype varchar(50));
create table t_fgptas_skillcardoption (fdetailid bigint primary key, fentryid bigint, fseq int, foptionname varchar(255), foptioncode varchar(100), foptionjson varchar(2000), foptionmodifytime timestamp);
create table t_fgptas_skillaccesslog (fid bigint primary key, fuserid bigint, fskillnumber varchar(50), fskillname varchar(255), fresult char(1), faccesstime timestamp);

-- Part of the plain stand-in for the Kingdee Cosmic platform: its org table.
create table t_org_org (fid bigint primary key, fnumber varchar(100), fname varchar(255), fparent bigint, fenable char(1) default '1');

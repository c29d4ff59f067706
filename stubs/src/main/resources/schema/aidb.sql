-- Part of the plain stand-in for the Kingdee Cosmic platform: the GPT platform's tables.
create table t_gai_prompt (fid bigint primary key, fnumber varchar(100), fname varchar(255), fcontent clob, fcreateorgid bigint, forgid bigint, fuseorgid bigint);
create table t_gai_process (fid bigint primary key, fnumber varchar(100), fname varchar(255), fdesc varchar(2000), fenable char(1), fstatus char(1));
create table t_gai_process_app (fid bigint, fbasedataid varchar(100));

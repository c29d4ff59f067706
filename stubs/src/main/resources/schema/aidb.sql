-- Part of the plain stand-in for the Kingdee Cosmic platform: the GPT platform's tables.
create table t_gai_prompt (fid bigint primary key, fnumber varchar(100), fname varchar(255), fcontent clob, fcreateorgid bigint, forgid bigint, fuseorgid bigint);

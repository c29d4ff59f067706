-- Part of the plain stand-in for the Kingdee Cosmic platform: the names of form metadata.
create table t_meta_formdesign_l (fid varchar(100), fnumber varchar(100), fname varchar(255), flocaleid varchar(20));

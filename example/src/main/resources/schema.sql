create table note (
	id bigint primary key,
	title varchar(64),
	create_user bigint,
	create_dept bigint
);

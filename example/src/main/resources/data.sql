-- departments nest by prefix: 10 > 1001, 1002; 20 > 2001; 30
insert into note (id, title, create_user, create_dept) values
(1, 'plan', 1, 10),
(2, 'budget', 1, 1001),
(3, 'review', 2, 1001),
(4, 'hiring', 2, 1002),
(5, 'roadmap', 3, 20),
(6, 'release', 4, 2001),
(7, 'audit', 4, 20),
(8, 'archive', 4, 30);

-- Stand-in for the college server's database: the schema and sample rows that stubs/src's
-- CollegeServer loads into a fresh database each time it starts. The sample day is Thursday
-- 2026-03-05; teacher1 / pass1 and teacher2 / pass2 log in.

CREATE OR REPLACE TABLE users (id INT PRIMARY KEY, user_name VARCHAR(50), password VARCHAR(50), first_name VARCHAR(50));
CREATE OR REPLACE TABLE app_version (version_no VARCHAR(20));
CREATE OR REPLACE TABLE academic_year (year INT, start_date DATE, end_date DATE);
CREATE OR REPLACE TABLE classes (id INT PRIMARY KEY, name VARCHAR(50));
CREATE OR REPLACE TABLE class_schemewise (id INT PRIMARY KEY, class_id INT, academic_year INT);
CREATE OR REPLACE TABLE subject_code_group (id INT PRIMARY KEY, name VARCHAR(50));
CREATE OR REPLACE TABLE subject (id INT PRIMARY KEY, name VARCHAR(50), code VARCHAR(20), is_optional_subject INT,
  is_second_language INT, subject_code_group_id INT);
CREATE OR REPLACE TABLE period (id INT PRIMARY KEY, class_schemewise_id INT, name VARCHAR(20), start_time TIME,
  end_time TIME, total_hours VARCHAR(10), is_active INT);
CREATE OR REPLACE TABLE attendance_type (id INT PRIMARY KEY, name VARCHAR(50));
CREATE OR REPLACE TABLE activity (id INT PRIMARY KEY, name VARCHAR(50));
CREATE OR REPLACE TABLE batch (id INT PRIMARY KEY, name VARCHAR(50));
CREATE OR REPLACE TABLE timetable (id INT PRIMARY KEY, users_id INT, period_id INT, subject_id INT, day VARCHAR(10),
  attendance_type_id INT, activity_id INT, batch_id INT);
CREATE OR REPLACE TABLE personal_data (id INT PRIMARY KEY, first_name VARCHAR(50));
CREATE OR REPLACE TABLE adm_appln (id INT PRIMARY KEY, personal_data_id INT, is_cancelled INT);
CREATE OR REPLACE TABLE student (id INT PRIMARY KEY, register_no VARCHAR(20), class_schemewise_id INT, adm_appln_id INT,
  is_hide INT, batch_id INT);
CREATE OR REPLACE TABLE student_subject (student_id INT, subject_id INT);
CREATE OR REPLACE TABLE student_leave (id INT PRIMARY KEY, class_schemewise_id INT, start_date DATE, end_date DATE,
  start_period INT, end_period INT, leave_type_id INT, leave_canceled INT);
CREATE OR REPLACE TABLE student_leave_details (student_leave_id INT, student_id INT);
CREATE OR REPLACE TABLE stu_cocurr_leave (id INT PRIMARY KEY, class_schemewise_id INT, start_date DATE, end_date DATE,
  start_period INT, end_period INT, cocurricular_leavetype_id INT, is_cocurr_leave_cancelled INT);
CREATE OR REPLACE TABLE stu_cocurr_leave_details (stu_cocurr_leave_id INT, student_id INT);

CREATE OR REPLACE TABLE attendance (id INT AUTO_INCREMENT PRIMARY KEY, subject_id INT, attendance_date DATE,
  hours_held DECIMAL(6,2), date_time VARCHAR(50), attendance_type_id INT, activity_id INT, is_time_table INT,
  version VARCHAR(100), created_by INT, is_canceled INT DEFAULT 0);
CREATE OR REPLACE TABLE attendance_class (id INT AUTO_INCREMENT PRIMARY KEY, attendance_id INT, class_schemewise_id INT);
CREATE OR REPLACE TABLE attendance_period (id INT AUTO_INCREMENT PRIMARY KEY, attendance_id INT, period_id INT);
CREATE OR REPLACE TABLE attendance_batch (id INT AUTO_INCREMENT PRIMARY KEY, attendance_id INT, batch_id INT);
CREATE OR REPLACE TABLE attendance_instructor (id INT AUTO_INCREMENT PRIMARY KEY, attendance_id INT, users_id INT);
CREATE OR REPLACE TABLE attendance_student (id INT AUTO_INCREMENT PRIMARY KEY, attendance_id INT, student_id INT,
  is_present INT, is_on_leave INT, is_cocurricular_leave INT);

CREATE OR REPLACE TABLE cert_course (id INT PRIMARY KEY, subject_id INT, users_id INT, start_time TIME, end_time TIME,
  total_hours VARCHAR(10));
CREATE OR REPLACE TABLE cert_course_student (cert_course_id INT, student_id INT);
CREATE OR REPLACE TABLE certificate_attendance (id INT AUTO_INCREMENT PRIMARY KEY, subject_id INT, attendance_date DATE,
  hours_held VARCHAR(10), date_time VARCHAR(50), attendance_type_id INT, start_time TIME, end_time TIME,
  version VARCHAR(100), created_by INT, is_canceled INT DEFAULT 0);
CREATE OR REPLACE TABLE certificate_attendance_instructor (id INT AUTO_INCREMENT PRIMARY KEY, cert_attendance_id INT,
  users_id INT);
CREATE OR REPLACE TABLE certificate_attendance_student (id INT AUTO_INCREMENT PRIMARY KEY, cert_attendance_id INT,
  student_id INT, is_present INT);

CREATE OR REPLACE TABLE intr_schedule (id INT PRIMARY KEY, subject_id INT, users_id INT, batch_name VARCHAR(50),
  start_time TIME, end_time TIME);
CREATE OR REPLACE TABLE intr_schedule_student (schedule_id INT, student_id INT);
CREATE OR REPLACE TABLE intr_attendance (id INT AUTO_INCREMENT PRIMARY KEY, schedule_id INT, subject_id INT,
  attendance_date DATE, hours_held VARCHAR(10), date_time VARCHAR(50), attendance_type_id INT, start_time TIME,
  end_time TIME, version VARCHAR(100), created_by INT, is_canceled INT DEFAULT 0);
CREATE OR REPLACE TABLE intr_attendance_instructor (id INT AUTO_INCREMENT PRIMARY KEY, intr_attendance_id INT,
  users_id INT);
CREATE OR REPLACE TABLE intr_attendance_student (id INT AUTO_INCREMENT PRIMARY KEY, intr_attendance_id INT,
  student_id INT, is_present INT);

CREATE OR REPLACE TABLE work_activity (id INT PRIMARY KEY, name VARCHAR(50));
CREATE OR REPLACE TABLE emp_work_diary (id INT AUTO_INCREMENT PRIMARY KEY, users_id INT, diary_date DATE,
  academic_year INT);
CREATE OR REPLACE TABLE emp_work_diary_details (id INT AUTO_INCREMENT PRIMARY KEY, emp_work_diary_id INT,
  start_time TIME, end_time TIME, work_activity_id INT, total_hours TIME, date_time VARCHAR(50), remarks VARCHAR(200));

INSERT INTO users VALUES (1, 'teacher1', 'pass1', 'Anita'), (2, 'teacher2', 'pass2', 'Ravi');
INSERT INTO app_version VALUES ('1.0');
INSERT INTO academic_year VALUES (2025, '2025-06-01', '2026-05-31');
INSERT INTO classes VALUES (1, 'BCA A'), (2, 'BCA B');
INSERT INTO class_schemewise VALUES (1, 1, 2025), (2, 2, 2025);
INSERT INTO subject_code_group VALUES (1, 'Science Group');
INSERT INTO subject VALUES (1, 'Data Structures', 'CS201', 0, 0, NULL), (2, 'French', 'FR101', 1, 0, NULL),
  (3, 'Physics Lab', 'PH110', 0, 0, 1), (4, 'Ethics', 'ID301', 0, 0, NULL), (5, 'Photography', 'OE101', 0, 0, NULL);
INSERT INTO period VALUES (1, 1, 'P1', '09:00', '10:00', '1.00', 1), (2, 1, 'P2', '10:00', '11:00', '1.00', 1),
  (3, 1, 'P3', '11:00', '12:00', '1.00', 1), (4, 2, 'P1', '09:00', '10:00', '1.00', 1),
  (5, 2, 'P2', '10:00', '11:00', '1.00', 1), (6, 2, 'P3', '11:00', '12:00', '1.00', 1);
INSERT INTO attendance_type VALUES (1, 'Theory'), (2, 'Practical'), (3, 'Tutorial');
INSERT INTO timetable VALUES (1, 1, 1, 1, 'Thursday', 1, NULL, NULL), (2, 2, 2, 1, 'Thursday', 1, NULL, NULL),
  (3, 1, 5, 3, 'Thursday', 2, NULL, NULL), (4, 1, 6, 2, 'Thursday', 1, NULL, NULL);
INSERT INTO personal_data VALUES (1, 'Asha'), (2, 'Bala'), (3, 'Chitra'), (4, 'Deepa'), (5, 'Esha'), (6, 'Farid');
INSERT INTO adm_appln VALUES (1, 1, 0), (2, 2, 0), (3, 3, 0), (4, 4, 0), (5, 5, 0), (6, 6, 0);
INSERT INTO student VALUES (1, 'A101', 1, 1, 0, NULL), (2, 'A102', 1, 2, 0, NULL), (3, 'A103', 1, 3, NULL, NULL),
  (4, 'B201', 2, 4, 0, NULL), (5, 'B202', 2, 5, 0, NULL), (6, 'B203', 2, 6, 0, NULL);
INSERT INTO student_subject VALUES (4, 2), (5, 2);
INSERT INTO student_leave VALUES (1, 1, '2026-03-05', '2026-03-05', 1, 3, 1, 0);
INSERT INTO student_leave_details VALUES (1, 2);
INSERT INTO stu_cocurr_leave VALUES (1, 1, '2026-03-05', '2026-03-05', 1, 1, 1, 0);
INSERT INTO stu_cocurr_leave_details VALUES (1, 3);
INSERT INTO cert_course VALUES (1, 5, 1, '15:30', '16:30', '1.00');
INSERT INTO cert_course_student VALUES (1, 2), (1, 3), (1, 6);
INSERT INTO intr_schedule VALUES (1, 4, 1, 'Batch 1', '14:00', '15:30');
INSERT INTO intr_schedule_student VALUES (1, 1), (1, 4), (1, 5);
INSERT INTO work_activity VALUES (1, 'Teaching');

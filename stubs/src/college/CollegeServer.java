/*
 * Answers HTTP requests on a local port by merging the query string and the form body into a map
 * of value lists, taking the action from the first name in the query, and turning each action into
 * SQL on one JDBC connection whose schema script is run at startup. Queries reply with their rows
 * as a JSON array of objects with string values, or the text null when no row matches. Inserts
 * reply with the generated id, and updates reply with the changed row count. Multi-row inserts
 * split comma- or double-underscore-separated lists so that each item becomes its own row under
 * the new id. A fixed clock, when one is set, drives both the date-time reply and the academic
 * year lookup, and a failed action comes back as status 500 with the exception text.
 */
package college;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the college server (LoginServlet) that the attendance app talks to, which can't be
 * had here. It answers every action of the app (../../../shared/SERVER.md, plus classPeriods and
 * interdescStudents) from a MariaDB database, loading stubs/schema.sql into it when it starts.
 * Actions that carry the app's own SQL run it with the values sent apart as "param" fields, in
 * order, for its ?; its own SQL takes values as parameters too.
 *
 * Settings (system properties): college.port (8080), college.db
 * (jdbc:mariadb://127.0.0.1:3306/college), college.user (college), college.password (college),
 * college.clock (the date and time of getDateTime and currentYear, such as 2026-03-05T09:30:00;
 * the machine's clock when unset), college.schema (stubs/schema.sql).
 */
public class CollegeServer {

    static final String PERIOD = "concat(pe.id,'__',pe.name,'{',time_format(pe.start_time,'%H:%i'),'-',"
            + "time_format(pe.end_time,'%H:%i'),'}')";
    static final String TIMETABLE = " from timetable t join period pe on pe.id=t.period_id"
            + " join class_schemewise cs on cs.id=pe.class_schemewise_id join classes c on c.id=cs.class_id"
            + " join subject s on s.id=t.subject_id left join subject_code_group g on g.id=s.subject_code_group_id"
            + " left join activity a on a.id=t.activity_id left join batch b on b.id=t.batch_id";
    static final String STUDENT_DATA = " join adm_appln ad on ad.id=s.adm_appln_id"
            + " join personal_data pd on pd.id=ad.personal_data_id";
    static final String STUDENT = " join student s on s.id=x.student_id" + STUDENT_DATA;
    static final String BY_TEACHER = " exists (select 1 from attendance_instructor ai where ai.attendance_id=a.id"
            + " and ai.users_id=?)";

    public final Connection db;
    final HttpServer http;
    final LocalDateTime clock;

    public CollegeServer(int port, String dbUrl, String user, String password, String clock, String schema)
            throws Exception {
        db = DriverManager.getConnection(dbUrl, user, password);
        try (Statement statement = db.createStatement()) {
            for (String sql : new String(Files.readAllBytes(Paths.get(schema)), StandardCharsets.UTF_8).split(";\\s*\n")) {
                if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty())
                    statement.execute(sql);
            }
        }
        this.clock = clock == null || clock.isEmpty() ? null : LocalDateTime.parse(clock);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on port with the other settings taken from the system properties. */
    public static CollegeServer start(int port) throws Exception {
        return new CollegeServer(port, setting("college.db", "jdbc:mariadb://127.0.0.1:3306/college"),
                setting("college.user", "college"), setting("college.password", "college"),
                setting("college.clock", ""), setting("college.schema", "stubs/schema.sql"));
    }

    static String setting(String name, String otherwise) {
        return System.getProperty(name, otherwise);
    }

    public static void main(String[] args) throws Exception {
        CollegeServer server = start(Integer.parseInt(setting("college.port", "8080")));
        System.out.println("Stand-in college server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/LoginServlet";
    }

    public void stop() throws Exception {
        http.stop(0);
        db.close();
    }

    LocalDateTime now() {
        return clock != null ? clock : LocalDateTime.now();
    }

    void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, List<String>> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        parse(query, p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String action = query == null ? "" : query.split("[=&]")[0];
        int status = 200;
        String reply;
        try {
            reply = answer(action, p);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "error: " + e;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parse(String text, Map<String, List<String>> p) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : null;
            p.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>()).add(value);
        }
    }

    /** The last value of a parameter, null when it is missing, empty or the text "null". */
    /** Every value of a field, in the order sent. */
    static Object[] all(Map<String, List<String>> p, String name) {
        return p.getOrDefault(name, Collections.emptyList()).toArray();
    }

    static String one(Map<String, List<String>> p, String name) {
        List<String> values = p.getOrDefault(name, Collections.emptyList());
        String value = values.isEmpty() ? null : values.get(values.size() - 1);
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    static List<String> list(String commaList) {
        return commaList == null ? Collections.emptyList() : Arrays.asList(commaList.split(","));
    }

    static String marks(List<?> values) {
        return String.join(",", Collections.nCopies(Math.max(values.size(), 1), "?"));
    }

    String answer(String action, Map<String, List<String>> p) throws Exception {
        String userId = one(p, "userId"), subId = one(p, "subId"), attDate = one(p, "attDate");
        List<Object> args = new ArrayList<>();
        switch (action) {
            case "teacherlogin":
                String password = new String(Base64.getDecoder().decode(one(p, "pwd")), StandardCharsets.UTF_8);
                return rows("select u.id userId, (select min(id) from intr_schedule where users_id=u.id) scheduleId,"
                        + " (select min(id) from cert_course where users_id=u.id) cert_course_id,"
                        + " (select max(version_no) from app_version) version_no"
                        + " from users u where u.user_name=? and u.password=?", one(p, "userName"), password);
            case "getDateTime":
                LocalDateTime now = now();
                return "{\"year\":" + now.getYear() + ",\"month\":" + now.getMonthValue() + ",\"date\":"
                        + now.getDayOfMonth() + ",\"hour\":" + now.getHour() + ",\"min\":" + now.getMinute()
                        + ",\"sec\":" + now.getSecond() + ",\"day\":\""
                        + now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "\"}";
            case "currentYear":
                return rows("select year from academic_year where ? between start_date and end_date",
                        now().toLocalDate().toString());
            case "teacherclasses":
                return rows("select distinct concat(cs.id,'__',c.name) class, concat(s.id,'__',s.name) subject,"
                        + " s.is_optional_subject, s.is_second_language" + TIMETABLE
                        + " where t.users_id=? and cs.academic_year=? order by class, subject", userId, one(p, "year"));
            case "fromTimeTable":
                return rows("select concat(s.id,'__',s.name) subject, s.subject_code_group_id, g.name subject_group_name,"
                        + " s.is_optional_subject, t.attendance_type_id, " + PERIOD + " period, pe.total_hours totalHours,"
                        + " '0' timeout, concat(a.id,'__',a.name) activity, concat(b.id,'__',b.name) batch,"
                        + " concat(cs.id,'__',c.name) class" + TIMETABLE
                        + " where t.day=? and t.users_id=? and ? between pe.start_time and pe.end_time",
                        one(p, "day"), userId, one(p, "time"));
            case "adPeriod":
            case "adteacher":
                List<String> classIds = list(one(p, "classId"));
                args.addAll(Arrays.asList(one(p, "day"), subId));
                args.addAll(classIds);
                if (action.equals("adPeriod")) {
                    args.add(one(p, "time"));
                    return rows("select " + PERIOD + " period, pe.total_hours totalHours" + TIMETABLE
                            + " where t.day=? and t.subject_id=? and cs.id in (" + marks(classIds) + ")"
                            + " and not (? between pe.start_time and pe.end_time) order by pe.start_time", args.toArray());
                }
                args.add(userId);
                return rows("select distinct concat(u.id,'__',u.first_name) user" + TIMETABLE
                        + " join users u on u.id=t.users_id where t.day=? and t.subject_id=? and cs.id in ("
                        + marks(classIds) + ") and t.users_id<>?", args.toArray());
            case "attendancetype":
            case "attendancetype1":
            case "attendancetype2":
                return rows("select name from attendance_type order by id limit 1 offset "
                        + ("attendancetype".equals(action) ? 0 : action.charAt(action.length() - 1) - '0'));
            case "attendanceTypes":
                return rows("select id, name from attendance_type order by id");
            case "studentsFromTT":
                classIds = list(one(p, "classId"));
                List<String> batchIds = list(one(p, "batchId"));
                args.add(subId);
                args.addAll(classIds);
                args.addAll(batchIds);
                return rows("select s.id, s.register_no, pd.first_name, s.class_schemewise_id from student s"
                        + STUDENT_DATA + " join subject sub on sub.id=? where s.class_schemewise_id in ("
                        + marks(classIds) + ") and ad.is_cancelled=0 and (s.is_hide=0 or s.is_hide is null)"
                        + " and (sub.is_optional_subject=0 or exists (select 1 from student_subject ss"
                        + " where ss.student_id=s.id and ss.subject_id=sub.id))"
                        + (batchIds.isEmpty() ? "" : " and s.batch_id in (" + marks(batchIds) + ")")
                        + " order by s.register_no", args.toArray());
            case "getDuplicate":
                classIds = list(one(p, "classId"));
                List<String> periodIds = list(one(p, "periodId"));
                args.add(attDate);
                args.addAll(classIds);
                args.addAll(periodIds);
                boolean optional = "1".equals(one(p, "isOpt"));
                if (optional)
                    args.add(subId);
                return rows("select distinct a.id from attendance a join attendance_class ac on ac.attendance_id=a.id"
                        + " join attendance_period ap on ap.attendance_id=a.id where a.is_canceled=0 and a.attendance_date=?"
                        + " and ac.class_schemewise_id in (" + marks(classIds) + ") and ap.period_id in ("
                        + marks(periodIds) + ")" + (optional ? " and a.subject_id=?" : ""), args.toArray());
            case "updateQueryLeave":
                return rows(one(p, "query"), all(p, "param"));
            case "checkAttendance":
                return rows(one(p, "Query"), all(p, "param"));
            case "updateQuery":
                try (PreparedStatement statement = prepare(one(p, "query"), all(p, "param"))) {
                    return String.valueOf(statement.executeUpdate());
                }
            case "newGetAttId":
                long id = insert("insert into attendance (subject_id, attendance_date, hours_held, date_time,"
                        + " attendance_type_id, activity_id, is_time_table, version, created_by) values (?,?,?,?,?,?,?,?,?)",
                        subId, attDate, one(p, "hoursheld"), one(p, "dateandtime"), one(p, "attTypeId"),
                        one(p, "activityId"), one(p, "isTT"), one(p, "version"), userId);
                each("insert into attendance_class (attendance_id, class_schemewise_id) values (?,?)", id,
                        one(p, "classArray"), ",", 1);
                each("insert into attendance_period (attendance_id, period_id) values (?,?)", id,
                        one(p, "periodArray"), ",", 1);
                each("insert into attendance_instructor (attendance_id, users_id) values (?,?)", id,
                        one(p, "teacherArray"), ",", 1);
                for (String batchId : p.getOrDefault("batchId", Collections.emptyList())) {
                    each("insert into attendance_batch (attendance_id, batch_id) values (?,?)", id,
                            batchId == null || batchId.equals("null") ? null : batchId, ",", 1);
                }
                each("insert into attendance_student (attendance_id, student_id, is_present, is_on_leave,"
                        + " is_cocurricular_leave) values (?,?,?,?,?)", id, one(p, "studentArray"), "__", 4);
                return String.valueOf(id);
            case "getTotalHours":
                return rows("select c.name, cast(coalesce(sum(a.hours_held),0) as char) hours from class_schemewise cs"
                        + " join classes c on c.id=cs.class_id left join attendance_class ac on ac.class_schemewise_id=cs.id"
                        + " left join attendance a on a.id=ac.attendance_id and a.subject_id=? and a.is_canceled=0"
                        + " where cs.id=? group by c.name", subId, one(p, "hourseClass"));
            case "getYearForWorkDiary":
                return value("select year from academic_year where ? between start_date and end_date", attDate);
            case "getWorkActivityId":
                return value("select id from work_activity where name=?", "Teaching");
            case "getEmployeeWorkDiary":
                String diary = value("select id from emp_work_diary where users_id=? and diary_date=? and academic_year=?",
                        userId, attDate, one(p, "academicYear"));
                return diary == null ? "\n" : diary;
            case "saveEmpWorkDiary":
                long diaryId = insert("insert into emp_work_diary (users_id, diary_date, academic_year) values (?,?,?)",
                        userId, attDate, one(p, "academicYear"));
                diaryEntry(diaryId, p);
                return String.valueOf(diaryId);
            case "saveEmpWorkDiaryDetails":
                return String.valueOf(diaryEntry(Long.parseLong(one(p, "empWorkId").trim()), p));
            case "openElectiveSubjects":
                return rows("select s.id, s.name, cc.id cert_course_id, cc.total_hours, cc.start_time, cc.end_time"
                        + " from cert_course cc join subject s on s.id=cc.subject_id where cc.users_id=?", userId);
            case "openElectiveStudents":
                return rows("select s.register_no, pd.first_name, s.id student_id from cert_course_student x" + STUDENT
                        + " where x.cert_course_id=? order by s.register_no", one(p, "certCourseId"));
            case "getDuplicateForOpenElectiveAttendance":
                return rows("select id from certificate_attendance where is_canceled=0 and subject_id=?"
                        + " and attendance_date=? and attendance_type_id=?", subId, attDate, one(p, "attTypeId"));
            case "updateOpenElectiveAttendance":
                return String.valueOf(courseAttendance("certificate_attendance", "cert_attendance_id", p));
            case "interdescSubjects":
                return rows("select i.id, s.id subjectId, s.name, s.code, i.batch_name, i.start_time, i.end_time"
                        + " from intr_schedule i join subject s on s.id=i.subject_id where i.users_id=?", userId);
            case "interdescStudents":
                return rows("select s.id, s.register_no, pd.first_name from intr_schedule_student x" + STUDENT
                        + " where x.schedule_id=? order by s.register_no", one(p, "scheduleId"));
            case "getDuplicateForIntrDescAttendance":
                return rows("select id from intr_attendance where is_canceled=0 and attendance_date=? and subject_id=?"
                        + " and schedule_id=?", attDate, subId, one(p, "scheduleId"));
            case "updateIntrDescAttendance":
                id = courseAttendance("intr_attendance", "intr_attendance_id", p);
                insert("update intr_attendance set schedule_id=? where id=?", one(p, "scheduleId"), id);
                return String.valueOf(id);
            case "viewAttendanceStudentFirst":
                return rows("select c.name class_name, s.code, s.id subject_id, cast(sum(a.hours_held) as char) hours_held"
                        + " from attendance a join attendance_class ac on ac.attendance_id=a.id"
                        + " join class_schemewise cs on cs.id=ac.class_schemewise_id join classes c on c.id=cs.class_id"
                        + " join subject s on s.id=a.subject_id where a.is_canceled=0 and" + BY_TEACHER
                        + " group by c.name, s.code, s.id order by c.name, s.code", userId);
            case "viewAttendanceStudent":
                return rows("select a.id, (select group_concat(distinct c.name order by c.name) from attendance_class ac"
                        + " join class_schemewise cs on cs.id=ac.class_schemewise_id join classes c on c.id=cs.class_id"
                        + " where ac.attendance_id=a.id) class_name, a.attendance_date, cast(a.hours_held as char) hours_held,"
                        + " (select group_concat(distinct pe.name order by pe.name) from attendance_period ap"
                        + " join period pe on pe.id=ap.period_id where ap.attendance_id=a.id) period_name"
                        + " from attendance a where a.is_canceled=0 and a.subject_id=? and" + BY_TEACHER
                        + " order by a.attendance_date, a.id", one(p, "subjectId"), userId);
            case "viewAbsenteesList":
                return rows("select s.register_no, pd.first_name from attendance_student x" + STUDENT
                        + " where x.attendance_id=? and x.is_present=0 order by s.register_no", one(p, "attendanceId"));
            case "classPeriods":
                return rows("select " + PERIOD + " period, pe.total_hours totalHours from period pe"
                        + " where pe.class_schemewise_id=? and pe.is_active=1 order by pe.start_time", one(p, "classId"));
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** Stores an open elective or interdisciplinary attendance (table) with its instructor and student rows. */
    long courseAttendance(String table, String key, Map<String, List<String>> p) throws Exception {
        long id = insert("insert into " + table + " (subject_id, attendance_date, hours_held, date_time,"
                + " attendance_type_id, start_time, end_time, version, created_by) values (?,?,?,?,?,?,?,?,?)",
                one(p, "subId"), one(p, "attDate"), one(p, "hoursheld"), one(p, "dateandtime"), one(p, "attTypeId"),
                one(p, "startTime"), one(p, "endTime"), one(p, "version"), one(p, "userId"));
        each("insert into " + table + "_instructor (" + key + ", users_id) values (?,?)", id, one(p, "userId"), ",", 1);
        each("insert into " + table + "_student (" + key + ", student_id, is_present) values (?,?,?)", id,
                one(p, "studentArray"), "__", 2);
        return id;
    }

    /** Adds one entry to work diary diaryId from a saveEmpWorkDiary(Details) request. */
    long diaryEntry(long diaryId, Map<String, List<String>> p) throws Exception {
        return insert("insert into emp_work_diary_details (emp_work_diary_id, start_time, end_time, work_activity_id,"
                + " total_hours, date_time, remarks) values (?,?,?,?,?,?,?)", diaryId, one(p, "startTime"),
                one(p, "endTime"), one(p, "workDiaryActivityId").trim(), one(p, "totalHours"), one(p, "dateandtime"),
                one(p, "remarks"));
    }

    /** Inserts a row (id, first fields values of the item) for each item of the list. */
    void each(String sql, long id, String list, String separator, int fields) throws Exception {
        if (list == null)
            return;
        for (String item : list.split(separator)) {
            Object[] args = new Object[fields + 1];
            args[0] = id;
            System.arraycopy(item.split(","), 0, args, 1, fields);
            insert(sql, args);
        }
    }

    PreparedStatement prepare(String sql, Object... args) throws Exception {
        PreparedStatement statement = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < args.length; i++)
            statement.setObject(i + 1, args[i]);
        return statement;
    }

    long insert(String sql, Object... args) throws Exception {
        try (PreparedStatement statement = prepare(sql, args)) {
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            return keys.next() ? keys.getLong(1) : 0;
        }
    }

    /** The first value of the first row as plain text, or null when there is no row. */
    String value(String sql, Object... args) throws Exception {
        try (PreparedStatement statement = prepare(sql, args); ResultSet rs = statement.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The rows as a JSON array of objects with string values (SQL NULL as "null"), or null when none. */
    String rows(String sql, Object... args) throws Exception {
        try (PreparedStatement statement = prepare(sql, args); ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            StringBuilder json = new StringBuilder();
            while (rs.next()) {
                json.append(json.length() == 0 ? "[{" : ",{");
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    json.append(i > 1 ? "," : "").append(quote(meta.getColumnLabel(i))).append(':')
                            .append(quote(String.valueOf(rs.getString(i))));
                }
                json.append('}');
            }
            return json.length() == 0 ? "null" : json.append(']').toString();
        }
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\')
                out.append('\\').append(ch);
            else if (ch < ' ')
                out.append(String.format("\\u%04x", (int) ch));
            else
                out.append(ch);
        }
        return out.append('"').toString();
    }
}

// A stand-in for the app's backend endpoints of the course area: my lessons (list by state, the week), booking an order's lessons, cancelling, confirming the fee or a time change, appealing, a tutor's week and teaching places.
package stub.server;

import static stub.server.StubServer.find;
import static stub.server.StubServer.list;
import static stub.server.StubServer.map;
import static stub.server.StubServer.number;
import static stub.server.StubServer.page;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CourseApi {
    /** Lesson states: 0 before class, 1 in class, 2 finished, 3 fee paid, 4 appealed, 5 cancelled, 6 time changed by the teacher, 7 refunded, 8 paid after an appeal. */
    private static final int BEFORE = 0, FINISHED = 2, PAID = 3, APPEALED = 4, CANCELLED = 5, CHANGED = 6;
    /** A tutor's week as /teachTime.action gives it: 1 busy (another student's lesson), 2 my lesson, 3 free, 4 every room of the place taken. */
    private static final int BUSY = 1, MINE = 2, FREE = 3, ROOM_FULL = 4;
    /** Orders that can be booked from: 1 paid, 5 in progress. */
    private static final int IN_PROGRESS = 5;
    private static final Set<Integer> BOOKABLE = new HashSet<Integer>(Arrays.asList(1, IN_PROGRESS));
    private static final String MINUTE = "yyyy-MM-dd HH:mm";
    private static final long HALF_HOUR = 30 * 60 * 1000L;

    public static void register(final StubServer server) throws Exception {
        server.seed("course.json");

        // my lessons: the states in status ("[0,1,2]", all when left out), by start time, start/rows paging
        server.on("/student/courseInfo.action?action=index", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Set<Integer> states = states(request.get("status"));
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> lesson : lessons(server)) {
                    if (uid.equals(lesson.get("studentId")) && (states == null || states.contains(state(lesson)))) {
                        found.add(lesson);
                    }
                }
                Collections.sort(found, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        int byTime = String.valueOf(a.get("startTime")).compareTo(String.valueOf(b.get("startTime")));
                        return byTime != 0 ? byTime : Integer.parseInt((String) a.get("courseId")) - Integer.parseInt((String) b.get("courseId"));
                    }
                });
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> course : page(found, request)) {
                    rows.add(row(course));
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("totalCount", String.valueOf(found.size()));
                datas.put("course", rows);
                return datas;
            }
        });

        // my week from the Monday in time ("yyyy-MM-dd"): each day (week 1-7) with its lessons
        server.on("/student/courseInfo.action?action=week", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Date monday = date(request.get("time"), "yyyy-MM-dd");
                List<Object> days = new ArrayList<Object>();
                for (int week = 1; week <= 7; week++) {
                    String day = format(addDays(monday, week - 1), "yyyy-MM-dd");
                    List<Object> timeList = new ArrayList<Object>();
                    for (Map<String, Object> lesson : byStart(lessons(server))) {
                        if (uid.equals(lesson.get("studentId")) && String.valueOf(lesson.get("startTime")).startsWith(day)) {
                            Map<String, Object> time = new LinkedHashMap<String, Object>();
                            time.put("status", String.valueOf(state(lesson)));
                            time.put("startTime", lesson.get("startTime"));
                            time.put("endTime", lesson.get("endTime"));
                            timeList.add(time);
                        }
                    }
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("week", week);
                    item.put("timeList", timeList);
                    days.add(item);
                }
                return days;
            }
        });

        // book lessons from an order: startTime-endTime ("yyyyMMddHHmm") once a week for dayLong weeks,
        // at the place schoolId, each in a free room; the hours are taken from the order's surplusTime
        server.on("/student/course.action?action=all", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Map<String, Object> order = order(server, uid, request.get("oid"));
                if (order == null) {
                    throw new StubServer.Refusal("400", "没有找到该订单");
                }
                if (!BOOKABLE.contains((int) decimal(order.get("orderState")))) {
                    throw new StubServer.Refusal("400", "该订单不能约课");
                }
                String tutorId = (String) order.get("tutorId");
                String schoolId = request.get("schoolId");
                Map<String, Object> school = school(server, schoolId);
                if (school == null || !list(map(map(server.data.get("teacherDetails")).get(tutorId)).get("schoolIds")).contains(schoolId)) {
                    throw new StubServer.Refusal("400", "老师不在该学点上课");
                }
                Date start = date(request.get("startTime"), "yyyyMMddHHmm");
                Date end = date(request.get("endTime"), "yyyyMMddHHmm");
                int weeks = number(request.get("dayLong"), 1);
                if (!end.after(start) || weeks < 1) {
                    throw new StubServer.Refusal("400", "上课时间不正确");
                }
                double hours = (end.getTime() - start.getTime()) / 3600000.0;
                double surplus = hours(order.get("surplusTime"));
                if (hours * weeks > surplus) {
                    throw new StubServer.Refusal("400", "订单剩余课时不足");
                }
                List<Map<String, Object>> booked = new ArrayList<Map<String, Object>>();
                for (int k = 0; k < weeks; k++) {
                    Date s = addDays(start, 7 * k);
                    Date e = addDays(end, 7 * k);
                    if (s.before(new Date())) {
                        throw new StubServer.Refusal("400", "不能预约已经过去的时间");
                    }
                    if (!isFree(server, tutorId, s, e)) {
                        throw new StubServer.Refusal("400", "老师" + format(s, "MM-dd HH:mm") + "不能上课");
                    }
                    for (Map<String, Object> lesson : lessons(server)) {
                        if (state(lesson) != CANCELLED && overlaps(lesson, s, e)) {
                            if (tutorId.equals(lesson.get("tutorId"))) {
                                throw new StubServer.Refusal("400", "老师" + format(s, "MM-dd HH:mm") + "已有课");
                            }
                            if (uid.equals(lesson.get("studentId"))) {
                                throw new StubServer.Refusal("400", "您" + format(s, "MM-dd HH:mm") + "已有课");
                            }
                        }
                    }
                    Map<String, Object> room = freeRoom(server, schoolId, s, e, booked);
                    if (room == null) {
                        throw new StubServer.Refusal("400", "学点" + format(s, "MM-dd HH:mm") + "教室已满");
                    }
                    Map<String, Object> lesson = new LinkedHashMap<String, Object>();
                    lesson.put("tutorId", tutorId);
                    lesson.put("tutorName", order.get("tutorName"));
                    lesson.put("studentId", uid);
                    lesson.put("studentName", order.get("studentName"));
                    lesson.put("courseState", (double) BEFORE);
                    lesson.put("courseName", order.get("orderName"));
                    lesson.put("coursePrice", money(hourPrice(order) * hours));
                    lesson.put("buyTime", order.get("buyTime"));
                    lesson.put("startTime", format(s, MINUTE));
                    lesson.put("endTime", format(e, MINUTE));
                    lesson.put("schoolId", schoolId);
                    lesson.put("address", school.get("schoolName") + " " + school.get("schoolAddress"));
                    lesson.put("payName", order.get("payName") == null ? "" : order.get("payName"));
                    lesson.put("orderID", order.get("orderID"));
                    lesson.put("orderNumber", order.get("orderNumber"));
                    lesson.put("orderPrice", order.get("orderPrice"));
                    lesson.put("pictureAddress", teacherPicture(server, tutorId));
                    lesson.put("roomId", room.get("roomId"));
                    lesson.put("roomName", room.get("roomName"));
                    lesson.put("timeType", "0");
                    lesson.put("feedback", "");
                    booked.add(lesson);
                }
                int id = 0;
                for (Map<String, Object> lesson : lessons(server)) {
                    id = Math.max(id, Integer.parseInt((String) lesson.get("courseId")));
                }
                String seriesNumber = String.format(Locale.US, "YK%s%04d", format(new Date(), "yyyyMMdd"), id + 1);
                for (Map<String, Object> lesson : booked) {
                    lesson.put("courseId", String.valueOf(++id));
                    lesson.put("seriesNumber", seriesNumber);
                    lessons(server).add(lesson);
                }
                order.put("surplusTime", hoursText(surplus - hours * weeks));
                // a paid order whose lessons are being booked is in progress
                order.put("orderState", IN_PROGRESS);
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("seriesNumber", seriesNumber);
                return datas;
            }
        });

        // cancel a lesson before class: its hours go back to the order
        server.on("/student/course.action?action=remove", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> lesson = lesson(server, request);
                if (state(lesson) != BEFORE) {
                    throw new StubServer.Refusal("400", "该课程不能撤销");
                }
                lesson.put("courseState", (double) CANCELLED);
                Map<String, Object> order = order(server, (String) lesson.get("studentId"), (String) lesson.get("orderID"));
                if (order != null) {
                    double hours = (date((String) lesson.get("endTime"), MINUTE).getTime() - date((String) lesson.get("startTime"), MINUTE).getTime()) / 3600000.0;
                    order.put("surplusTime", hoursText(hours(order.get("surplusTime")) + hours));
                }
                return new LinkedHashMap<String, Object>();
            }
        });

        // confirm the fee of a finished lesson
        server.on("/student/courseUpdate.action?action=pay", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> lesson = lesson(server, request);
                if (state(lesson) != FINISHED) {
                    throw new StubServer.Refusal("400", "只有已下课的课程才能确认课酬");
                }
                lesson.put("courseState", (double) PAID);
                return new LinkedHashMap<String, Object>();
            }
        });

        // accept the teacher's new time (state 6, or before class with timeType 1): the lesson takes
        // the time the teacher gave (changeStartTime/changeEndTime) and stays before class, timeType 2
        server.on("/student/courseUpdate.action?action=confirm", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> lesson = lesson(server, request);
                if (state(lesson) != CHANGED && !(state(lesson) == BEFORE && "1".equals(lesson.get("timeType")))) {
                    throw new StubServer.Refusal("400", "该课程没有需要确认的修改");
                }
                if (lesson.get("changeStartTime") != null) {
                    lesson.put("startTime", lesson.remove("changeStartTime"));
                    lesson.put("endTime", lesson.remove("changeEndTime"));
                }
                lesson.put("courseState", (double) BEFORE);
                lesson.put("timeType", "2");
                return new LinkedHashMap<String, Object>();
            }
        });

        // appeal a finished lesson, with the reason in remark
        server.on("/student/courseUpdate.action?action=complain", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> lesson = lesson(server, request);
                if (state(lesson) != FINISHED) {
                    throw new StubServer.Refusal("400", "只有已下课的课程才能申诉");
                }
                lesson.put("courseState", (double) APPEALED);
                lesson.put("remark", request.get("remark") == null ? "" : request.get("remark"));
                return new LinkedHashMap<String, Object>();
            }
        });

        // a tutor's week from the Monday in time, for booking at schoolId: free hours (the tutor's
        // teaching days and hours), lessons of other students (busy) and mine, and free hours when
        // every room of the place is taken
        server.on("/student/teachTime.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String tutorId = request.get("tutorID");
                String schoolId = request.get("schoolId");
                Date monday = date(request.get("time"), "yyyy-MM-dd");
                List<Object> week = new ArrayList<Object>();
                for (int day = 1; day <= 7; day++) {
                    Date date = addDays(monday, day - 1);
                    List<Object> free = new ArrayList<Object>();
                    List<Object> busy = new ArrayList<Object>();
                    List<Object> mine = new ArrayList<Object>();
                    List<Object> full = new ArrayList<Object>();
                    for (Date[] range : freeRanges(server, tutorId, date)) {
                        free.add(part(range[0], range[1]));
                        // half hours of the free time, outside the tutor's lessons, with no room left
                        Date fullStart = null;
                        for (Date s = range[0]; !s.after(range[1]); s = new Date(s.getTime() + HALF_HOUR)) {
                            Date e = new Date(s.getTime() + HALF_HOUR);
                            boolean isFull = !e.after(range[1]) && !tutorBusy(server, tutorId, s, e)
                                    && freeRoom(server, schoolId, s, e, new ArrayList<Map<String, Object>>()) == null;
                            if (isFull && fullStart == null) {
                                fullStart = s;
                            } else if (!isFull && fullStart != null) {
                                full.add(part(fullStart, s));
                                fullStart = null;
                            }
                        }
                    }
                    String dayText = format(date, "yyyy-MM-dd");
                    for (Map<String, Object> lesson : byStart(lessons(server))) {
                        if (tutorId != null && tutorId.equals(lesson.get("tutorId")) && state(lesson) != CANCELLED
                                && String.valueOf(lesson.get("startTime")).startsWith(dayText)) {
                            Map<String, Object> part = new LinkedHashMap<String, Object>();
                            part.put("startTime", lesson.get("startTime"));
                            part.put("endTime", lesson.get("endTime"));
                            (lesson.get("studentId").equals(request.uid) ? mine : busy).add(part);
                        }
                    }
                    addTimes(week, FREE, day, free);
                    addTimes(week, BUSY, day, busy);
                    addTimes(week, MINE, day, mine);
                    addTimes(week, ROOM_FULL, day, full);
                }
                return week;
            }
        });

        // a tutor's teaching places
        server.on("/student/school.action?action=teacher", new StubServer.Api() {
            public Object handle(StubServer.Request request) {
                List<Object> schoolIds = list(map(map(server.data.get("teacherDetails")).get(request.get("tid"))).get("schoolIds"));
                List<Object> addresses = new ArrayList<Object>();
                for (Object item : list(server.data.get("schools"))) {
                    Map<String, Object> school = map(item);
                    if (schoolIds.contains(school.get("schoolId"))) {
                        Map<String, Object> address = new LinkedHashMap<String, Object>();
                        address.put("addressId", school.get("schoolId"));
                        address.put("addressName", school.get("schoolName"));
                        address.put("address", school.get("schoolAddress"));
                        addresses.add(address);
                    }
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("address", addresses);
                return datas;
            }
        });
    }

    /** A lesson as a list row. */
    private static Map<String, Object> row(Map<String, Object> lesson) throws ParseException {
        String[] fields = {"courseId", "seriesNumber", "tutorId", "tutorName", "studentId", "studentName", "courseState",
                "courseName", "coursePrice", "buyTime", "courseTime", "address", "payName", "orderNumber", "orderPrice", "orderID",
                "pictureAddress", "roomId", "roomName", "timeType", "feedback"};
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String field : fields) {
            row.put(field, lesson.get(field));
        }
        row.put("courseState", state(lesson));
        row.put("courseTime", lesson.get("startTime") + "-" + format(date((String) lesson.get("endTime"), MINUTE), "HH:mm"));
        return row;
    }

    /** The logged-in student's lesson named by courseId. */
    private static Map<String, Object> lesson(StubServer server, StubServer.Request request) throws StubServer.Refusal {
        String uid = request.user();
        for (Map<String, Object> lesson : lessons(server)) {
            if (lesson.get("courseId").equals(request.get("courseId")) && uid.equals(lesson.get("studentId"))) {
                return lesson;
            }
        }
        throw new StubServer.Refusal("400", "没有找到该课程");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> lessons(StubServer server) {
        return (List<Map<String, Object>>) server.data.get("lessons");
    }

    private static List<Map<String, Object>> byStart(List<Map<String, Object>> lessons) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(lessons);
        Collections.sort(sorted, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(a.get("startTime")).compareTo(String.valueOf(b.get("startTime")));
            }
        });
        return sorted;
    }

    /** The student's order with that id, from the orders of the order area. */
    private static Map<String, Object> order(StubServer server, String uid, String orderId) {
        for (Object item : list(server.data.get("orders"))) {
            Map<String, Object> order = map(item);
            if (String.valueOf(order.get("orderID")).equals(orderId) && uid.equals(order.get("uid"))) {
                return order;
            }
        }
        return null;
    }

    /** What one hour of the order costs: what was paid over the hours bought. */
    private static double hourPrice(Map<String, Object> order) {
        double hours = hours(order.get("classHour"));
        return hours == 0 ? 0 : decimal(order.get("actualPayment")) / hours;
    }

    private static Map<String, Object> school(StubServer server, String schoolId) {
        return find(server.data.get("schools"), "schoolId", schoolId);
    }

    private static Object teacherPicture(StubServer server, String tutorId) {
        Map<String, Object> teacher = find(server.data.get("teachers"), "tutorId", tutorId);
        return teacher == null ? "" : teacher.get("headPicture");
    }

    /** The tutor's free hours on that day: its teaching hours ("teachHours") on its teaching days ("days" of "teachers"). */
    private static List<Date[]> freeRanges(StubServer server, String tutorId, Date date) throws ParseException {
        List<Date[]> ranges = new ArrayList<Date[]>();
        for (Object item : list(server.data.get("teachers"))) {
            Map<String, Object> teacher = map(item);
            if (teacher.get("tutorId").equals(tutorId) && list(teacher.get("days")).contains(String.valueOf(weekday(date)))) {
                String day = format(date, "yyyy-MM-dd");
                for (Object hours : list(map(server.data.get("teachHours")).get(tutorId))) {
                    String[] fromTo = String.valueOf(hours).split("-");
                    ranges.add(new Date[] {date(day + " " + fromTo[0], MINUTE), date(day + " " + fromTo[1], MINUTE)});
                }
            }
        }
        return ranges;
    }

    private static boolean isFree(StubServer server, String tutorId, Date start, Date end) throws ParseException {
        for (Date[] range : freeRanges(server, tutorId, start)) {
            if (!start.before(range[0]) && !end.after(range[1])) {
                return true;
            }
        }
        return false;
    }

    private static boolean tutorBusy(StubServer server, String tutorId, Date start, Date end) throws ParseException {
        for (Map<String, Object> lesson : lessons(server)) {
            if (lesson.get("tutorId").equals(tutorId) && state(lesson) != CANCELLED && overlaps(lesson, start, end)) {
                return true;
            }
        }
        return false;
    }

    /** A room of the place ("schoolRooms") that no lesson, booked or about to be, takes at that time. */
    private static Map<String, Object> freeRoom(StubServer server, String schoolId, Date start, Date end,
            List<Map<String, Object>> booking) throws ParseException {
        Set<Object> taken = new HashSet<Object>();
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(lessons(server));
        all.addAll(booking);
        for (Map<String, Object> lesson : all) {
            if (schoolId.equals(lesson.get("schoolId")) && state(lesson) != CANCELLED && overlaps(lesson, start, end)) {
                taken.add(lesson.get("roomId"));
            }
        }
        for (Object room : list(map(server.data.get("schoolRooms")).get(schoolId))) {
            if (!taken.contains(map(room).get("roomId"))) {
                return map(room);
            }
        }
        return null;
    }

    private static boolean overlaps(Map<String, Object> lesson, Date start, Date end) throws ParseException {
        return date((String) lesson.get("startTime"), MINUTE).before(end) && date((String) lesson.get("endTime"), MINUTE).after(start);
    }

    private static void addTimes(List<Object> week, int state, int day, List<Object> parts) {
        if (parts.isEmpty()) {
            return;
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("state", state);
        item.put("week", day);
        item.put("partTimeList", parts);
        week.add(item);
    }

    private static Map<String, Object> part(Date start, Date end) {
        Map<String, Object> part = new LinkedHashMap<String, Object>();
        part.put("startTime", format(start, MINUTE));
        part.put("endTime", format(end, MINUTE));
        return part;
    }

    /** "[0,1,2]" as a set; null (every state) when left out. */
    private static Set<Integer> states(String status) {
        if (status == null || status.trim().isEmpty()) {
            return null;
        }
        Set<Integer> states = new HashSet<Integer>();
        for (String state : status.replace("[", "").replace("]", "").split(",")) {
            if (!state.trim().isEmpty()) {
                states.add(Integer.parseInt(state.trim()));
            }
        }
        return states;
    }

    private static int state(Map<String, Object> lesson) {
        return (int) decimal(lesson.get("courseState"));
    }

    /** 1 Monday ... 7 Sunday. */
    private static int weekday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static Date date(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Hours in a text such as "10课时" or "7.5课时". */
    private static double hours(Object text) {
        String value = String.valueOf(text).replace("课时", "").trim();
        return value.isEmpty() || "null".equals(value) ? 0 : Double.parseDouble(value);
    }

    private static String hoursText(double hours) {
        return (hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours)) + "课时";
    }

    private static String money(double money) {
        return money == Math.rint(money) ? String.valueOf((long) money) : String.format(Locale.US, "%.2f", money);
    }

    private static double decimal(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }
}

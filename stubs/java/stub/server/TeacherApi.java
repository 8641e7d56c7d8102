// A stand-in for the app's backend endpoints of the teacher area: a teacher's detail, collecting teachers, and the teacher application (apply, SMS code, progress).
package stub.server;

import static stub.server.StubServer.find;
import static stub.server.StubServer.isEmpty;
import static stub.server.StubServer.list;
import static stub.server.StubServer.map;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class TeacherApi {
    private static final Random RANDOM = new Random();

    public static void register(final StubServer server) throws Exception {
        server.seed("teacher.json");

        // a teacher's detail: the list row of "teachers" joined with the detail data, the ratings
        // worked out from the evaluations, and the logged-in student's collection of this teacher
        server.on("/student/teacherInfo.action?action=index", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String tid = request.get("tid");
                Map<String, Object> teacher = teacher(server, tid);
                if (teacher == null) {
                    throw new StubServer.Refusal("400", "没有找到该老师");
                }
                Map<String, Object> detail = map(map(server.data.get("teacherDetails")).get(tid));
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("tutorId", tid);
                info.put("uid", detail.get("uid"));
                info.put("tutorName", teacher.get("tutorName"));
                info.put("sex", teacher.get("sex"));
                info.put("grade", teacher.get("grade"));
                info.put("seniorityYears", teacher.get("seniorityYears"));
                info.put("studentNumber", teacher.get("studentNums"));
                info.put("totalTime", teacher.get("totalTime"));
                info.put("picHide", teacher.get("picHide"));
                List<Object> subject = new ArrayList<Object>();
                subject.add(teacher.get("subjectName"));
                info.put("subject", subject);
                info.put("pictureAddress", list(detail.get("pictures")));
                Map<String, Object> seniority = new LinkedHashMap<String, Object>();
                seniority.put("characteristics", list(detail.get("characteristics")));
                seniority.put("experiences", list(detail.get("experiences")));
                info.put("seniority", seniority);
                info.put("selfDescription", detail.containsKey("selfDescription") ? detail.get("selfDescription") : "");
                info.put("successfulCaseList", list(detail.get("successfulCaseList")));
                info.put("address", addresses(server, list(detail.get("schoolIds"))));
                info.put("tutorPrice", list(detail.get("tutorPrice")));
                info.put("partDay", list(detail.get("partDay")));
                putRatings(info, list(detail.get("evaluationList")));

                Map<String, Object> collect = request.uid == null ? null : collect(server, request.uid, tid);
                info.put("collectCount", collect == null ? 0 : 1);
                if (collect != null) {
                    info.put("collectId", collect.get("id"));
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("TutorInfo", info);
                return datas;
            }
        });

        // collect a teacher: answers the new collection's id
        server.on("/student/studentCollect.action?action=add", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                String tid = request.get("tid");
                if (teacher(server, tid) == null) {
                    throw new StubServer.Refusal("400", "没有找到该老师");
                }
                if (collect(server, uid, tid) != null) {
                    throw new StubServer.Refusal("400", "已经收藏过该老师");
                }
                int max = 0;
                for (Object item : collects(server)) {
                    max = Math.max(max, Integer.parseInt(String.valueOf(map(item).get("id"))));
                }
                Map<String, Object> collect = new LinkedHashMap<String, Object>();
                collect.put("id", String.valueOf(max + 1));
                collect.put("uid", uid);
                collect.put("tid", tid);
                collects(server).add(collect);
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("id", collect.get("id"));
                return datas;
            }
        });

        // remove the student's collections by id ("12" or "12, 15")
        server.on("/student/studentCollect.action?action=remove", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Set<String> ids = new HashSet<String>();
                for (String id : String.valueOf(request.get("id")).split(",")) {
                    ids.add(id.trim());
                }
                int removed = 0;
                for (Iterator<Object> it = collects(server).iterator(); it.hasNext(); ) {
                    Map<String, Object> collect = map(it.next());
                    if (uid.equals(collect.get("uid")) && ids.contains(collect.get("id"))) {
                        it.remove();
                        removed++;
                    }
                }
                if (removed == 0) {
                    throw new StubServer.Refusal("400", "没有找到该收藏");
                }
                return new LinkedHashMap<String, Object>();
            }
        });

        // apply as a teacher: {realName, mobile, teachAge, year, subject, city, recommend}
        server.on("/teacher/invite.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String[] fields = {"realName", "mobile", "teachAge", "year", "subject", "city"};
                for (String field : fields) {
                    if (isEmpty(request.get(field))) {
                        throw new StubServer.Refusal("400", "请将信息填写完整后再提交");
                    }
                }
                String mobile = request.get("mobile").trim();
                if (!mobile.matches("1\\d{10}")) {
                    throw new StubServer.Refusal("400", "手机号码位数不正确");
                }
                if (application(server, mobile) != null) {
                    throw new StubServer.Refusal("400", "该手机号已经提交过申请");
                }
                Map<String, Object> application = new LinkedHashMap<String, Object>();
                for (String field : fields) {
                    application.put(field, request.get(field).trim());
                }
                application.put("mobile", mobile);
                application.put("recommend", request.get("recommend") == null ? "" : request.get("recommend").trim());
                application.put("status", "0");
                applications(server).add(application);
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("recommend", application.get("recommend"));
                return datas;
            }
        });

        // send an SMS code to a phone (the stand-in prints it), kept per phone
        server.on("/teacher/invite.action?action=get_code", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String mobile = request.get("mobile") == null ? "" : request.get("mobile").trim();
                if (!mobile.matches("1\\d{10}")) {
                    throw new StubServer.Refusal("400", "手机号码位数不正确");
                }
                String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
                map(server.data.get("applicationCodes")).put(mobile, code);
                System.out.println("stub server: SMS code for " + mobile + ": " + code);
                return new LinkedHashMap<String, Object>();
            }
        });

        // an application's progress, by phone and the SMS code sent to it
        server.on("/teacher/invite.action?action=status", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String mobile = request.get("mobile") == null ? "" : request.get("mobile").trim();
                String code = map(server.data.get("applicationCodes")).get(mobile) == null ? null
                        : String.valueOf(map(server.data.get("applicationCodes")).get(mobile));
                if (code == null || !code.equals(request.get("verify"))) {
                    throw new StubServer.Refusal("400", "验证码错误");
                }
                Map<String, Object> application = application(server, mobile);
                if (application == null) {
                    throw new StubServer.Refusal("400", "没有找到该手机号的申请");
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("realName", application.get("realName"));
                datas.put("mobile", application.get("mobile"));
                datas.put("city", cityName(server, String.valueOf(application.get("city"))));
                datas.put("subject", name(server.data.get("applicationSubjects"), application.get("subject")));
                datas.put("year", name(server.data.get("applicationYears"), application.get("year")));
                datas.put("recommend", application.get("recommend"));
                datas.put("status", application.get("status"));
                return datas;
            }
        });
    }

    /** The teacher of the home list data ("teachers") with that id. */
    private static Map<String, Object> teacher(StubServer server, String tid) {
        return find(server.data.get("teachers"), "tutorId", tid);
    }

    /** The teacher's teaching places: the school areas ("schools") with those ids. */
    private static List<Object> addresses(StubServer server, List<Object> schoolIds) {
        List<Object> addresses = new ArrayList<Object>();
        for (Object school : list(server.data.get("schools"))) {
            if (schoolIds.contains(map(school).get("schoolId"))) {
                Map<String, Object> address = new LinkedHashMap<String, Object>();
                address.put("addressId", map(school).get("schoolId"));
                address.put("addressName", map(school).get("schoolName"));
                address.put("address", map(school).get("schoolAddress"));
                addresses.add(address);
            }
        }
        return addresses;
    }

    /**
     * The ratings from the evaluations (stars on a 10-point scale): grade1-3 the mean of each star
     * halved (0-5), average their mean, favorableRate the share of evaluations averaging 8 or more,
     * commentCount the evaluations, commentSidCount the parents who gave them.
     */
    private static void putRatings(Map<String, Object> info, List<Object> evaluations) {
        String[] stars = {"star", "star2", "star3"};
        double[] sums = new double[3];
        int good = 0;
        Set<Object> parents = new HashSet<Object>();
        for (Object item : evaluations) {
            Map<String, Object> evaluation = map(item);
            double sum = 0;
            for (int i = 0; i < 3; i++) {
                double star = Double.parseDouble(String.valueOf(evaluation.get(stars[i])));
                sums[i] += star;
                sum += star;
            }
            if (sum / 3 >= 8) {
                good++;
            }
            parents.add(evaluation.get("sid"));
        }
        int count = evaluations.size();
        double total = 0;
        for (int i = 0; i < 3; i++) {
            double grade = count == 0 ? 0 : sums[i] / count / 2;
            total += grade;
            info.put("grade" + (i + 1), String.format(Locale.US, "%.1f", grade));
        }
        info.put("average", String.format(Locale.US, "%.1f", total / 3));
        info.put("favorableRate", count == 0 ? 0 : Math.round(good * 100.0 / count));
        info.put("commentCount", count);
        info.put("commentSidCount", parents.size());
        info.put("evaluationList", evaluations);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> collects(StubServer server) {
        return (List<Object>) server.data.get("collects");
    }

    private static Map<String, Object> collect(StubServer server, String uid, String tid) {
        for (Object item : collects(server)) {
            if (uid.equals(map(item).get("uid")) && tid.equals(map(item).get("tid"))) {
                return map(item);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> applications(StubServer server) {
        return (List<Object>) server.data.get("applications");
    }

    private static Map<String, Object> application(StubServer server, String mobile) {
        return find(applications(server), "mobile", mobile);
    }

    private static String cityName(StubServer server, String code) {
        for (Object city : list(server.data.get("cities"))) {
            if (code.equals(map(city).get("code"))) {
                return String.valueOf(map(city).get("title"));
            }
        }
        return code;
    }

    private static String name(Object names, Object id) {
        Object name = map(names).get(id);
        return name == null ? String.valueOf(id) : String.valueOf(name);
    }
}

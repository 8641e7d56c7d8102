// A stand-in for the app's backend endpoints of the student's account: SMS codes, register, login, student info, avatar, phone and password, contacts, collections, recommendations and feedback.
package stub.server;

import static stub.server.StubServer.find;
import static stub.server.StubServer.isEmpty;
import static stub.server.StubServer.list;
import static stub.server.StubServer.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AccountApi {
    private static final Random RANDOM = new Random();
    private static final String PICTURE_URL = "http://m.tutor.example/files/";

    public static void register(final StubServer server) throws Exception {
        server.seed("account.json");

        // send an SMS code to a phone (the stand-in prints it), kept per phone
        server.on("/student/regUser.action?action=verify", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                sendCode(server, phone(request.get("mobile")));
                return new LinkedHashMap<String, Object>();
            }
        });

        // register with the phone's SMS code and a password, and an optional recommend code (another
        // student's); answers a logged-in session like login
        server.on("/student/regUser.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String mobile = phone(request.get("mobile"));
                checkCode(server, mobile, request.get("verify"));
                if (accountByPhone(server, mobile) != null) {
                    throw new StubServer.Refusal("400", "该手机号已注册");
                }
                String password = password(request.get("password"));
                String recommend = request.get("recommend") == null ? "" : request.get("recommend").trim();
                if (!recommend.isEmpty() && accountByCode(server, recommend) == null) {
                    throw new StubServer.Refusal("250", "推荐码错误");
                }
                int max = 0;
                for (Object item : list(server.data.get("studentAccounts"))) {
                    max = Math.max(max, Integer.parseInt(String.valueOf(map(item).get("uid"))));
                }
                String uid = String.valueOf(max + 1);
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                for (String field : new String[] {"pic", "yearId", "parentName", "studentName", "school", "bankCard", "bankName", "cardName", "subbranchName"}) {
                    info.put(field, "");
                }
                info.put("sex", "2");
                info.put("mobile", mobile);
                Map<String, Object> account = new LinkedHashMap<String, Object>();
                account.put("uid", uid);
                account.put("account", mobile);
                account.put("password", password);
                account.put("name", mobile);
                account.put("recommend", "GB" + uid);
                account.put("recommendedBy", recommend);
                account.put("regTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                account.put("info", info);
                list(server.data.get("studentAccounts")).add(account);
                codes(server).remove(mobile);
                return session(server, account);
            }
        });

        // log in with phone and password; 102 for a phone with no account
        server.on("/student/regUser.action?action=login", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> account = accountByPhone(server, request.get("mobile") == null ? "" : request.get("mobile").trim());
                if (account == null) {
                    throw new StubServer.Refusal("102", "该手机号未注册");
                }
                checkPassword(account, request.get("password"), "用户名或密码错误");
                return session(server, account);
            }
        });

        // log in with phone and SMS code; 102 for a phone with no account (its code stays good for
        // registering)
        server.on("/student/regUser.action?action=loginVerify", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String mobile = request.get("mobile") == null ? "" : request.get("mobile").trim();
                checkCode(server, mobile, request.get("verify"));
                Map<String, Object> account = accountByPhone(server, mobile);
                if (account == null) {
                    throw new StubServer.Refusal("102", "该手机号未注册");
                }
                codes(server).remove(mobile);
                return session(server, account);
            }
        });

        // the logged-in student's info, with the grade's name
        server.on("/student/info.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> info = new LinkedHashMap<String, Object>(map(account(server, request.user()).get("info")));
                Object year = map(server.data.get("gradeNames")).get(info.get("yearId"));
                info.put("year", year == null ? "" : year);
                return info;
            }
        });

        // save the student's name, sex ("0" boy, "1" girl), grade, school and phone
        server.on("/student/info.action?action=info_post", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> info = map(account(server, request.user()).get("info"));
                if (isEmpty(request.get("studentName"))) {
                    throw new StubServer.Refusal("400", "学生姓名不能为空");
                }
                info.put("studentName", request.get("studentName").trim());
                info.put("sex", "1".equals(request.get("sex")) ? "1" : "0");
                // with no grade chosen yet the app sends none: the old one stays
                if (request.get("yearId") != null) {
                    info.put("yearId", request.get("yearId").trim());
                }
                info.put("school", request.get("school") == null ? "" : request.get("school").trim());
                info.put("mobile", request.get("mobile") == null ? "" : request.get("mobile").trim());
                return new LinkedHashMap<String, Object>();
            }
        });

        // bind a bank card to the account, confirmed by the account's login password
        server.on("/student/info.action?action=bank_post", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> account = account(server, request.user());
                checkPassword(account, request.get("password"), "密码错误");
                Map<String, Object> info = map(account.get("info"));
                for (String key : new String[] { "bankCard", "bankName", "subbranchName", "cardName" }) {
                    if (isEmpty(request.get(key))) {
                        throw new StubServer.Refusal("400", "请将信息填写完整后再提交");
                    }
                    info.put(key, request.get(key).trim());
                }
                return new LinkedHashMap<String, Object>();
            }
        });

        // the banks a card can be bound from
        server.on("/student/bank.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("list", server.data.get("banks"));
                return datas;
            }
        });

        // an SMS code to the logged-in account's phone, to change the phone or the password
        StubServer.Api accountCode = new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                sendCode(server, String.valueOf(account(server, request.user()).get("account")));
                return new LinkedHashMap<String, Object>();
            }
        };
        server.on("/student/user.action?action=get_account_code", accountCode);
        server.on("/student/user.action?action=get_password_code", accountCode);

        // move the account to a new phone: the code sent to the old phone and the password
        server.on("/student/user.action?action=account_post", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> account = account(server, request.user());
                String old = String.valueOf(account.get("account"));
                checkCode(server, old, request.get("verify"));
                checkPassword(account, request.get("password"), "密码错误");
                String mobile = phone(request.get("mobile"));
                if (accountByPhone(server, mobile) != null) {
                    throw new StubServer.Refusal("400", "该手机号已注册");
                }
                account.put("account", mobile);
                codes(server).remove(old);
                return new LinkedHashMap<String, Object>();
            }
        });

        // change the password: the code sent to the phone and the old password
        server.on("/student/user.action?action=password_post", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> account = account(server, request.user());
                String mobile = String.valueOf(account.get("account"));
                checkCode(server, mobile, request.get("verify"));
                checkPassword(account, request.get("oldPassword"), "原密码错误");
                account.put("password", password(request.get("password")));
                codes(server).remove(mobile);
                return new LinkedHashMap<String, Object>();
            }
        });

        // reset a forgotten password (LoginFindPasswordActivity): the app posts the phone as j_username,
        // the SMS code sent to it as verify and the new password as j_password to its placeholder host's
        // root, served here as "/"
        server.on("/", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String mobile = phone(request.get("j_username"));
                checkCode(server, mobile, request.get("verify"));
                Map<String, Object> account = accountByPhone(server, mobile);
                if (account == null) {
                    throw new StubServer.Refusal("102", "该手机号未注册");
                }
                account.put("password", password(request.get("j_password")));
                codes(server).remove(mobile);
                return new LinkedHashMap<String, Object>();
            }
        });

        // the student's teachers, to chat with: their chat user, name and phone
        server.on("/student/contacts.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                List<Object> contacts = new ArrayList<Object>();
                for (Object tid : list(map(server.data.get("studentTeachers")).get(uid))) {
                    Map<String, Object> teacherAccount = teacherAccount(server, String.valueOf(tid));
                    if (teacherAccount == null) {
                        continue;
                    }
                    Map<String, Object> contact = new LinkedHashMap<String, Object>();
                    contact.put("uid", teacherAccount.get("uid"));
                    contact.put("tutorName", teacher(server, String.valueOf(tid)).get("tutorName"));
                    contact.put("mobile", teacherAccount.get("mobile"));
                    contacts.add(contact);
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("totalCount", String.valueOf(contacts.size()));
                datas.put("list", contacts);
                return datas;
            }
        });

        // the teachers the student collected ("collects", added and removed in TeacherApi)
        server.on("/student/studentCollect.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                List<Object> tutors = new ArrayList<Object>();
                for (Object item : list(server.data.get("collects"))) {
                    Map<String, Object> collect = map(item);
                    Map<String, Object> teacher = teacher(server, String.valueOf(collect.get("tid")));
                    if (!uid.equals(collect.get("uid")) || teacher.isEmpty()) {
                        continue;
                    }
                    Map<String, Object> tutor = new LinkedHashMap<String, Object>();
                    tutor.put("id", collect.get("id"));
                    for (String field : new String[] {"tutorId", "headPicture", "sex", "tutorName", "gradeAvg", "mprice", "xprice", "xknameNograde",
                            "seniorityYears", "grade", "totalTime", "studentNums"}) {
                        tutor.put(field, teacher.get(field));
                    }
                    tutors.add(tutor);
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("TutorList", tutors);
                return datas;
            }
        });

        // remove all the student's collections
        server.on("/student/studentCollect.action?action=removeAll", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                for (Iterator<Object> it = list(server.data.get("collects")).iterator(); it.hasNext(); ) {
                    if (uid.equals(map(it.next()).get("uid"))) {
                        it.remove();
                    }
                }
                return new LinkedHashMap<String, Object>();
            }
        });

        // the student's own recommend code
        server.on("/student/recommend.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("recommend", account(server, request.user()).get("recommend"));
                return datas;
            }
        });

        // the students and the teachers who registered with the student's recommend code, a page
        server.on("/student/recommend.action?action=student", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String code = String.valueOf(account(server, request.user()).get("recommend"));
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Object item : list(server.data.get("studentAccounts"))) {
                    Map<String, Object> account = map(item);
                    if (code.equals(account.get("recommendedBy"))) {
                        found.add(recommended(map(account.get("info")).get("pic"), account.get("account"), account.get("regTime")));
                    }
                }
                return page(found, request);
            }
        });
        server.on("/student/recommend.action?action=teacher", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String code = String.valueOf(account(server, request.user()).get("recommend"));
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Object item : list(server.data.get("teacherAccounts"))) {
                    Map<String, Object> teacher = map(item);
                    if (code.equals(teacher.get("recommendedBy"))) {
                        found.add(recommended(teacher.get("pic"), teacher.get("mobile"), teacher.get("regTime")));
                    }
                }
                return page(found, request);
            }
        });

        // save the student's feedback
        server.on("/student/suggestion.action?action=save", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                if (isEmpty(request.get("content"))) {
                    throw new StubServer.Refusal("400", "请填写反馈内容");
                }
                Map<String, Object> suggestion = new LinkedHashMap<String, Object>();
                suggestion.put("uid", uid);
                suggestion.put("content", request.get("content").trim());
                suggestion.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                list(server.data.get("suggestions")).add(suggestion);
                return new LinkedHashMap<String, Object>();
            }
        });

        // The avatar: a multipart upload of "file", kept among the server's files and served at /files/head/.
        server.on("/student/headPicture.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                byte[] picture = request.files.get("file");
                if (picture == null || picture.length == 0) {
                    throw new StubServer.Refusal("400", "请选择图片");
                }
                Map<String, Object> files = map(server.data.get("files"));
                String name = "head/" + uid + "_" + files.size() + ".jpg";
                files.put(name, picture);
                map(account(server, uid).get("info")).put("pic", PICTURE_URL + name);
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("pic", PICTURE_URL + name);
                return datas;
            }
        });
    }

    /** Starts a session for the account: the login reply {uid, sid, name, pic}. */
    private static Map<String, Object> session(StubServer server, Map<String, Object> account) {
        String uid = String.valueOf(account.get("uid"));
        Map<String, Object> datas = new LinkedHashMap<String, Object>();
        datas.put("uid", uid);
        datas.put("sid", server.login(uid));
        datas.put("name", account.get("name"));
        datas.put("pic", map(account.get("info")).get("pic"));
        return datas;
    }

    private static void sendCode(StubServer server, String mobile) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        codes(server).put(mobile, code);
        System.out.println("stub server: SMS code for " + mobile + ": " + code);
    }

    private static void checkCode(StubServer server, String mobile, String verify) throws StubServer.Refusal {
        Object code = codes(server).get(mobile);
        if (code == null || !code.equals(verify == null ? null : verify.trim())) {
            throw new StubServer.Refusal("400", "验证码错误");
        }
    }

    /** Refuses with the message unless the password is the account's. */
    private static void checkPassword(Map<String, Object> account, String password, String message) throws StubServer.Refusal {
        if (!String.valueOf(account.get("password")).equals(password)) {
            throw new StubServer.Refusal("400", message);
        }
    }

    private static String phone(String mobile) throws StubServer.Refusal {
        mobile = mobile == null ? "" : mobile.trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new StubServer.Refusal("400", "手机号码位数不正确");
        }
        return mobile;
    }

    private static String password(String password) throws StubServer.Refusal {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw new StubServer.Refusal("400", "密码长度必须为6-20位任意字符");
        }
        return password;
    }

    private static Map<String, Object> recommended(Object pic, Object mobile, Object regTime) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("pic", pic);
        item.put("mobile", mobile);
        item.put("regTime", regTime);
        return item;
    }

    /** One page ({start, rows}) of the items, with their total: {totalCount, list}. */
    private static Map<String, Object> page(List<Map<String, Object>> items, StubServer.Request request) {
        Map<String, Object> datas = new LinkedHashMap<String, Object>();
        datas.put("totalCount", String.valueOf(items.size()));
        datas.put("list", StubServer.page(items, request));
        return datas;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> codes(StubServer server) {
        return (Map<String, Object>) server.data.get("verifyCodes");
    }

    private static Map<String, Object> account(StubServer server, String uid) throws StubServer.Refusal {
        Map<String, Object> account = find(server.data.get("studentAccounts"), "uid", uid);
        if (account == null) {
            throw new StubServer.Refusal("300", "请先登录");
        }
        return account;
    }

    private static Map<String, Object> accountByPhone(StubServer server, String mobile) {
        return find(server.data.get("studentAccounts"), "account", mobile);
    }

    private static Map<String, Object> accountByCode(StubServer server, String code) {
        return find(server.data.get("studentAccounts"), "recommend", code);
    }

    private static Map<String, Object> teacherAccount(StubServer server, String tutorId) {
        return find(server.data.get("teacherAccounts"), "tutorId", tutorId);
    }

    /** The teacher of the home list data ("teachers"), or an empty map. */
    private static Map<String, Object> teacher(StubServer server, String tid) {
        Map<String, Object> teacher = find(server.data.get("teachers"), "tutorId", tid);
        return teacher == null ? new LinkedHashMap<String, Object>() : teacher;
    }
}

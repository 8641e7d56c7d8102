// A stand-in for the app's backend endpoints of orders and payment: orders, coupons, evaluations of orders and the student's wallet.
package stub.server;

import static stub.server.StubServer.find;
import static stub.server.StubServer.isEmpty;
import static stub.server.StubServer.list;
import static stub.server.StubServer.map;
import static stub.server.StubServer.page;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderApi {
    /** Coupon types as the app names them; couponType in a request is an index into these. */
    private static final String[] COUPON_TYPES = {"代金券", "体验券", "赠饮券", "VIP教室使用券", "自习室使用券"};
    /** A coupon that ends within this many days is "expiring" (dateStatus 1). */
    private static final int EXPIRING_DAYS = 7;

    public static void register(final StubServer server) throws Exception {
        server.seed("order.json");
        // coupons seeded with daysLeft end that many days from today
        for (Object item : list(server.data.get("coupons"))) {
            Map<String, Object> coupon = map(item);
            if (coupon.get("daysLeft") != null) {
                coupon.put("endTime", day(((Number) coupon.remove("daysLeft")).intValue()));
            }
        }

        // the fewest hours an order of a course may have
        server.on("/student/order.action?action=courseSum", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                request.user();
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("courseTimeSum", minHours(server));
                return datas;
            }
        });

        // create an unpaid order: the teacher's price times the hours (or an offer's price times its
        // hours), less the coupon, which is then taken; answers orderPrice as the amount to pay
        server.on("/student/order.action?action=create", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                String tutorId = request.get("tutorId");
                Map<String, Object> price = null;
                for (Object item : list(map(map(server.data.get("teacherDetails")).get(tutorId)).get("tutorPrice"))) {
                    if (map(item).get("tutorPriceID").equals(request.get("tutorPriceID"))) {
                        price = map(item);
                    }
                }
                if (price == null) {
                    throw new StubServer.Refusal("400", "没有找到该课程");
                }
                BigDecimal classPrice = new BigDecimal(String.valueOf(price.get("classPrice")));
                BigDecimal hours;
                BigDecimal unitPrice;
                String sales = "0";
                Map<String, Object> offer = null;
                if (!isEmpty(request.get("pid"))) {
                    for (Object item : list(price.get("preferential"))) {
                        if (map(item).get("pid").equals(request.get("pid"))) {
                            offer = map(item);
                        }
                    }
                    if (offer == null) {
                        throw new StubServer.Refusal("400", "没有找到该优惠");
                    }
                    if (!isEmpty(request.get("couponId"))) {
                        throw new StubServer.Refusal("400", "优惠套餐不能使用优惠券");
                    }
                    hours = new BigDecimal(String.valueOf(offer.get("duration")));
                    unitPrice = new BigDecimal(String.valueOf(offer.get("price")));
                    sales = "1";
                } else {
                    try {
                        hours = new BigDecimal(request.get("classTime"));
                    } catch (Exception e) {
                        throw new StubServer.Refusal("400", "请选择购买时长");
                    }
                    if (hours.compareTo(new BigDecimal(minHours(server))) < 0) {
                        throw new StubServer.Refusal("400", "购买时长不能少于" + minHours(server) + "小时");
                    }
                    if (hours.multiply(new BigDecimal(2)).stripTrailingZeros().scale() > 0) {
                        throw new StubServer.Refusal("400", "购买时长须为0.5小时的整数倍");
                    }
                    unitPrice = classPrice;
                }
                BigDecimal orderPrice = classPrice.multiply(hours);
                BigDecimal actualPayment = unitPrice.multiply(hours);
                Map<String, Object> coupon = null;
                if (!isEmpty(request.get("couponId"))) {
                    coupon = coupon(server, uid, request.get("couponId"));
                    if (coupon == null || number(coupon.get("status")) != 0 || couponType(coupon) != 0
                            || "2".equals(dateStatus(coupon))
                            || actualPayment.compareTo(new BigDecimal(String.valueOf(coupon.get("moneyMax")))) < 0) {
                        throw new StubServer.Refusal("400", "该优惠券不可用");
                    }
                    actualPayment = actualPayment.subtract(new BigDecimal(String.valueOf(coupon.get("money")))).max(BigDecimal.ZERO);
                    sales = "2";
                }

                int max = 0;
                for (Object item : orders(server)) {
                    max = Math.max(max, Integer.parseInt(String.valueOf(map(item).get("orderID"))));
                }
                Date now = new Date();
                Map<String, Object> order = new LinkedHashMap<String, Object>();
                order.put("orderID", String.valueOf(max + 1));
                order.put("orderNumber", new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(now) + "0" + (max + 1));
                order.put("uid", uid);
                order.put("tutorId", tutorId);
                Map<String, Object> teacher = teacher(server, tutorId);
                order.put("tutorName", teacher.get("tutorName"));
                order.put("pictureAddress", teacher.get("headPicture") == null ? "" : teacher.get("headPicture"));
                order.put("studentName", wallet(server, uid).get("studentName"));
                order.put("tutorPriceID", price.get("tutorPriceID"));
                if (offer != null) {
                    order.put("pid", offer.get("pid"));
                }
                if (coupon != null) {
                    order.put("couponId", coupon.get("id"));
                    coupon.put("status", 1);
                }
                order.put("orderName", String.valueOf(price.get("classGrade")) + price.get("classType"));
                order.put("orderDescription", (offer != null ? "优惠套餐：" : "") + money(unitPrice) + "元/小时，共" + money(hours) + "小时");
                order.put("orderState", 0);
                order.put("amount", money(hours));
                order.put("classHour", money(hours) + "课时");
                order.put("surplusTime", money(hours) + "课时");
                order.put("orderPrice", money(orderPrice));
                order.put("actualPayment", money(actualPayment));
                order.put("sales", sales);
                order.put("salesMoney", money(orderPrice.subtract(actualPayment)));
                order.put("buyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now));
                order.put("evaluate", "");
                orders(server).add(order);

                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("orderId", order.get("orderID"));
                datas.put("orderName", order.get("orderName"));
                datas.put("orderDescription", order.get("orderDescription"));
                datas.put("salesMoney", order.get("salesMoney"));
                datas.put("orderPrice", order.get("actualPayment"));
                return datas;
            }
        });

        // the student's orders in the states of the filter ("[1,5]"; none: all), newest first, a page
        server.on("/student/order.action?action=list", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                List<String> states = new ArrayList<String>();
                String status = request.get("status");
                if (!isEmpty(status)) {
                    for (String state : status.replaceAll("[\\[\\] ]", "").split(",")) {
                        states.add(state);
                    }
                }
                List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
                for (Object item : orders(server)) {
                    Map<String, Object> order = map(item);
                    if (uid.equals(order.get("uid")) && (states.isEmpty() || states.contains(String.valueOf(number(order.get("orderState")))))) {
                        mine.add(order);
                    }
                }
                Collections.sort(mine, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        int byTime = String.valueOf(b.get("buyTime")).compareTo(String.valueOf(a.get("buyTime")));
                        return byTime != 0 ? byTime
                                : Integer.parseInt(String.valueOf(b.get("orderID"))) - Integer.parseInt(String.valueOf(a.get("orderID")));
                    }
                });
                List<Object> page = new ArrayList<Object>();
                for (Map<String, Object> order : page(mine, request)) {
                    page.add(listed(order));
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("list", page);
                datas.put("totalCount", String.valueOf(mine.size()));
                return datas;
            }
        });

        // pay an unpaid order: payType 3 from the wallet balance, payType 1 as reported by the app
        // after WeChat's answer that it was paid
        server.on("/student/order.action?action=pay", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Map<String, Object> order = order(server, uid, request.get("orderId"));
                if (number(order.get("orderState")) != 0) {
                    throw new StubServer.Refusal("400", "该订单不是待付款订单");
                }
                String payType = request.get("payType");
                BigDecimal actualPayment = new BigDecimal(String.valueOf(order.get("actualPayment")));
                if ("3".equals(payType)) {
                    Map<String, Object> wallet = wallet(server, uid);
                    BigDecimal available = new BigDecimal(String.valueOf(wallet.get("available")));
                    if (available.compareTo(actualPayment) < 0) {
                        throw new StubServer.Refusal("400", "账户余额不足，请先充值");
                    }
                    wallet.put("available", money(available.subtract(actualPayment)));
                    trade(server, uid, "购买课程：" + order.get("orderName"), "-" + money(actualPayment));
                    order.put("payName", "余额支付");
                } else if ("1".equals(payType)) {
                    order.put("payName", "微信支付");
                } else {
                    throw new StubServer.Refusal("400", "不支持的支付方式");
                }
                order.put("orderState", 1);
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("orderId", order.get("orderID"));
                return datas;
            }
        });

        // close (cancel) an unpaid order; its coupon can be used again
        server.on("/student/order.action?action=close", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Map<String, Object> order = order(server, uid, request.get("orderId"));
                if (number(order.get("orderState")) != 0) {
                    throw new StubServer.Refusal("400", "只有待付款的订单可以撤销");
                }
                order.put("orderState", 2);
                Map<String, Object> coupon = coupon(server, uid, (String) order.get("couponId"));
                if (coupon != null) {
                    coupon.put("status", 0);
                }
                return new LinkedHashMap<String, Object>();
            }
        });

        // refund a paid or in-progress order that has hours left: the unused share of what was paid
        // goes back to the wallet balance
        server.on("/student/order.action?action=refund", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Map<String, Object> order = order(server, uid, request.get("orderId"));
                if (!"1".equals(canRefund(order))) {
                    throw new StubServer.Refusal("400", "该订单不能退款");
                }
                BigDecimal back = new BigDecimal(String.valueOf(order.get("actualPayment")))
                        .multiply(hours(order.get("surplusTime"))).divide(hours(order.get("classHour")), 2, BigDecimal.ROUND_DOWN);
                Map<String, Object> wallet = wallet(server, uid);
                wallet.put("available", money(new BigDecimal(String.valueOf(wallet.get("available"))).add(back)));
                trade(server, uid, "退款：" + order.get("orderName"), "+" + money(back));
                order.put("orderState", 3);
                return new LinkedHashMap<String, Object>();
            }
        });

        // the student's coupons (status "0" unused, couponType an index of COUPON_TYPES, dateStatus "0"
        // not expired; each left out: any), usable ones first, a page; without an action too
        StubServer.Api coupons = new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
                for (Object item : list(server.data.get("coupons"))) {
                    Map<String, Object> coupon = map(item);
                    if (!uid.equals(coupon.get("uid"))
                            || !isEmpty(request.get("status")) && !request.get("status").equals(String.valueOf(number(coupon.get("status"))))
                            || !isEmpty(request.get("couponType")) && !request.get("couponType").equals(String.valueOf(couponType(coupon)))
                            || "0".equals(request.get("dateStatus")) && "2".equals(dateStatus(coupon))) {
                        continue;
                    }
                    mine.add(coupon);
                }
                Collections.sort(mine, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        int byUse = (usable(a) ? 0 : 1) - (usable(b) ? 0 : 1);
                        return byUse != 0 ? byUse : String.valueOf(a.get("endTime")).compareTo(String.valueOf(b.get("endTime")));
                    }
                });
                List<Object> page = new ArrayList<Object>();
                for (Map<String, Object> coupon : page(mine, request)) {
                    page.add(shown(coupon));
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("couponSend", page);
                datas.put("totalCount", String.valueOf(mine.size()));
                return datas;
            }
        };
        server.on("/student/coupon.action?action=list", coupons);
        server.on("/student/coupon.action", coupons);

        // one of the student's coupons
        server.on("/student/coupon.action?action=info", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> coupon = coupon(server, request.user(), request.get("id"));
                if (coupon == null) {
                    throw new StubServer.Refusal("400", "没有找到该优惠券");
                }
                return shown(coupon);
            }
        });

        // the student's evaluation of an order (stars on a 10-point scale); {} when there is none
        server.on("/student/comment.action?action=order", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                Map<String, Object> order = order(server, request.user(), request.get("oid"));
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                if (!isEmpty((String) order.get("evaluate"))) {
                    datas.put("evaluationWords", order.get("evaluate"));
                    datas.put("star", order.get("star"));
                    datas.put("star2", order.get("star2"));
                    datas.put("star3", order.get("star3"));
                }
                return datas;
            }
        });

        // evaluate a paid order (again): kept with the order and among the teacher's evaluations
        server.on("/student/comment.action?action=save", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Map<String, Object> order = order(server, uid, request.get("oid"));
                int state = number(order.get("orderState"));
                if (state != 1 && state != 4 && state != 5) {
                    throw new StubServer.Refusal("400", "该订单不能评价");
                }
                String words = request.get("words") == null ? "" : request.get("words").trim();
                if (words.isEmpty()) {
                    throw new StubServer.Refusal("400", "请输入评价");
                }
                String[] names = {"star", "star2", "star3"};
                for (String name : names) {
                    String star = request.get(name);
                    if (star == null || !star.matches("\\d+") || Integer.parseInt(star) > 10) {
                        throw new StubServer.Refusal("400", "评分不正确");
                    }
                }
                order.put("evaluate", words);
                Map<String, Object> evaluation = null;
                List<Object> evaluations = list(map(map(server.data.get("teacherDetails")).get(order.get("tutorId"))).get("evaluationList"));
                for (Object item : evaluations) {
                    if (order.get("orderID").equals(map(item).get("oid"))) {
                        evaluation = map(item);
                    }
                }
                if (evaluation == null) {
                    evaluation = new LinkedHashMap<String, Object>();
                    evaluation.put("oid", order.get("orderID"));
                    evaluation.put("sid", uid);
                    evaluation.put("name", wallet(server, uid).get("parentName"));
                    evaluation.put("headPicture", "");
                    evaluations.add(0, evaluation);
                }
                evaluation.put("evaluationWords", words);
                for (String name : names) {
                    order.put(name, request.get(name));
                    evaluation.put(name, request.get(name));
                }
                evaluation.put("timeDescription", day(0));
                return new LinkedHashMap<String, Object>();
            }
        });

        // the student's wallet: balance, money being withdrawn, the least withdrawal, usable coupons
        // and unpaid orders
        server.on("/student/account.action?action=get", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                Map<String, Object> wallet = wallet(server, uid);
                int coupons = 0;
                for (Object item : list(server.data.get("coupons"))) {
                    if (uid.equals(map(item).get("uid")) && usable(map(item))) {
                        coupons++;
                    }
                }
                int notPaid = 0;
                for (Object item : orders(server)) {
                    if (uid.equals(map(item).get("uid")) && number(map(item).get("orderState")) == 0) {
                        notPaid++;
                    }
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("available", wallet.get("available"));
                datas.put("freeze", wallet.get("freeze"));
                datas.put("applycash", map(server.data.get("orderRules")).get("applycash"));
                datas.put("coupon", String.valueOf(coupons));
                datas.put("notPayOrder", String.valueOf(notPaid));
                return datas;
            }
        });

        // apply to withdraw money from the balance: it is held as being withdrawn until paid out
        server.on("/student/account.action?action=apply", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                BigDecimal amount;
                try {
                    amount = new BigDecimal(request.get("money"));
                } catch (Exception e) {
                    throw new StubServer.Refusal("400", "请输入要提现的金额");
                }
                String least = String.valueOf(map(server.data.get("orderRules")).get("applycash"));
                if (amount.compareTo(new BigDecimal(least)) < 0) {
                    throw new StubServer.Refusal("400", "提现金额不能少于" + least + "元");
                }
                Map<String, Object> wallet = wallet(server, uid);
                BigDecimal available = new BigDecimal(String.valueOf(wallet.get("available")));
                if (amount.compareTo(available) > 0) {
                    throw new StubServer.Refusal("400", "提现金额不能超过可提现余额");
                }
                wallet.put("available", money(available.subtract(amount)));
                wallet.put("freeze", money(new BigDecimal(String.valueOf(wallet.get("freeze"))).add(amount)));
                trade(server, uid, "提现申请", "-" + money(amount));
                return new LinkedHashMap<String, Object>();
            }
        });

        // the wallet's trades, newest first, a page
        server.on("/student/account.action?action=trade", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
                for (Object item : list(server.data.get("walletTrades"))) {
                    if (uid.equals(map(item).get("uid"))) {
                        mine.add(map(item));
                    }
                }
                List<Object> page = new ArrayList<Object>();
                for (Map<String, Object> trade : page(mine, request)) {
                    Map<String, Object> shown = new LinkedHashMap<String, Object>();
                    shown.put("tradeName", trade.get("tradeName"));
                    shown.put("tradeTime", trade.get("tradeTime"));
                    shown.put("tradeMoney", trade.get("tradeMoney"));
                    page.add(shown);
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("list", page);
                datas.put("totalCount", String.valueOf(mine.size()));
                return datas;
            }
        });
    }

    /** An order as the lists show it: as it is kept, with whether it can be refunded now. */
    private static Map<String, Object> listed(Map<String, Object> order) {
        Map<String, Object> shown = new LinkedHashMap<String, Object>();
        String[] names = {"tutorName", "tutorId", "studentName", "orderState", "orderName", "orderPrice", "orderDescription",
                "amount", "classHour", "actualPayment", "buyTime", "orderID", "pictureAddress", "isCanRefund", "surplusTime",
                "orderNumber", "evaluate", "sales", "salesMoney"};
        for (String name : names) {
            shown.put(name, order.get(name));
        }
        shown.put("orderState", number(order.get("orderState")));
        shown.put("isCanRefund", canRefund(order));
        return shown;
    }

    /** The teacher of the home list data ("teachers") with that id. */
    private static Map<String, Object> teacher(StubServer server, String tutorId) {
        Map<String, Object> teacher = find(server.data.get("teachers"), "tutorId", tutorId);
        return teacher == null ? new LinkedHashMap<String, Object>() : teacher;
    }

    /** A paid or in-progress order with hours left can be refunded: "1", else "0". */
    private static String canRefund(Map<String, Object> order) {
        int state = number(order.get("orderState"));
        return (state == 1 || state == 5) && hours(order.get("surplusTime")).signum() > 0 ? "1" : "0";
    }

    /** A coupon as the app reads it, its dateStatus worked out from today. */
    private static Map<String, Object> shown(Map<String, Object> coupon) {
        Map<String, Object> shown = new LinkedHashMap<String, Object>();
        String[] names = {"id", "sendName", "status", "sendNumber", "startTime", "endTime"};
        for (String name : names) {
            shown.put(name, coupon.get(name));
        }
        shown.put("status", number(coupon.get("status")));
        shown.put("date", coupon.get("startTime") + "至" + coupon.get("endTime"));
        shown.put("dateStatus", dateStatus(coupon));
        String[] more = {"title", "content", "money", "moneyMax", "couponTypeName"};
        for (String name : more) {
            shown.put(name, coupon.get(name));
        }
        return shown;
    }

    /** "2" once the coupon's last day is past, "1" when it ends within EXPIRING_DAYS, else "0". */
    private static String dateStatus(Map<String, Object> coupon) {
        String end = String.valueOf(coupon.get("endTime"));
        return end.compareTo(day(0)) < 0 ? "2" : end.compareTo(day(EXPIRING_DAYS)) <= 0 ? "1" : "0";
    }

    private static boolean usable(Map<String, Object> coupon) {
        return number(coupon.get("status")) == 0 && !"2".equals(dateStatus(coupon));
    }

    private static int couponType(Map<String, Object> coupon) {
        for (int i = 0; i < COUPON_TYPES.length; i++) {
            if (COUPON_TYPES[i].equals(coupon.get("couponTypeName"))) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, Object> coupon(StubServer server, String uid, String id) {
        for (Object item : list(server.data.get("coupons"))) {
            if (uid.equals(map(item).get("uid")) && map(item).get("id").equals(id)) {
                return map(item);
            }
        }
        return null;
    }

    /** The student's order with that id, or a refusal. */
    private static Map<String, Object> order(StubServer server, String uid, String orderId) throws StubServer.Refusal {
        for (Object item : orders(server)) {
            if (uid.equals(map(item).get("uid")) && map(item).get("orderID").equals(orderId)) {
                return map(item);
            }
        }
        throw new StubServer.Refusal("400", "没有找到该订单");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> orders(StubServer server) {
        return (List<Object>) server.data.get("orders");
    }

    /** The student's wallet; a student who has none gets an empty one. */
    private static Map<String, Object> wallet(StubServer server, String uid) {
        Map<String, Object> wallets = map(server.data.get("wallets"));
        if (wallets.get(uid) == null) {
            Map<String, Object> wallet = new LinkedHashMap<String, Object>();
            wallet.put("studentName", "");
            wallet.put("parentName", "");
            wallet.put("available", "0");
            wallet.put("freeze", "0");
            wallets.put(uid, wallet);
        }
        return map(wallets.get(uid));
    }

    /** Notes a change of the wallet's balance, newest first. */
    @SuppressWarnings("unchecked")
    private static void trade(StubServer server, String uid, String name, String amount) {
        Map<String, Object> trade = new LinkedHashMap<String, Object>();
        trade.put("uid", uid);
        trade.put("tradeName", name);
        trade.put("tradeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        trade.put("tradeMoney", amount);
        ((List<Object>) server.data.get("walletTrades")).add(0, trade);
    }

    private static String minHours(StubServer server) {
        return String.valueOf(map(server.data.get("orderRules")).get("courseTimeSum"));
    }

    /** Hours of "12课时". */
    private static BigDecimal hours(Object classHour) {
        return new BigDecimal(String.valueOf(classHour).replace("课时", "").trim());
    }

    /** Money and hours as the app shows them: at most 2 decimals, no trailing zeros ("150", "12.5"). */
    private static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The day that many days from today, as yyyy-MM-dd. */
    private static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }
}

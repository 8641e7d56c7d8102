// A stand-in for the app's backend endpoints of the home area: the teacher list (search, filters, sorting, paging) and the school areas.
package stub.server;

import static stub.server.StubServer.number;
import static stub.server.StubServer.page;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeApi {
    /** The fields of a teacher that a list row carries. */
    private static final String[] ROW_FIELDS = {"tutorId", "tutorName", "headPicture", "sex", "picHide", "gradeAvg",
            "mprice", "xprice", "xknameNograde", "seniorityYears", "grade", "totalTime", "studentNums", "collectnums"};

    public static void register(final StubServer server) throws Exception {
        server.seed("home.json");

        // the teacher list: start/rows paging, query, the filter JSON, orderByString/orderByType
        server.on("/student/teacherList.action?action=index", new StubServer.Api() {
            @SuppressWarnings("unchecked")
            public Object handle(StubServer.Request request) throws Exception {
                String filterJson = request.get("filter");
                Map<String, Object> filter = filterJson == null || filterJson.isEmpty() ? new LinkedHashMap<String, Object>()
                        : new Gson().fromJson(filterJson, Map.class);
                String query = request.get("query");
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> teacher : (List<Map<String, Object>>) server.data.get("teachers")) {
                    if (matchesQuery(teacher, query) && matchesFilter(teacher, filter)) {
                        found.add(teacher);
                    }
                }
                sort(found, number(request.get("orderByString"), 0), number(request.get("orderByType"), 0) == 1);

                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> teacher : page(found, request)) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (String field : ROW_FIELDS) {
                        row.put(field, teacher.get(field));
                    }
                    rows.add(row);
                }
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("totalCount", found.size());
                datas.put("TutorList", rows);
                return datas;
            }
        });

        // the school areas
        server.on("/student/school.action", new StubServer.Api() {
            public Object handle(StubServer.Request request) {
                return server.data.get("schools");
            }
        });
    }

    private static double decimal(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    private static boolean has(Map<String, Object> filter, String key) {
        Object value = filter.get(key);
        return value != null && !String.valueOf(value).isEmpty();
    }

    /** The keyword is found in the teacher's name or subject. */
    private static boolean matchesQuery(Map<String, Object> teacher, String query) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String q = query.trim();
        return String.valueOf(teacher.get("tutorName")).contains(q) || String.valueOf(teacher.get("subjectName")).contains(q)
                || String.valueOf(teacher.get("xknameNograde")).contains(q);
    }

    @SuppressWarnings("unchecked")
    private static boolean matchesFilter(Map<String, Object> teacher, Map<String, Object> filter) {
        // subjectId "0" is "所有科目"
        if (has(filter, "subjectId") && !"0".equals(filter.get("subjectId")) && !filter.get("subjectId").equals(teacher.get("subjectId"))) {
            return false;
        }
        if (has(filter, "subject") && !filter.get("subject").equals(teacher.get("subjectName"))) {
            return false;
        }
        if (has(filter, "yearId") && !((List<Object>) teacher.get("yearIds")).contains(filter.get("yearId"))) {
            return false;
        }
        if (has(filter, "schoolId") && !filter.get("schoolId").equals(teacher.get("schoolId"))) {
            return false;
        }
        if (has(filter, "sex") && decimal(filter.get("sex")) != decimal(teacher.get("sex"))) {
            return false;
        }
        double seniority = decimal(teacher.get("seniorityYears"));
        if (has(filter, "seniorityMin") && seniority < decimal(filter.get("seniorityMin"))
                || has(filter, "seniorityMax") && seniority > decimal(filter.get("seniorityMax"))) {
            return false;
        }
        // the teacher's price range [mprice, xprice] meets the asked one
        if (has(filter, "priceMin") && decimal(teacher.get("xprice")) < decimal(filter.get("priceMin"))
                || has(filter, "priceMax") && decimal(teacher.get("mprice")) > decimal(filter.get("priceMax"))) {
            return false;
        }
        // times: the week days asked ("1".."7", comma separated); the teacher teaches on one of them
        if (has(filter, "times")) {
            boolean any = false;
            for (String day : String.valueOf(filter.get("times")).split(",")) {
                any |= ((List<Object>) teacher.get("days")).contains(day.trim());
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /**
     * 0 default (teacher id), 1 level (grade), 3 score (gradeAvg), 5 teaching time (totalTime),
     * 6 price (mprice), 7 attention (collectnums); ties keep the teacher id order.
     */
    private static void sort(List<Map<String, Object>> teachers, int orderByString, final boolean asc) {
        final String field;
        switch (orderByString) {
            case 1:
                field = "grade";
                break;
            case 3:
                field = "gradeAvg";
                break;
            case 5:
                field = "totalTime";
                break;
            case 6:
                field = "mprice";
                break;
            case 7:
                field = "collectnums";
                break;
            default:
                field = "tutorId";
                break;
        }
        Collections.sort(teachers, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int byField = Double.compare(decimal(a.get(field)), decimal(b.get(field)));
                if (!asc) {
                    byField = -byField;
                }
                return byField != 0 ? byField : String.valueOf(a.get("tutorId")).compareTo(String.valueOf(b.get("tutorId")));
            }
        });
    }
}

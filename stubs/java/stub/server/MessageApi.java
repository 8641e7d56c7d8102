// A stand-in for the app's backend endpoints of messages: the student's messages (lessons, orders, system), newest first.
package stub.server;

import static stub.server.StubServer.list;
import static stub.server.StubServer.map;
import static stub.server.StubServer.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageApi {

    public static void register(final StubServer server) throws Exception {
        server.seed("message.json");

        // the logged-in student's messages by send time, newest first, start/rows paging
        server.on("/student/message.action?action=all", new StubServer.Api() {
            public Object handle(StubServer.Request request) throws Exception {
                String uid = request.user();
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Object item : list(server.data.get("messages"))) {
                    if (uid.equals(map(item).get("uid"))) {
                        found.add(map(item));
                    }
                }
                Collections.sort(found, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return String.valueOf(b.get("sendTime")).compareTo(String.valueOf(a.get("sendTime")));
                    }
                });
                Map<String, Object> datas = new LinkedHashMap<String, Object>();
                datas.put("totalCount", String.valueOf(found.size()));
                datas.put("message", page(found, request));
                return datas;
            }
        });
    }
}

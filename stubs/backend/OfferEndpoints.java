// Part of the backend stand-in (see Backend.java): the home offer list, the reports of what the user
// opens, offer details, the user's offer tasks (start, cancel), the special campaign, and the home
// and offer-wall pages, plain HTML lists of the user's offers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

class OfferEndpoints {

    static void register(final Backend backend) {
        backend.route("offer", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonArray pages = new JsonArray();
                for (JsonElement element : backend.list("pages")) {
                    JsonObject page = element.getAsJsonObject().deepCopy();
                    int type = page.get("type").getAsInt();
                    JsonArray items = new JsonArray();
                    for (JsonElement campaign : backend.list("campaigns")) {
                        if (campaign.getAsJsonObject().get("group").getAsInt() == type && !done(user, campaign.getAsJsonObject())) {
                            items.add(campaign);
                        }
                    }
                    if (type == 18) {
                        for (JsonElement network : backend.list("social")) {
                            JsonObject row = new JsonObject();
                            row.add("title", network.getAsJsonObject().get("title"));
                            row.add("description", network.getAsJsonObject().get("description"));
                            row.add("shareType", network.getAsJsonObject().get("shareType"));
                            items.add(row);
                        }
                    }
                    page.add("items", items);
                    pages.add(page);
                }
                return Backend.rows(pages);
            }
        });
        Backend.Endpoint report = new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                System.out.println("User " + user.id + " opened " + Backend.value(form, "type"));
                return Backend.reply("1", "");
            }
        };
        backend.route("track", report);
        backend.route("action", report);
        backend.route("startTask", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                String key = Backend.value(form, "campId");
                if (campaign(backend, key) == null) {
                    return Backend.reply("0", "This offer has ended.");
                }
                JsonObject task = user.tasks.get(key);
                if (task != null && task.get("state").getAsString().equals("complete")) {
                    return Backend.reply("0", "You have already done this offer.");
                }
                task = new JsonObject();
                task.addProperty("state", "start");
                task.addProperty("createDate", Backend.date(new Date(), "yyyy-MM-dd"));
                task.addProperty("deviceTracId", Backend.value(form, "uniqueId"));
                task.add("steps", new JsonObject());
                user.tasks.put(key, task);
                return Backend.reply("1", "");
            }
        });
        backend.route("taskStatus", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject task = user.tasks.get(Backend.value(form, "campId"));
                if (task == null || !task.get("state").getAsString().equals("start")) {
                    return Backend.reply("0", "No task of yours is running for this offer.");
                }
                if (Backend.value(form, "status").equals("fail")) {
                    user.tasks.remove(Backend.value(form, "campId"));
                    return Backend.reply("1", "The task was cancelled.");
                }
                return Backend.reply("1", "");
            }
        });
        backend.route("offerDetails", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject campaign = campaign(backend, Backend.value(form, "campId"));
                if (campaign == null) {
                    return Backend.reply("0", "This offer has ended.");
                }
                JsonObject json = campaign.deepCopy();
                json.remove("group");
                json.addProperty("status", "1");
                json.addProperty("message", "");
                return json;
            }
        });
        backend.route("special_camp", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject campaign = campaign(backend, Backend.value(form, "campId"));
                if (campaign == null) {
                    return Backend.reply("0", "This offer has ended.");
                }
                if (done(user, campaign)) {
                    return Backend.reply("3", "You have already done this offer.");
                }
                JsonObject json = Backend.reply("1", "");
                json.add("displayName", campaign.get("appName"));
                json.add("campaignKey", campaign.get("campaignKey"));
                json.add("amount", campaign.get("reward"));
                json.add("description", campaign.get("appDesc"));
                json.add("imageUrl", campaign.get("imageUrl"));
                for (String url : new String[] {"headerUrl", "footerUrl", "bannerUrl"}) {
                    json.addProperty(url, campaign.has(url) ? campaign.get(url).getAsString() : "");
                }
                return json;
            }
        });
        HttpHandler page = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String id = path.substring(path.lastIndexOf('/') + 1).split("-")[0];
                StringBuilder html = new StringBuilder();
                synchronized (backend) {
                    for (Backend.User user : backend.users.values()) {
                        if (user.id.equals(id)) {
                            html.append("<html><body><h1>Offers for ").append(user.fields.get("userName")).append("</h1><ul>");
                            for (JsonElement element : backend.list("campaigns")) {
                                JsonObject campaign = element.getAsJsonObject();
                                if (!done(user, campaign)) {
                                    html.append("<li><a href=\"https://play.google.com/store/apps/details?id=")
                                            .append(campaign.get("packageName").getAsString()).append("\">")
                                            .append(campaign.get("title").getAsString()).append("</a> ")
                                            .append(campaign.get("reward").getAsString()).append(" coins</li>");
                                }
                            }
                            html.append("</ul></body></html>");
                        }
                    }
                }
                if (html.length() == 0) {
                    Backend.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    Backend.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        };
        backend.server.createContext("/mojo/home/", page);
        backend.server.createContext("/mojo/offerwall/", page);
    }

    static JsonObject campaign(Backend backend, String key) {
        return Backend.find(backend.list("campaigns"), "campaignKey", key);
    }

    /** True once the user's install of the campaign is complete and each retention day settled. */
    static boolean done(Backend.User user, JsonObject campaign) {
        JsonObject task = user.tasks.get(campaign.get("campaignKey").getAsString());
        if (task == null || !task.get("state").getAsString().equals("complete")) {
            return false;
        }
        int days = campaign.has("retention_data") ? campaign.getAsJsonArray("retention_data").size() : 0;
        return task.getAsJsonObject("steps").size() >= days;
    }
}

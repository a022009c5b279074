// Part of the backend stand-in (see Backend.java): the user's offer tasks in progress (the list,
// the install check, a retry, the retention days, reports of a missing reward) and the social
// tasks (the list of a network, the profile posted from it, a share).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TaskEndpoints {

    static void register(final Backend backend) {
        final List<JsonObject> reports = new ArrayList<JsonObject>();
        backend.route("ongoingTasks", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonArray rows = new JsonArray();
                for (Map.Entry<String, JsonObject> entry : user.tasks.entrySet()) {
                    JsonObject campaign = OfferEndpoints.campaign(backend, entry.getKey());
                    if (campaign == null || OfferEndpoints.done(user, campaign)) {
                        continue;
                    }
                    JsonObject task = entry.getValue();
                    boolean installed = task.get("state").getAsString().equals("complete");
                    JsonObject row = new JsonObject();
                    for (String key : new String[] {"campaignKey", "appName", "imageUrl", "reward", "totalReward",
                            "category", "clientTrackingUrl", "packageName", "postBack"}) {
                        row.addProperty(key, text(campaign, key));
                    }
                    row.addProperty("totalMojo", text(campaign, "reward"));
                    row.addProperty("createDate", task.get("createDate").getAsString());
                    row.addProperty("deviceTracId", task.get("deviceTracId").getAsString());
                    row.addProperty("timeOpenedApp", "0");
                    row.addProperty("historyType", installed ? "1" : "0");
                    JsonArray days = new JsonArray();
                    for (JsonElement element : steps(campaign)) {
                        JsonObject step = element.getAsJsonObject();
                        String id = step.get("id").getAsString();
                        JsonObject day = new JsonObject();
                        day.addProperty("id", id);
                        day.addProperty("day", step.get("day").getAsString());
                        day.addProperty("reward", step.get("mojo").getAsString());
                        String status = text(task.getAsJsonObject("steps"), id);
                        day.addProperty("status", status.isEmpty() ? "start" : status);
                        day.addProperty("isClaim", installed && status.isEmpty() && due(task, step) ? "1" : "0");
                        days.add(day);
                    }
                    row.add("retention_data", days);
                    rows.add(row);
                }
                return Backend.rows(rows);
            }
        });
        backend.route("verifyInstall", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject task = user.tasks.get(Backend.value(form, "campId"));
                JsonObject campaign = OfferEndpoints.campaign(backend, Backend.value(form, "campId"));
                if (task == null || campaign == null) {
                    return Backend.reply("0", "You have not started this offer.");
                }
                if (!task.get("state").getAsString().equals("start")) {
                    return Backend.reply("0", "Your install of this app is already verified.");
                }
                if (!Backend.value(form, "isAppInstalled").equals("1")) {
                    return Backend.reply("3", "The app is not installed on your device.");
                }
                String installDate = Backend.value(form, "appInstalledDate");
                task.addProperty("state", "complete");
                task.addProperty("installDate", installDate.isEmpty() ? LocalDate.now().toString() : installDate);
                backend.book(user, Backend.COINS, new BigDecimal(text(campaign, "reward")), "Installed " + text(campaign, "appName"));
                return Backend.reply("1", "You earned " + text(campaign, "reward") + " coins.");
            }
        });
        backend.route("claim", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject task = user.tasks.get(Backend.value(form, "campId"));
                if (task == null || !task.get("deviceTracId").getAsString().equals(Backend.value(form, "id"))) {
                    return Backend.reply("0", "You have not started this offer.");
                }
                if (!task.get("state").getAsString().equals("start")) {
                    return Backend.reply("0", "Your install of this app is already verified.");
                }
                task.addProperty("createDate", LocalDate.now().toString());
                return Backend.reply("1", "Try the offer again.");
            }
        });
        backend.route("retentionClaim", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject task = user.tasks.get(Backend.value(form, "campId"));
                JsonObject campaign = OfferEndpoints.campaign(backend, Backend.value(form, "campId"));
                if (task == null || campaign == null || !task.get("state").getAsString().equals("complete")) {
                    return Backend.reply("0", "Your install of this app is not verified yet.");
                }
                BigDecimal earned = BigDecimal.ZERO;
                for (JsonElement element : JsonParser.parseString(Backend.value(form, "rArray")).getAsJsonArray()) {
                    JsonObject claim = element.getAsJsonObject();
                    for (JsonElement stepElement : steps(campaign)) {
                        JsonObject step = stepElement.getAsJsonObject();
                        String id = step.get("id").getAsString();
                        if (!id.equals(text(claim, "id")) || task.getAsJsonObject("steps").has(id) || !due(task, step)) {
                            continue;
                        }
                        if (claim.has("lastInstall") && !text(claim, "lastInstall").equals(text(task, "installDate"))) {
                            task.getAsJsonObject("steps").addProperty(id, "fail");
                        } else {
                            task.getAsJsonObject("steps").addProperty(id, "complete");
                            BigDecimal reward = new BigDecimal(step.get("mojo").getAsString());
                            backend.book(user, Backend.COINS, reward, text(campaign, "appName") + " day " + step.get("day").getAsString());
                            earned = earned.add(reward);
                        }
                    }
                }
                if (earned.signum() == 0) {
                    return Backend.reply("0", "There is no reward due for this app. It must stay installed since your first install.");
                }
                return Backend.reply("1", "You earned " + earned.toPlainString() + " coins.");
            }
        });
        backend.route("missingMojo", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject report = new JsonObject();
                report.addProperty("userId", user.id);
                for (String key : new String[] {"id", "app_name", "mojo", "missing_date", "missing_time", "app_ever", "app_before"}) {
                    report.addProperty(key, Backend.value(form, key));
                }
                reports.add(report);
                return Backend.reply("1", "Report #" + reports.size() + " received. We will look into it.");
            }
        });
        backend.route("socialTasks", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonArray rows = new JsonArray();
                JsonObject network = network(backend, Backend.value(form, "type"));
                for (JsonElement element : network == null ? new JsonArray() : network.getAsJsonArray("tasks")) {
                    JsonObject task = element.getAsJsonObject();
                    if (!shared(user, network, task)) {
                        JsonObject row = new JsonObject();
                        for (String key : new String[] {"id", "name", "details", "reward", "iconUrl", "shareTitle"}) {
                            row.add(key, task.get(key));
                        }
                        row.addProperty("shareUrl", link(backend, user));
                        rows.add(row);
                    }
                }
                return Backend.rows(rows);
            }
        });
        backend.route("socialProfile", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject network = network(backend, Backend.value(form, "socialType"));
                if (network == null) {
                    return Backend.reply("0", "Unknown network.");
                }
                JsonObject account = account(user, network);
                for (String key : new String[] {"fullName", "email", "friendsCount", "gender", "location", "dob"}) {
                    account.addProperty(key, Backend.value(form, key));
                }
                return Backend.reply("1", "");
            }
        });
        backend.route("socialShare", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject network = network(backend, Backend.value(form, "socialType"));
                for (JsonElement element : network == null ? new JsonArray() : network.getAsJsonArray("tasks")) {
                    JsonObject task = element.getAsJsonObject();
                    if (text(task, "id").equals(Backend.value(form, "id"))) {
                        if (shared(user, network, task)) {
                            return Backend.reply("0", "You have already done this task.");
                        }
                        account(user, network).getAsJsonArray("shared").add(text(task, "id"));
                        backend.book(user, Backend.COINS, new BigDecimal(text(task, "reward")), text(task, "name"));
                        JsonObject json = Backend.reply("1", "You earned " + text(task, "reward") + " coins. Share your link too:");
                        json.addProperty("link", link(backend, user));
                        json.addProperty("text", text(task, "text"));
                        return json;
                    }
                }
                return Backend.reply("0", "This task has ended.");
            }
        });
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    private static JsonArray steps(JsonObject campaign) {
        return campaign.has("retention_data") ? campaign.getAsJsonArray("retention_data") : new JsonArray();
    }

    /** True once the retention step's day has come since the verified install. */
    private static boolean due(JsonObject task, JsonObject step) {
        return !LocalDate.parse(text(task, "installDate")).plusDays(step.get("day").getAsLong()).isAfter(LocalDate.now());
    }

    private static JsonObject network(Backend backend, String type) {
        return Backend.find(backend.list("social"), "type", type);
    }

    /** The user's record of this network, made on first use. */
    private static JsonObject account(Backend.User user, JsonObject network) {
        JsonObject account = user.social.get(text(network, "type"));
        if (account == null) {
            account = new JsonObject();
            account.add("shared", new JsonArray());
            user.social.put(text(network, "type"), account);
        }
        return account;
    }

    private static boolean shared(Backend.User user, JsonObject network, JsonObject task) {
        JsonObject account = user.social.get(text(network, "type"));
        return account != null && account.getAsJsonArray("shared").contains(task.get("id"));
    }

    /** The user's referral link, which shares carry. */
    private static String link(Backend backend, Backend.User user) {
        return backend.baseUrl() + "r/" + user.fields.get("referralCode");
    }
}

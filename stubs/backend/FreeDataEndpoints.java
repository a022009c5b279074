// Part of the backend stand-in (see Backend.java): free-data offers and the data-usage upload, the
// deal sections and shops, and the deals feed of the third-party offer network that DealsFragment2
// reads (served at the path the app asks for under the deals_feed_host string).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class FreeDataEndpoints {

    static void register(final Backend backend) {
        // "userId/campaignKey" of each free-data offer a user has started
        final Set<String> started = new HashSet<String>();

        backend.route("freeDataList", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonArray offers = new JsonArray();
                for (JsonElement element : backend.list("freeData")) {
                    JsonObject offer = element.getAsJsonObject();
                    String key = offer.get("campaignKey").getAsString();
                    JsonObject campaign = OfferEndpoints.campaign(backend, key);
                    JsonObject item = new JsonObject();
                    item.addProperty("campaignKey", key);
                    item.addProperty("packageName", campaign.get("packageName").getAsString());
                    item.addProperty("appName", campaign.get("appName").getAsString());
                    item.addProperty("imageUrl", campaign.get("imageUrl").getAsString());
                    item.addProperty("data_size", offer.get("data_size").getAsInt());
                    item.addProperty("start_camp", started.contains(user.id + "/" + key) ? 1 : 0);
                    item.addProperty("use_data", used(backend, user, campaign).doubleValue());
                    offers.add(item);
                }
                return Backend.rows(offers);
            }
        });

        backend.route("startCampaign", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                String key = Backend.value(form, "campId");
                if (freeData(backend, key) == null) {
                    return Backend.reply("0", "This free-data offer has ended.");
                }
                started.add(user.id + "/" + key);
                return Backend.reply("1", "");
            }
        });

        backend.route("dataUsage", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonArray usage;
                try {
                    String hex = Backend.value(form, "rArraydata");
                    byte[] bytes = new byte[hex.length() / 2];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                    }
                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE,
                            new SecretKeySpec(user.token.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                            new IvParameterSpec(user.authToken.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
                    usage = JsonParser.parseString(new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).trim()).getAsJsonArray();
                } catch (Exception e) {
                    return Backend.reply("0", "The data usage could not be read.");
                }
                BigDecimal total = BigDecimal.ZERO;
                for (JsonElement element : usage) {
                    JsonObject entry = element.getAsJsonObject();
                    String key = entry.get("campaignKey").getAsString();
                    JsonObject offer = freeData(backend, key);
                    if (offer == null || !started.contains(user.id + "/" + key)) {
                        continue;
                    }
                    JsonObject campaign = OfferEndpoints.campaign(backend, key);
                    BigDecimal left = offer.get("data_size").getAsBigDecimal().subtract(used(backend, user, campaign));
                    BigDecimal add = new BigDecimal(entry.get("data").getAsString().replace(',', '.')).min(left);
                    if (add.signum() > 0) {
                        backend.book(user, Backend.DATA, add, campaign.get("appName").getAsString());
                        total = total.add(add);
                    }
                }
                return Backend.reply("1", total.toPlainString() + " MB of data added.");
            }
        });

        backend.route("deals", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                return inCountry(backend, "dealSections", user);
            }
        });

        backend.route("shops", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                return inCountry(backend, "shops", user);
            }
        });

        backend.serve("/offers/19/o/YOUR_NEXTPUT_APP_KEY/f", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String affId = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : (query == null ? "" : query).split("&")) {
                    if (pair.startsWith("aff_id=")) {
                        affId = URLDecoder.decode(pair.substring("aff_id=".length()), "UTF-8");
                    }
                }
                boolean known;
                synchronized (backend) {
                    known = backend.userById(affId.split("_")[0]) != null;
                }
                JsonArray offers = new JsonArray();
                if (known) {
                    for (JsonElement element : backend.list("feedDeals")) {
                        JsonObject deal = element.getAsJsonObject();
                        BigDecimal original = deal.get("original_price").getAsBigDecimal();
                        JsonObject desc2 = new JsonObject();
                        desc2.addProperty("merchant_name", deal.get("merchant_name").getAsString());
                        desc2.addProperty("off_percent", BigDecimal.ONE.subtract(deal.get("current_price").getAsBigDecimal()
                                .divide(original, 2, RoundingMode.HALF_UP)).movePointRight(2).intValue());
                        desc2.addProperty("original_price", deal.get("original_price").getAsString());
                        desc2.addProperty("current_price", deal.get("current_price").getAsString());
                        desc2.addProperty("detail", deal.get("detail").getAsString());
                        JsonObject offer = new JsonObject();
                        offer.addProperty("desc1", deal.get("desc1").getAsString());
                        offer.addProperty("desc2", desc2.toString());
                        offer.addProperty("image_url", deal.get("image_url").getAsString());
                        offer.addProperty("updated_at", deal.get("updated_at").getAsString());
                        offer.addProperty("click_url", deal.get("click_url").getAsString() + "?aff_id=" + affId);
                        offers.add(offer);
                    }
                }
                JsonObject json = new JsonObject();
                json.addProperty("success", known);
                json.add("offers", offers);
                Backend.send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static JsonObject freeData(Backend backend, String key) {
        return Backend.find(backend.list("freeData"), "campaignKey", key);
    }

    /** MB already given back for using the campaign's app: the user's data credits under its name. */
    private static BigDecimal used(Backend backend, Backend.User user, JsonObject campaign) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Backend.Entry entry : backend.ledger) {
            if (entry.user == user && entry.unit.equals(Backend.DATA)
                    && entry.label.equals(campaign.get("appName").getAsString())) {
                sum = sum.add(entry.amount);
            }
        }
        return sum;
    }

    private static JsonObject inCountry(Backend backend, String name, Backend.User user) {
        JsonArray items = new JsonArray();
        for (JsonElement element : backend.list(name)) {
            String country = element.getAsJsonObject().get("country").getAsString();
            if (country.isEmpty() || country.equals(user.fields.get("countryCode"))) {
                items.add(element);
            }
        }
        return Backend.rows(items);
    }
}

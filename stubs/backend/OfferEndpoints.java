// Part of the backend stand-in (see Backend.java): the home offer list.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class OfferEndpoints {

    static void register(final Backend backend) {
        backend.route("offer", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonArray pages = new JsonArray();
                for (JsonElement element : backend.list("pages")) {
                    JsonObject page = element.getAsJsonObject().deepCopy();
                    JsonArray items = new JsonArray();
                    for (JsonElement campaign : backend.list("campaigns")) {
                        if (campaign.getAsJsonObject().get("group").getAsInt() == page.get("type").getAsInt()) {
                            items.add(campaign);
                        }
                    }
                    page.add("items", items);
                    pages.add(page);
                }
                JsonObject json = Backend.reply("1", "");
                json.add("response", pages);
                return json;
            }
        });
    }
}

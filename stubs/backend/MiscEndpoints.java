// Part of the backend stand-in (see Backend.java): coupon codes, the About screen's text, and the
// country lookup by the caller's address.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class MiscEndpoints {

    static void register(final Backend backend) {
        backend.route("coupon", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                String code = Backend.value(form, "code").trim();
                for (JsonElement element : backend.list("coupons")) {
                    JsonObject coupon = element.getAsJsonObject();
                    if (!coupon.get("code").getAsString().equalsIgnoreCase(code)) {
                        continue;
                    }
                    String label = "Coupon " + coupon.get("code").getAsString();
                    for (Backend.Entry entry : backend.ledger) {
                        if (entry.user == user && entry.label.equals(label)) {
                            return Backend.reply("0", "You have already used this coupon.");
                        }
                    }
                    BigDecimal amount = coupon.get("amount").getAsBigDecimal();
                    backend.book(user, Backend.COINS, amount, label);
                    return Backend.reply("1", amount.toPlainString() + " coins added to your wallet.");
                }
                return Backend.reply("0", "This coupon code is not valid.");
            }
        });
        backend.route("version", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                JsonObject json = Backend.reply("1", "");
                json.addProperty("aboutText", backend.setting("aboutText"));
                return json;
            }
        });
        // As a country-by-address service: the plain country code of the caller's address, from
        // the table in catalogue.json ("" for an address it doesn't hold).
        backend.serve("/country", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonElement country = backend.catalogue.getAsJsonObject("countryByAddress")
                        .get(exchange.getRemoteAddress().getAddress().getHostAddress());
                Backend.send(exchange, 200, "text/plain",
                        (country == null ? "" : country.getAsString()).getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}

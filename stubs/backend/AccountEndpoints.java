// Part of the backend stand-in (see Backend.java): the account — profile edits, PayPal e-mail,
// password and secure mode, the profile picture (uploaded, then served under /uploads/), referral
// stats and the mobile verification.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AccountEndpoints {
    /** Ledger lines that credit a referrer start with this label. */
    static final String REFERRAL_LABEL = "Referral";

    static void register(final Backend backend) {
        final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

        backend.route("updateProfile", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                if (form.containsKey("referral")) {
                    return addReferrer(backend, user, Backend.value(form, "referral").trim());
                }
                if (form.containsKey("age")) {
                    String age = Backend.value(form, "age").trim();
                    if (!age.matches("\\d{1,3}") || Integer.parseInt(age) < 1 || Integer.parseInt(age) > 120) {
                        return Backend.reply("0", "Please enter an age between 1 and 120.");
                    }
                    user.fields.put("age", String.valueOf(Integer.parseInt(age)));
                    return Backend.reply("1", "Your age has been updated.");
                }
                String name = Backend.value(form, "userName").trim();
                if (name.length() == 0) {
                    return Backend.reply("0", "Please enter your name.");
                }
                user.fields.put("userName", name);
                return Backend.reply("1", "Your name has been updated.");
            }
        });
        backend.route("paypal", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                String email = Backend.value(form, "paypalEmail").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return Backend.reply("0", "Please enter a valid PayPal e-mail address.");
                }
                if ("1".equals(user.fields.get("secureMode")) && !user.password.equals(Backend.value(form, "password"))) {
                    return Backend.reply("0", "The password is wrong.");
                }
                user.fields.put("paypalEmail", email);
                return Backend.reply("1", "Your PayPal e-mail is now " + email + ".");
            }
        });
        backend.route("changePassword", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                if (user.password.length() > 0 && !user.password.equals(Backend.value(form, "oPass"))) {
                    return Backend.reply("0", "The old password is wrong.");
                }
                if (Backend.value(form, "newPass").length() == 0) {
                    return Backend.reply("0", "Please enter a new password.");
                }
                user.password = Backend.value(form, "newPass");
                user.fields.put("hasPassword", "1");
                return Backend.reply("1", "Your password has been changed.");
            }
        });
        backend.route("forgotPassword", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                String email = Backend.value(form, "email").trim().toLowerCase();
                if (!backend.users.containsKey(email)) {
                    return Backend.reply("0", "No account for " + email + ".");
                }
                return Backend.reply("1", "A mail to reset your password has been sent to " + email + ".");
            }
        });
        backend.route("secureMode", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                String password = Backend.value(form, "password");
                if ("1".equals(user.fields.get("secureMode"))) {
                    if (!user.password.equals(password)) {
                        return Backend.reply("0", "The password is wrong.");
                    }
                    user.fields.put("secureMode", "0");
                    return Backend.reply("1", "Secure mode is off.");
                }
                if (password.length() > 0) {
                    user.password = password;
                    user.fields.put("hasPassword", "1");
                } else if (user.password.length() == 0) {
                    return Backend.reply("0", "Please enter a password.");
                }
                user.fields.put("secureMode", "1");
                return Backend.reply("1", "Secure mode is on.");
            }
        });
        backend.route("uploadImage", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                byte[] image;
                try {
                    image = Base64.getDecoder().decode(Backend.value(form, "image"));
                } catch (IllegalArgumentException e) {
                    image = new byte[0];
                }
                if (image.length == 0) {
                    return Backend.reply("0", "Please choose a picture.");
                }
                String name = user.id + "-" + (images.size() + 1) + ".jpg";
                images.put(name, image);
                user.fields.put("profileImageUrl", backend.baseUrl() + "uploads/" + name);
                JsonObject json = Backend.reply("1", "Your picture has been updated.");
                json.addProperty("profileImageUrl", user.fields.get("profileImageUrl"));
                return json;
            }
        });
        backend.serve("/uploads/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] image = images.get(exchange.getRequestURI().getPath().substring("/uploads/".length()));
                if (image == null) {
                    Backend.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    Backend.send(exchange, 200, "image/jpeg", image);
                }
            }
        });
        backend.route("referral", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                int friends = 0;
                int inactive = 0;
                for (Backend.User other : backend.users.values()) {
                    if (user.id.equals(other.fields.get("referredBy"))) {
                        friends++;
                        if (!hasEarned(backend, other)) {
                            inactive++;
                        }
                    }
                }
                BigDecimal earned = BigDecimal.ZERO;
                for (Backend.Entry entry : backend.ledger) {
                    if (entry.user == user && entry.label.startsWith(REFERRAL_LABEL)) {
                        earned = earned.add(entry.amount);
                    }
                }
                JsonObject json = Backend.reply("1", "");
                json.addProperty("shareLink", backend.baseUrl() + "r/<ReferralCode>");
                json.addProperty("shareText", backend.setting("shareText"));
                json.addProperty("friendReferred", String.valueOf(friends));
                json.addProperty("earnedReferrals", earned.stripTrailingZeros().toPlainString());
                json.addProperty("inactiveFriend", String.valueOf(inactive));
                json.addProperty("referralReward", backend.catalogue.getAsJsonObject("referral").get("reward").getAsString());
                return json;
            }
        });
        backend.route("api", new Backend.Endpoint() {
            @Override
            public JsonObject handle(Map<String, String> form, Backend.User user) {
                String number = Backend.value(form, "mobile_code").trim();
                if (!"1".equals(Backend.value(form, "mobile_verified")) || number.length() == 0) {
                    return Backend.reply("3", "Your mobile number could not be verified. Please try again.");
                }
                user.fields.put("mobile_verified", "1");
                user.fields.put("mobile_code", number);
                user.fields.put("mobileNumber", number);
                return Backend.reply("1", "Your mobile number " + number + " is verified.");
            }
        });
    }

    static boolean hasEarned(Backend backend, Backend.User user) {
        for (Backend.Entry entry : backend.ledger) {
            if (entry.user == user && entry.amount.signum() > 0) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject addReferrer(Backend backend, Backend.User user, String code) {
        JsonObject json;
        if (user.fields.get("referredBy").length() > 0) {
            json = Backend.reply("0", "A referrer has already been added.");
        } else if (code.equals(user.fields.get("referralCode"))) {
            json = Backend.reply("0", "You can't use your own referral code.");
        } else {
            json = Backend.reply("0", "There is no user with the referral code " + code + ".");
            for (Backend.User other : backend.users.values()) {
                if (code.equals(other.fields.get("referralCode"))) {
                    user.fields.put("referredBy", other.id);
                    json = Backend.reply("1", "Referrer added.");
                }
            }
        }
        boolean added = user.fields.get("referredBy").length() > 0;
        user.fields.put("referal_updated", added ? "1" : "0");
        json.addProperty("referal_updated", added ? "1" : "0");
        return json;
    }
}

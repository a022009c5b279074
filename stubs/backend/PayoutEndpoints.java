// Part of the backend stand-in (see Backend.java): the history lists, mobile recharge, data plans and
// the other payouts (gift cards, PayPal, Paytm, coupons), paid out from the ledger.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PayoutEndpoints {

    /** One payout: its ledger line, what it paid for and where it went. */
    private static class Payout {
        final int id;
        final Backend.Entry entry;
        final String type;
        final String target;

        Payout(int id, Backend.Entry entry, String type, String target) {
            this.id = id;
            this.entry = entry;
            this.type = type;
            this.target = target;
        }
    }

    private final Backend backend;
    private final List<Payout> payouts = new ArrayList<Payout>();
    private final List<Payout> reports = new ArrayList<Payout>();
    /** The OTP each user was last sent: mobile, goalId and code. */
    private final Map<Backend.User, String[]> otps = new HashMap<Backend.User, String[]>();
    private final SecureRandom random = new SecureRandom();

    private PayoutEndpoints(Backend backend) {
        this.backend = backend;
    }

    static void register(final Backend backend) {
        final PayoutEndpoints endpoints = new PayoutEndpoints(backend);
        for (final String name : new String[] {"earnings", "recharge", "data", "missingRecharge", "operators",
                "rechargeValues", "dataPlans", "redeemData", "payoutList", "payout", "payoutOtp", "mrupeeOtp"}) {
            backend.route(name, new Backend.Endpoint() {
                @Override
                public JsonObject handle(Map<String, String> form, Backend.User user) {
                    return endpoints.handle(name, form, user);
                }
            });
        }
    }

    private JsonObject handle(String name, Map<String, String> form, Backend.User user) {
        if (name.equals("earnings")) {
            return history(user, Backend.COINS, "date", "type", "amount");
        } else if (name.equals("data")) {
            return history(user, Backend.DATA, "create_date", "app_name", "data");
        } else if (name.equals("recharge")) {
            String payMode = Backend.value(form, "pay_mode");
            if (payMode.length() == 0) {
                return payoutList(user);
            }
            return payMode.equals("recharge") ? recharge(form, user) : Backend.reply("0", "Unknown payout mode.");
        } else if (name.equals("missingRecharge")) {
            return missingRecharge(form, user);
        } else if (name.equals("operators")) {
            return operators(user);
        } else if (name.equals("rechargeValues")) {
            return rechargeValues(form);
        } else if (name.equals("dataPlans")) {
            return Backend.rows(backend.list("dataPlans"));
        } else if (name.equals("redeemData")) {
            return redeemData(form, user);
        } else if (name.equals("payoutList")) {
            return catalogue(user);
        } else if (name.equals("payout")) {
            String payMode = Backend.value(form, "pay_mode");
            return payMode.equals("coupon") || payMode.equals("mrupee") ? sendOtp(form, user) : payout(form, user);
        }
        return checkOtp(form, user);
    }

    /** The user's credits in one unit, newest first. */
    private JsonObject history(Backend.User user, String unit, String dateKey, String labelKey, String amountKey) {
        JsonArray rows = new JsonArray();
        for (int i = backend.ledger.size() - 1; i >= 0; i--) {
            Backend.Entry entry = backend.ledger.get(i);
            if (entry.user == user && entry.unit.equals(unit) && entry.amount.signum() > 0) {
                JsonObject row = new JsonObject();
                row.addProperty(dateKey, Backend.date(entry.date, "dd-MM-yyyy HH:mm:ss"));
                row.addProperty(labelKey, entry.label);
                row.addProperty(amountKey, entry.amount.stripTrailingZeros().toPlainString());
                rows.add(row);
            }
        }
        return Backend.rows(rows);
    }

    private JsonObject payoutList(Backend.User user) {
        JsonArray rows = new JsonArray();
        for (int i = payouts.size() - 1; i >= 0; i--) {
            Payout payout = payouts.get(i);
            if (payout.entry.user == user) {
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(payout.id));
                row.addProperty("date", Backend.date(payout.entry.date, "yyyy-MM-dd HH:mm:ss"));
                row.addProperty("type", payout.type);
                row.addProperty("mojoAmount", payout.entry.amount.negate().stripTrailingZeros().toPlainString());
                row.addProperty("appName", payout.target);
                rows.add(row);
            }
        }
        return Backend.rows(rows);
    }

    private JsonObject recharge(Map<String, String> form, Backend.User user) {
        String mobile = Backend.value(form, "mobile");
        String operator = Backend.value(form, "operator");
        String mode = backend.setting("rechargeType");
        JsonObject settings = backend.catalogue.getAsJsonObject("recharge");
        BigDecimal amount = number(Backend.value(form, "amount"));
        String refusal = null;
        if (!passwordMatches(user, Backend.value(form, "password"))) {
            refusal = "The password is wrong.";
        } else if (mode.equals("international")) {
            JsonObject found = Backend.find(settings.getAsJsonArray("operators"), "id", operator);
            String prefix = prefix(user);
            if (found == null || !found.get("country_id").getAsString().equals(user.fields.get("countryCode"))) {
                refusal = "Please select an operator.";
            } else if (!mobile.startsWith(prefix) || !mobile.substring(prefix.length()).matches("\\d{6,12}")) {
                refusal = "Please enter a valid mobile number.";
            } else if (amount == null || !contains(found.getAsJsonArray("values"), Backend.value(form, "amount"))
                    || !found.get("currency").getAsString().equals(Backend.value(form, "currency_code"))) {
                refusal = "This operator has no such recharge value.";
            }
        } else if (!mobile.matches("\\d{10}")) {
            refusal = "Please enter a valid 10 digit mobile number.";
        } else if (mode.equals("acharya") ? !contains(settings.getAsJsonArray("acharyaOperators"), operator)
                || !contains(settings.getAsJsonArray("acharyaCircles"), Backend.value(form, "circle"))
                : !contains(settings.getAsJsonArray("domesticOperators"), operator)) {
            refusal = "Please select an operator.";
        }
        if (refusal == null) {
            refusal = unaffordable(user, amount);
        }
        JsonObject json = refusal != null ? Backend.reply("0", refusal) : unverified(form);
        if (json == null) {
            Backend.Entry entry = backend.book(user, Backend.COINS, amount.negate(), "Recharge " + mobile);
            payouts.add(new Payout(payouts.size() + 1, entry, "recharge", mobile));
            json = Backend.reply("1", "Your recharge of " + amount.toPlainString() + " to " + mobile + " is on its way.");
        }
        json.addProperty("amount", backend.balance(user, Backend.COINS).toPlainString());
        json.addProperty("payoutVerificationType", backend.catalogue.get("payoutVerification").getAsString());
        return json;
    }

    /** Why the user can't pay this amount out, or null. */
    private String unaffordable(Backend.User user, BigDecimal amount) {
        BigDecimal balance = backend.balance(user, Backend.COINS);
        if (amount == null || amount.signum() <= 0) {
            return "Please enter a valid amount.";
        } else if (balance.compareTo(new BigDecimal(backend.setting("minimumBalance"))) < 0) {
            return "You need a balance of at least " + backend.setting("minimumBalance") + " for a payout.";
        } else if (amount.compareTo(balance) > 0) {
            return "Your balance of " + balance.toPlainString() + " is too low for this payout.";
        }
        return null;
    }

    /** A "3" reply when the verification the catalogue asks for payouts is missing, else null. */
    private JsonObject unverified(Map<String, String> form) {
        String type = backend.catalogue.get("payoutVerification").getAsString();
        if (type.equals("1") && (!Backend.value(form, "emailVerified").equals("1")
                || Backend.value(form, "mailVerifedCode").length() == 0)) {
            return Backend.reply("3", "Please verify your Google account before a payout.");
        } else if (type.equals("2") && (!Backend.value(form, "mobile_verified").equals("1")
                || Backend.value(form, "mobile_code").length() == 0)) {
            return Backend.reply("3", "Please verify your mobile number before a payout.");
        }
        return null;
    }

    private boolean passwordMatches(Backend.User user, String password) {
        return user.password.length() == 0 || user.password.equals(password);
    }

    private JsonObject missingRecharge(Map<String, String> form, Backend.User user) {
        for (Payout payout : payouts) {
            if (String.valueOf(payout.id).equals(Backend.value(form, "id")) && payout.entry.user == user
                    && payout.type.equals("recharge")) {
                reports.add(payout);
                return Backend.reply("1", "Report #" + reports.size() + " received: we will check the recharge to "
                        + payout.target + " and get back to you.");
            }
        }
        return Backend.reply("0", "No such recharge of yours.");
    }

    private String prefix(Backend.User user) {
        JsonObject country = Backend.find(backend.list("countries"), "code", user.fields.get("countryCode"));
        return country == null ? "" : country.get("prefix").getAsString();
    }

    private JsonObject operators(Backend.User user) {
        JsonArray operators = new JsonArray();
        for (JsonElement element : backend.catalogue.getAsJsonObject("recharge").getAsJsonArray("operators")) {
            JsonObject found = element.getAsJsonObject();
            if (found.get("country_id").getAsString().equals(user.fields.get("countryCode"))) {
                JsonObject operator = new JsonObject();
                for (String key : new String[] {"id", "name", "country_id", "check_mobile_accepted"}) {
                    operator.add(key, found.get(key));
                }
                operators.add(operator);
            }
        }
        if (operators.size() == 0) {
            return Backend.reply("0", "Currently recharge service is not available in your country.");
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", "ok");
        response.add("operators", operators);
        JsonObject data = new JsonObject();
        data.add("response", response);
        JsonObject json = Backend.reply("1", "");
        json.addProperty("prefix", prefix(user));
        json.add("operator_data", data);
        return json;
    }

    private JsonObject rechargeValues(Map<String, String> form) {
        JsonObject operator = Backend.find(backend.catalogue.getAsJsonObject("recharge").getAsJsonArray("operators"), "id",
                Backend.value(form, "operator_id"));
        if (operator == null) {
            return Backend.reply("0", "Unknown operator.");
        }
        JsonArray values = new JsonArray();
        for (JsonElement value : operator.getAsJsonArray("values")) {
            JsonObject row = new JsonObject();
            row.add("operator_id", operator.get("id"));
            row.add("check_mobile_accepted", operator.get("check_mobile_accepted"));
            row.add("operator_currency", operator.get("currency"));
            row.add("operator_value", value);
            values.add(row);
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", "ok");
        response.add("values", values);
        JsonObject data = new JsonObject();
        data.add("response", response);
        JsonObject json = Backend.reply("1", "");
        json.add("recharge_value", data);
        return json;
    }

    private JsonObject redeemData(Map<String, String> form, Backend.User user) {
        JsonObject plan = Backend.find(backend.list("dataPlans"), "id", Backend.value(form, "plan_id"));
        if (plan == null) {
            return Backend.reply("0", "No such data plan.");
        }
        BigDecimal mb = new BigDecimal(plan.get("data_in_mb").getAsString());
        if (mb.compareTo(backend.balance(user, Backend.DATA)) > 0) {
            return Backend.reply("0", "You need " + mb.toPlainString() + " MB of data balance for this plan.");
        }
        backend.book(user, Backend.DATA, mb.negate(), "Data plan " + mb.toPlainString() + " MB");
        backend.book(user, Backend.COINS, new BigDecimal(plan.get("data_price").getAsString()),
                "Data " + mb.toPlainString() + " MB redeemed");
        JsonObject json = Backend.reply("1", "");
        json.addProperty("main_balance", backend.balance(user, Backend.COINS).toPlainString());
        json.addProperty("total_data", String.valueOf(backend.balance(user, Backend.DATA).intValue()));
        return json;
    }

    /** The countries, the user's own first, and every payout card. */
    private JsonObject catalogue(Backend.User user) {
        JsonArray countries = new JsonArray();
        for (JsonElement element : backend.list("countries")) {
            JsonObject country = new JsonObject();
            country.add("name", element.getAsJsonObject().get("name"));
            country.add("code", element.getAsJsonObject().get("code"));
            if (country.get("code").getAsString().equals(user.fields.get("countryCode"))) {
                JsonArray rest = countries;
                countries = new JsonArray();
                countries.add(country);
                countries.addAll(rest);
            } else {
                countries.add(country);
            }
        }
        JsonObject json = Backend.reply("1", "");
        json.add("countries", countries);
        json.add("payouts", backend.list("payouts"));
        return json;
    }

    private JsonObject item(String goalId) {
        for (JsonElement card : backend.list("payouts")) {
            JsonObject item = Backend.find(card.getAsJsonObject().getAsJsonArray("value"), "goalId", goalId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private JsonObject payout(Map<String, String> form, Backend.User user) {
        JsonObject item = item(Backend.value(form, "goalId"));
        String payMode = Backend.value(form, "pay_mode");
        String target = Backend.value(form, "paypal_email").trim();
        String refusal = null;
        if (item == null || !(payMode.equals(item.get("payMode").getAsString())
                || payMode.equals("paytm") && item.get("goalType").getAsString().equals("Paytm"))) {
            refusal = "This payout is not available.";
        } else if (!passwordMatches(user, Backend.value(form, "password"))) {
            refusal = "The password is wrong.";
        } else if (payMode.equals("paypal") && !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || payMode.equals("paytm") && !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+|\\d{10}")) {
            refusal = "Please enter a valid " + (payMode.equals("paytm") ? "e-mail or mobile number." : "e-mail.");
        } else {
            refusal = unaffordable(user, item.get("amount").getAsBigDecimal());
        }
        JsonObject json = refusal != null ? Backend.reply("0", refusal) : unverified(form);
        if (json == null) {
            String goalType = item.get("goalType").getAsString();
            String message;
            if (payMode.equals("giftcard")) {
                target = voucher();
                message = "Your " + goalType + " voucher code is <b>" + target + "</b>.";
            } else {
                message = "Your " + goalType + " payout of " + item.get("amount").getAsString() + " to " + target
                        + " is on its way.";
            }
            pay(user, item, target);
            json = Backend.reply("1", message);
        }
        return withBalance(json, user);
    }

    private void pay(Backend.User user, JsonObject item, String target) {
        String goalType = item.get("goalType").getAsString();
        Backend.Entry entry = backend.book(user, Backend.COINS, item.get("amount").getAsBigDecimal().negate(),
                goalType + " payout");
        payouts.add(new Payout(payouts.size() + 1, entry, goalType, target));
    }

    private JsonObject withBalance(JsonObject json, Backend.User user) {
        json.addProperty("main_balance", backend.balance(user, Backend.COINS).toPlainString());
        json.addProperty("payoutVerificationType", backend.catalogue.get("payoutVerification").getAsString());
        return json;
    }

    private JsonObject sendOtp(Map<String, String> form, Backend.User user) {
        JsonObject item = item(Backend.value(form, "goalId"));
        String mobile = Backend.value(form, "mobile");
        String refusal = null;
        if (item == null || !item.get("payMode").getAsString().equals(Backend.value(form, "pay_mode"))) {
            refusal = "This payout is not available.";
        } else if (!passwordMatches(user, Backend.value(form, "password"))) {
            refusal = "The password is wrong.";
        } else if (!mobile.matches("\\d{10}")) {
            refusal = "Please enter a valid 10 digit mobile number.";
        } else {
            refusal = unaffordable(user, item.get("amount").getAsBigDecimal());
        }
        JsonObject json = refusal != null ? Backend.reply("0", refusal) : unverified(form);
        if (json == null) {
            String code = String.format("%06d", random.nextInt(1000000));
            otps.put(user, new String[] {mobile, item.get("goalId").getAsString(), code});
            // This stub sends no SMS, unlike a real OTP service, which texts the code to the
            // mobile number. Here the code only goes to standard output and into the reply, so
            // whoever calls payoutOtp can read it straight back.
            System.out.println("Backend stand-in: OTP " + code + " for " + mobile);
            json = Backend.reply("1", "An OTP has been sent to " + mobile + ". (This stand-in sends no SMS: the OTP is "
                    + code + ".)");
        }
        return withBalance(json, user);
    }

    private JsonObject checkOtp(Map<String, String> form, Backend.User user) {
        String[] sent = otps.get(user);
        JsonObject item = item(Backend.value(form, "goalId"));
        JsonObject json;
        if (sent == null || item == null || !sent[0].equals(Backend.value(form, "mobile"))
                || !sent[1].equals(Backend.value(form, "goalId")) || !sent[2].equals(Backend.value(form, "otp"))) {
            json = Backend.reply("0", "The OTP is wrong.");
        } else {
            String refusal = unaffordable(user, item.get("amount").getAsBigDecimal());
            json = refusal != null ? Backend.reply("0", refusal) : unverified(form);
            if (json == null) {
                otps.remove(user);
                pay(user, item, sent[0]);
                user.fields.put("payoutMobile", sent[0]);
                json = Backend.reply("1", "Your " + item.get("goalType").getAsString() + " code <b>" + voucher()
                        + "</b> has been sent to " + sent[0] + ".");
            }
        }
        return withBalance(json, user);
    }

    private String voucher() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            if (i % 4 == 3 && i < 11) {
                code.append('-');
            }
        }
        return code.toString();
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}

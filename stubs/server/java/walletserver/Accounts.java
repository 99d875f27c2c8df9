/* Part of the stand-in for the app's JSON server (see WalletServer.java beside it). */
package walletserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import walletserver.WalletServer.Fail;

/** Login, sign up, password and PIN, profile, feedback and outlet registration. */
class Accounts {

    private static final Random random = new Random();

    static void register(final WalletServer s) {
        s.on("AppLogin", (m, auth) -> {
            JSONObject user = s.userByMobile(m.optString("mobileNumber").trim());
            if (user == null || !user.optString("password").equals(m.optString("password"))) {
                throw new Fail("Invalid mobile number or password.");
            }
            user.put("authoKey", s.newKey()).put("tokenNumber", s.newKey());
            JSONObject reply = balances(new JSONObject(), user)
                    .put("userId", user.getString("id"))
                    .put("authoKey", user.getString("authoKey"))
                    .put("tokenNumber", user.getString("tokenNumber"))
                    .put("outletId", user.optString("outletId", "0"))
                    .put("companyName", user.optString("companyName"))
                    .put("parentId", user.optString("parentId"))
                    .put("userType", user.optString("userType"))
                    .put("bank", rows(s.table("banks"), "bankId", "bankName"))
                    .put("account", rows(s.table("accounts"), "accountId", "bankId", "accountNumber", "ifscCode", "bankAddress"))
                    .put("holiday", rows(s.table("holidays"), "dateTime", "message"))
                    .put("androidbanner", rows(s.table("banners"), "imgUrl"))
                    .put("offers", rows(s.table("offers"), "message"))
                    .put("Message", "Login successful.");
            if (user.optString("userType").equals("Retailer")) {
                reply.put("operator", rows(s.table("operators"),
                        "operatorId", "operatorName", "instantPayCode", "serviceName", "imgUrl", "planCode"));
            }
            return reply;
        });

        s.on("SignUp", (m, auth) -> {
            String mobile = mobile(m.optString("mobileNumber"));
            String type = m.optString("userType");
            if (s.userByMobile(mobile) != null) {
                throw new Fail("This mobile number is already registered.");
            } else if (!Arrays.asList("Retailer", "Distributor", "ApiUser").contains(type)) {
                throw new Fail("Please select a user type.");
            } else if (m.optString("companyName").trim().isEmpty()) {
                throw new Fail("Please enter your name.");
            }
            password(m.optString("password"));
            String pin = String.valueOf(1000 + random.nextInt(9000));
            s.insert("users", new JSONObject()
                    .put("mobileNumber", mobile).put("password", m.optString("password")).put("pin", pin)
                    .put("userType", type).put("parentId", "1").put("outletId", "0")
                    .put("companyName", m.optString("companyName").trim()).put("name", "").put("lastName", "")
                    .put("email", "").put("address", "").put("stateId", "0").put("cityId", "0").put("pincode", "")
                    .put("panNumber", "").put("alternateNumber", "0")
                    .put("commissionType", m.optString("commissionType", "0"))
                    .put("currentBalance", "0.00").put("utilityBalance", "0.00")
                    .put("authoKey", "").put("tokenNumber", "")
                    .put("addDate", WalletServer.now()));
            s.sendSms(mobile, "Welcome to MPay Wallet. Your transaction PIN is " + pin);
            return new JSONObject().put("Message", "Registration successful. Please login.");
        });

        s.on("ForgotPassword", (m, auth) -> {
            JSONObject user = registered(s, m.optString("mobileNumber"));
            sendOtp(s, "reset:" + user.getString("id"), user.getString("mobileNumber"), "Password reset");
            return new JSONObject().put("Message", "OTP has been sent to your registered mobile number.");
        });

        s.on("ResetPassword", (m, auth) -> {
            JSONObject user = registered(s, m.optString("mobileNumber"));
            password(m.optString("password"));
            checkOtp(s, "reset:" + user.getString("id"), m.optString("otp"));
            user.put("password", m.optString("password"));
            return new JSONObject().put("Message", "Password changed successfully. Please login.");
        });

        s.on("GetBalance", (m, auth) -> balances(new JSONObject(), s.caller(m, auth)));

        s.on("GetProfileDetails", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            JSONObject data = new JSONObject()
                    .put("stateId", orZero(user, "stateId")).put("cityId", orZero(user, "cityId"))
                    .put("companyName", user.optString("companyName")).put("lastName", user.optString("lastName"))
                    .put("address", user.optString("address")).put("pincode", user.optString("pincode"))
                    .put("emailId", user.optString("email")).put("panNumber", user.optString("panNumber"))
                    .put("alternateNumber", orZero(user, "alternateNumber"));
            return balances(new JSONObject(), user).put("data", data)
                    .put("state", rows(s.table("states"), "stateId", "stateName"))
                    .put("city", rows(s.table("cities"), "cityId", "cityName", "stateId"));
        });

        s.on("UpdateProfile", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            JSONObject city = s.find("cities", "cityId", m.optString("cityId"));
            if (m.optString("companyName").trim().isEmpty()) {
                throw new Fail("Please enter your first name.");
            } else if (city == null || !city.optString("stateId").equals(m.optString("stateId"))) {
                throw new Fail("Please select your state and city.");
            }
            user.put("companyName", m.optString("companyName").trim()).put("lastName", m.optString("lastName"))
                    .put("email", m.optString("emailId")).put("alternateNumber", m.optString("alternateNumber"))
                    .put("pincode", m.optString("pincode")).put("panNumber", m.optString("panNumber"))
                    .put("address", m.optString("address")).put("stateId", m.optString("stateId"))
                    .put("cityId", m.optString("cityId"));
            return balances(new JSONObject(), user).put("Message", "Profile updated successfully.");
        });

        s.on("UpdatePassword", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            if (!user.optString("password").equals(m.optString("password"))) {
                throw new Fail("Old password is incorrect.");
            }
            password(m.optString("newPassword"));
            user.put("password", m.optString("newPassword"));
            return balances(new JSONObject(), user).put("Message", "Password changed successfully.");
        });

        s.on("PinOtp", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            sendOtp(s, "pin:" + user.getString("id"), user.getString("mobileNumber"), "Transaction PIN change");
            return new JSONObject().put("Message", "OTP has been sent to your registered mobile number.");
        });

        // The screen sends the OTP as "password" and the new PIN as "newPassword".
        s.on("UpdatePin", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            if (m.optString("newPassword").isEmpty()) {
                throw new Fail("Please enter new PIN.");
            }
            checkOtp(s, "pin:" + user.getString("id"), m.optString("password"));
            user.put("pin", m.optString("newPassword"));
            return new JSONObject().put("Message", "Transaction PIN changed successfully.");
        });

        s.on("AddFeedBack", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            if (m.optString("message").trim().isEmpty()) {
                throw new Fail("Please enter your feedback.");
            }
            s.insert("feedback", new JSONObject().put("userId", user.getString("id"))
                    .put("message", m.optString("message").trim()).put("date", WalletServer.now()));
            return new JSONObject().put("Message", "Thank you for your feedback.");
        });

        s.on("OutletOtp", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            sendOtp(s, "outlet:" + user.getString("id"), user.getString("mobileNumber"), "Outlet registration");
            return new JSONObject().put("Message", "OTP has been sent to your registered mobile number.");
        });

        s.on("OutletRegister", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            checkOtp(s, "outlet:" + user.getString("id"), m.optString("otp"));
            int last = 10000;
            for (JSONObject other : s.table("users")) {
                last = Math.max(last, other.optInt("outletId"));
            }
            user.put("outletId", String.valueOf(last + 1));
            return new JSONObject().put("outletId", user.getString("outletId"))
                    .put("Message", "Outlet registered successfully.");
        });
    }

    // ---- helpers, also used by Services ----

    /** Puts the user's two balances into a reply. */
    static JSONObject balances(JSONObject reply, JSONObject user) throws JSONException {
        return reply.put("currentBalance", user.optString("currentBalance", "0.00"))
                .put("utilityBalance", user.optString("utilityBalance", "0.00"));
    }

    /** The given fields of each row, as text. */
    static JSONArray rows(List<JSONObject> rows, String... fields) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject item = new JSONObject();
            for (String field : fields) {
                item.put(field, row.optString(field));
            }
            out.put(item);
        }
        return out;
    }

    static String mobile(String text) throws Fail {
        if (!text.trim().matches("\\d{10}")) {
            throw new Fail("Please enter a valid 10 digit mobile number.");
        }
        return text.trim();
    }

    /** Sends a new OTP for a purpose (key), replacing any earlier one. */
    static void sendOtp(WalletServer s, String key, String mobile, String purpose) throws JSONException {
        s.table("otps").removeAll(s.where("otps", "key", key));
        s.insert("otps", new JSONObject().put("key", key).put("otp", s.sendOtp(mobile, purpose)));
    }

    /** Accepts the OTP last sent for the key once. */
    static void checkOtp(WalletServer s, String key, String otp) throws Fail {
        JSONObject row = s.find("otps", "key", key);
        if (row == null || !row.optString("otp").equals(otp.trim())) {
            throw new Fail("Invalid OTP.");
        }
        s.table("otps").remove(row);
    }

    private static JSONObject registered(WalletServer s, String mobile) throws Fail {
        JSONObject user = s.userByMobile(mobile(mobile));
        if (user == null) {
            throw new Fail("This mobile number is not registered.");
        }
        return user;
    }

    private static void password(String password) throws Fail {
        if (password.length() < 6) {
            throw new Fail("The Password field must be at least 6 characters in length.");
        }
    }

    private static String orZero(JSONObject user, String field) {
        return user.optString(field).isEmpty() ? "0" : user.optString(field);
    }
}

/* Part of the stand-in for the app's JSON server (see WalletServer.java beside it). */
package walletserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import walletserver.WalletServer.Fail;

/** A user's members, balance transfers and reverts between them, and payment requests. */
class Members {

    private static final Random RANDOM = new Random();

    static void register(final WalletServer s) {
        s.on("AddMember", (multi, auth) -> {
            JSONObject user = s.caller(multi, auth);
            String mobile = Accounts.mobile(multi.optString("mobileNumber"));
            if (s.userByMobile(mobile) != null) {
                throw new Fail("This mobile number is already registered.");
            }
            String pin = String.valueOf(1000 + RANDOM.nextInt(9000));
            String password = String.valueOf(100000 + RANDOM.nextInt(900000));
            s.insert("users", new JSONObject()
                    .put("mobileNumber", mobile).put("password", password).put("pin", pin)
                    .put("userType", "Retailer").put("parentId", user.getString("id")).put("outletId", "0")
                    .put("companyName", multi.optString("companyName").trim()).put("name", "").put("lastName", "")
                    .put("email", "").put("address", multi.optString("address")).put("stateId", "0").put("cityId", "0")
                    .put("pincode", multi.optString("pincode")).put("panNumber", "").put("alternateNumber", "0")
                    .put("commissionType", user.optString("commissionType", "0"))
                    .put("currentBalance", "0.00").put("utilityBalance", "0.00")
                    .put("authoKey", "").put("tokenNumber", "")
                    .put("status", "Active").put("addDate", WalletServer.now()));
            s.sendSms(mobile, "Welcome to MPay Wallet. Your transaction PIN is " + pin + ". Your login password is " + password);
            return Accounts.balances(new JSONObject(), user).put("Message", "Member added. The password is sent by SMS to " + mobile + ".");
        });
        s.on("MemberList", (multi, auth) -> members(s, multi, auth, ""));
        s.on("SearchMember", (multi, auth) -> members(s, multi, auth, multi.optString("mobileNumber").trim()));
        s.on("TransferBalance", (multi, auth) -> transfer(s, multi, auth, "currentBalance"));
        s.on("UtilityBalanceTransfer", (multi, auth) -> transfer(s, multi, auth, "utilityBalance"));
        s.on("RevertBalance", (multi, auth) -> revert(s, multi, auth, "currentBalance"));
        s.on("UtilityBalanceRevert", (multi, auth) -> revert(s, multi, auth, "utilityBalance"));
        s.on("AddPaymentRequest", (multi, auth) -> {
            JSONObject user = s.caller(multi, auth);
            request(s, user, user.getString("parentId"), multi, "");
            return Accounts.balances(new JSONObject(), user).put("Message", "Payment request sent.");
        });
        s.on("AddPaymentRequestToAdmin", (multi, auth) -> {
            JSONObject user = s.caller(multi, auth);
            JSONObject account = s.find("accounts", "accountId", multi.optString("accountId"));
            if (account == null || !account.optString("bankId").equals(multi.optString("bankId"))) {
                throw new Fail("Please select an account.");
            }
            request(s, user, "1", multi, account.optString("accountNumber"));
            return Accounts.balances(new JSONObject(), user).put("Message", "Payment request sent to the admin.");
        });
        s.on("PaymentRequestList", (multi, auth) -> requests(s, multi, auth, "userId"));
        s.on("ReceivedPaymentList", (multi, auth) -> requests(s, multi, auth, "toUserId"));
    }

    /** The admin approves a pending request sent to the admin: the sender's balance is credited. */
    static void approve(WalletServer s, String requestId) throws Exception {
        JSONObject request = s.find("paymentRequests", "id", requestId);
        if (request == null || !request.optString("toUserId").equals("1") || !request.optString("status").equals("Pending")) {
            throw new Fail("No pending request " + requestId + " to the admin.");
        }
        JSONObject admin = s.user("1");
        JSONObject sender = s.user(request.getString("userId"));
        String field = request.getString("mode");
        double amount = Double.parseDouble(request.getString("amount"));
        s.post(sender, field, amount, "Payment Request")
                .put("paymentTo", admin.optString("companyName"))
                .put("number", admin.optString("mobileNumber"));
        record(s, admin, sender, field, amount, "Transfer", requestId);
        request.put("status", "Approved").put("adminRemark", "Approved by admin");
    }

    /** The balance field a screen's "requestFor" ("Recharge" or "Utility") names; payment requests keep it as "mode". */
    static String balanceOf(String requestFor) {
        return requestFor.equals("Utility") ? "utilityBalance" : "currentBalance";
    }

    /**
     * A reply with the user's balances and, as "data", the page of rows (10 a page) the request's
     * "index" asks for; searches send no index and get every row. No rows is a Fail.
     */
    static JSONObject list(JSONObject user, List<JSONObject> rows, JSONObject multi, String emptyMessage) throws Exception {
        if (!multi.has("index")) {
            if (rows.isEmpty()) {
                throw new Fail(emptyMessage);
            }
            return Accounts.balances(new JSONObject(), user).put("data", new JSONArray(rows));
        }
        return Accounts.balances(new JSONObject(), user).put("data", WalletServer.page(rows, multi.getString("index"), 10, emptyMessage));
    }

    private static JSONObject members(WalletServer s, JSONObject multi, String auth, String search) throws Exception {
        JSONObject user = s.caller(multi, auth);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject member : s.where("users", "parentId", user.getString("id"))) {
            if (member.optString("mobileNumber").contains(search)) {
                rows.add(0, new JSONObject()
                        .put("memberId", member.getString("id"))
                        .put("companyName", member.optString("companyName"))
                        .put("status", member.optString("status"))
                        .put("currentBalance", member.optString("currentBalance"))
                        .put("mobileNumber", member.optString("mobileNumber"))
                        .put("addDate", member.optString("addDate")));
            }
        }
        return list(user, rows, multi, "No member found.");
    }

    /** One of the caller's members, by mobile number, else Fail. */
    private static JSONObject member(WalletServer s, JSONObject user, String mobile) throws Fail {
        JSONObject member = s.userByMobile(mobile.trim());
        if (member == null || !member.optString("parentId").equals(user.optString("id"))) {
            throw new Fail("No member of yours has this mobile number.");
        }
        return member;
    }

    private static JSONObject transfer(WalletServer s, JSONObject multi, String auth, String field) throws Exception {
        JSONObject user = s.caller(multi, auth);
        JSONObject member = member(s, user, multi.optString("transferTo"));
        double amount = WalletServer.amount(multi.optString("amount"));
        String requestId = multi.optString("requestId", "0");
        JSONObject request = null;
        if (!requestId.equals("0")) {
            request = s.find("paymentRequests", "id", requestId);
            if (request == null || !request.optString("toUserId").equals(user.getString("id"))
                    || !request.optString("userId").equals(member.getString("id"))
                    || !request.optString("status").equals("Pending")) {
                throw new Fail("This payment request is not pending.");
            } else if (!request.optString("mode").equals(field)) {
                throw new Fail("This payment request is for " + (field.equals("currentBalance") ? "Utility" : "Recharge")
                        + " balance: send it from that tab.");
            }
        }
        move(s, user, member, field, amount, "Transfer", requestId);
        if (request != null) {
            request.put("status", "Approved").put("adminRemark", multi.optString("message"));
        }
        return Accounts.balances(new JSONObject(), user).put("Message", "Balance transferred successfully.");
    }

    private static JSONObject revert(WalletServer s, JSONObject multi, String auth, String field) throws Exception {
        JSONObject user = s.caller(multi, auth);
        JSONObject member = member(s, user, multi.optString("mobileNumber"));
        move(s, member, user, field, WalletServer.amount(multi.optString("amount")), "Revert", "0");
        return Accounts.balances(new JSONObject(), user).put("Message", "Balance reverted successfully.");
    }

    /** Moves an amount of one balance from one user to another, with a ledger row each and a transfer row. */
    private static void move(WalletServer s, JSONObject from, JSONObject to, String field, double amount, String kind, String requestId) throws Exception {
        if (WalletServer.balance(from, field) < amount) {
            throw new Fail("Insufficient balance with " + from.optString("companyName") + ".");
        }
        s.post(from, field, -amount, "Balance " + kind)
                .put("paymentTo", to.optString("companyName"))
                .put("number", to.optString("mobileNumber"));
        s.post(to, field, amount, "Balance " + kind)
                .put("paymentTo", from.optString("companyName"))
                .put("number", from.optString("mobileNumber"));
        record(s, from, to, field, amount, kind, requestId);
    }

    private static void record(WalletServer s, JSONObject from, JSONObject to, String field, double amount, String kind, String requestId) throws Exception {
        s.insert("transfers", new JSONObject()
                .put("fromUserId", from.getString("id"))
                .put("toUserId", to.getString("id"))
                .put("amount", WalletServer.money(amount))
                .put("balance", field)
                .put("kind", kind)
                .put("date", WalletServer.now())
                .put("requestId", requestId));
    }

    /** Records a payment request of the user to toUserId (the admin's requests are also printed for the console). */
    private static void request(WalletServer s, JSONObject user, String toUserId, JSONObject multi, String accountNumber) throws Exception {
        JSONObject bank = s.find("banks", "bankId", multi.optString("bankId"));
        if (bank == null) {
            throw new Fail("Please select a bank.");
        }
        if (multi.optString("referenceId").trim().isEmpty()) {
            throw new Fail("Please enter reference Id.");
        }
        double amount = WalletServer.amount(multi.optString("amount"));
        String mode = balanceOf(multi.optString("requestFor"));
        JSONObject request = s.insert("paymentRequests", new JSONObject()
                .put("userId", user.getString("id"))
                .put("toUserId", toUserId)
                .put("amount", WalletServer.money(amount))
                .put("bankName", bank.optString("bankName"))
                .put("accountNumber", accountNumber)
                .put("mode", mode)
                .put("reference", multi.optString("referenceId").trim())
                .put("remark", multi.optString("message"))
                .put("date", WalletServer.now())
                .put("status", "Pending"));
        if (toUserId.equals("1")) {
            System.out.println("[request " + request.getString("id") + "] " + user.optString("mobileNumber") + " asks "
                    + request.getString("amount") + " of " + mode + "; type: approve " + request.getString("id"));
        }
    }

    /** The caller's requests of the tab's balance, sent (by "userId") or received (by "toUserId"). */
    private static JSONObject requests(WalletServer s, JSONObject multi, String auth, String side) throws Exception {
        JSONObject user = s.caller(multi, auth);
        String mode = balanceOf(multi.optString("requestFor"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject request : s.where("paymentRequests", side, user.getString("id"))) {
            if (request.optString("mode").equals(mode)) {
                JSONObject sender = s.user(request.getString("userId"));
                rows.add(0, new JSONObject()
                        .put("requestId", request.getString("id"))
                        .put("paymentId", request.optString("reference"))
                        .put("addDate", request.optString("date"))
                        .put("requestAmount", request.optString("amount"))
                        .put("userRemark", request.optString("remark"))
                        .put("adminRemark", request.optString("adminRemark"))
                        .put("status", request.optString("status"))
                        .put("bankName", request.optString("bankName"))
                        .put("senderName", sender.optString("companyName"))
                        .put("userId", sender.getString("id"))
                        .put("mobileNumber", sender.optString("mobileNumber")));
            }
        }
        return list(user, rows, multi, "No payment request found.");
    }
}

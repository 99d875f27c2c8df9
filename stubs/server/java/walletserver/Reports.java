/* Part of the stand-in for the app's JSON server (see WalletServer.java beside it). */
package walletserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import walletserver.WalletServer.Fail;

/** Reports over the ledger, recharges and transfers; complaints; operator margins. Lists are newest first. */
class Reports {

    static void register(final WalletServer s) {
        s.on("AccountReport", (multi, auth) -> ledger(s, multi, auth, "currentBalance"));
        s.on("UtilityAccountReport", (multi, auth) -> ledger(s, multi, auth, "utilityBalance"));
        s.on("RechargeHistory", (multi, auth) -> ownRecharges(s, multi, auth, "currentBalance"));
        s.on("UtilityRechargeHistory", (multi, auth) -> ownRecharges(s, multi, auth, "utilityBalance"));
        s.on("SearchRecharge", (multi, auth) -> {
            JSONObject user = s.caller(multi, auth);
            String number = multi.optString("mobileNumber").trim();
            // The search bar is on the recharge tab: bills paid from the utility balance are not listed.
            return recharges(s, user, multi, r -> r.optString("userId").equals(user.optString("id"))
                    && r.optString("balance").equals("currentBalance") && r.optString("number").contains(number));
        });
        s.on("MemberRechargeHistory", (multi, auth) -> memberRecharges(s, multi, auth, "currentBalance"));
        s.on("UtilityMemberRechargeHistory", (multi, auth) -> memberRecharges(s, multi, auth, "utilityBalance"));
        s.on("TransferList", (multi, auth) -> transfers(s, multi, auth, "currentBalance", "fromUserId"));
        s.on("UtilityTransferList", (multi, auth) -> transfers(s, multi, auth, "utilityBalance", "fromUserId"));
        s.on("BalanceRecivedList", (multi, auth) ->
                transfers(s, multi, auth, Members.balanceOf(multi.optString("requestFor")), "toUserId"));
        s.on("Complains", (multi, auth) -> {
            JSONObject user = s.caller(multi, auth);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : s.where("complaints", "userId", user.getString("id"))) {
                rows.add(0, new JSONObject()
                        .put("complainId", c.getString("id"))
                        .put("rechargeId", c.optString("rechargeId"))
                        .put("solveBy", c.optString("solveBy"))
                        .put("complain", c.optString("complain"))
                        .put("status", c.optString("status"))
                        .put("adminRemark", c.optString("adminRemark"))
                        .put("addDate", c.optString("date"))
                        .put("solveDate", c.optString("solveDate")));
            }
            return Members.list(user, rows, multi, "No complaint found.");
        });
        s.on("AddComplains", (multi, auth) -> {
            JSONObject user = s.caller(multi, auth);
            String complain = multi.optString("complain").trim();
            String rechargeId = multi.optString("rechargeId");
            if (complain.isEmpty()) {
                throw new Fail("Please enter complain.");
            }
            JSONObject recharge = s.find("recharges", "id", rechargeId);
            if (!rechargeId.isEmpty() && (recharge == null || !recharge.optString("userId").equals(user.getString("id")))) {
                throw new Fail("No recharge of yours has this id.");
            }
            s.insert("complaints", new JSONObject()
                    .put("userId", user.getString("id"))
                    .put("rechargeId", rechargeId)
                    .put("complain", complain)
                    .put("status", "Pending")
                    .put("adminRemark", "")
                    .put("solveBy", "")
                    .put("date", WalletServer.now())
                    .put("solveDate", ""));
            return Accounts.balances(new JSONObject(), user).put("Message", "Complaint registered.");
        });
        s.on("RechargeCommission", (multi, auth) -> {
            JSONObject user = s.caller(multi, auth);
            String[] range = range(multi);
            Map<String, double[]> totals = new LinkedHashMap<>();
            for (JSONObject r : s.where("recharges", "userId", user.getString("id"))) {
                if (r.optString("status").equals("Success") && within(r, range)) {
                    double[] total = totals.computeIfAbsent(r.optString("operatorName"), name -> new double[2]);
                    total[0] += Double.parseDouble(r.optString("amount", "0"));
                    total[1] += Double.parseDouble(r.optString("commission", "0"));
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<String, double[]> total : totals.entrySet()) {
                rows.add(new JSONObject()
                        .put("operatorName", total.getKey())
                        .put("rechargeAmount", WalletServer.money(total.getValue()[0]))
                        .put("commissionAmount", WalletServer.money(total.getValue()[1])));
            }
            return Members.list(user, rows, multi, "No recharge found.");
        });
        s.on("OperatorCommission", (multi, auth) -> {
            JSONObject user = s.caller(multi, auth);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject operator : s.table("operators")) {
                rows.add(new JSONObject()
                        .put("operatorName", operator.optString("operatorName"))
                        .put("commissionPercentage", Services.rate(user, operator))
                        .put("amountType", Services.percentage(user) ? "Percentage" : "Flat"));
            }
            return Members.list(user, rows, multi, "No operator found.");
        });
    }

    /** The screens' date range ("dd-MM-yyyy", either may be empty) as comparable yyyyMMdd bounds. */
    private static String[] range(JSONObject multi) throws Fail {
        String[] range = {multi.optString("fromDate").trim(), multi.optString("toDate").trim()};
        for (String day : range) {
            if (!day.isEmpty() && !day.matches("\\d{2}-\\d{2}-\\d{4}")) {
                throw new Fail("Please enter a valid date.");
            }
        }
        return new String[]{range[0].isEmpty() ? "" : day(range[0]), range[1].isEmpty() ? "99999999" : day(range[1])};
    }

    /** "dd/MM/yyyy..." or "dd-MM-yyyy" as yyyyMMdd. */
    private static String day(String date) {
        return date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);
    }

    private static boolean within(JSONObject row, String[] range) {
        String day = day(row.optString("date"));
        return day.compareTo(range[0]) >= 0 && day.compareTo(range[1]) <= 0;
    }

    private static JSONObject ledger(WalletServer s, JSONObject multi, String auth, String field) throws Exception {
        JSONObject user = s.caller(multi, auth);
        String[] range = range(multi);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : s.where("ledger", "userId", user.getString("id"))) {
            if (l.optString("balance").equals(field) && within(l, range)) {
                boolean credit = Double.parseDouble(l.optString("credit", "0")) > 0;
                rows.add(0, new JSONObject()
                        .put("PAYMENT_TO", l.optString("paymentTo"))
                        .put("MOBILENUMBER", l.optString("number"))
                        .put("AMOUNT", l.optString(credit ? "credit" : "debit"))
                        .put("CREDIT_DEBIT", credit ? "Credit" : "Debit")
                        .put("TRANSFERTYPE", l.optString("description"))
                        .put("STATUS", "Success")
                        .put("USERBALANCE", l.optString("closingBalance"))
                        .put("DATE_TIME", l.optString("date")));
            }
        }
        // The ledger screen reads its rows as "result", not "data".
        JSONObject reply = Members.list(user, rows, multi, "No record found.");
        return reply.put("result", reply.remove("data"));
    }

    private static JSONObject ownRecharges(WalletServer s, JSONObject multi, String auth, String field) throws Exception {
        JSONObject user = s.caller(multi, auth);
        return recharges(s, user, multi, r -> r.optString("userId").equals(user.optString("id"))
                && r.optString("balance").equals(field));
    }

    /** A member's recharges of one balance in the date range, by the member's mobile number or the number recharged. */
    private static JSONObject memberRecharges(WalletServer s, JSONObject multi, String auth, String field) throws Exception {
        JSONObject user = s.caller(multi, auth);
        String number = multi.optString("mobileNumber").trim();
        String[] range = range(multi);
        return recharges(s, user, multi, r -> {
            JSONObject member = s.user(r.optString("userId"));
            return member.optString("parentId").equals(user.optString("id")) && r.optString("balance").equals(field)
                    && within(r, range) && (member.optString("mobileNumber").equals(number) || r.optString("number").equals(number));
        });
    }

    /** The recharges that pass the filter, with the field names of the history screens ("addDate" in Unix seconds). */
    private static JSONObject recharges(WalletServer s, JSONObject user, JSONObject multi, Predicate<JSONObject> filter) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : s.table("recharges")) {
            if (filter.test(r)) {
                rows.add(0, new JSONObject()
                        .put("rechargeId", r.getString("id"))
                        .put("userRcId", r.getString("id"))
                        .put("addDate", String.valueOf(format.parse(r.getString("date")).getTime() / 1000))
                        .put("mobileNumber", r.optString("number"))
                        .put("rechargeAmount", r.optString("amount"))
                        .put("operatorNumber", r.optString("transactionId"))
                        .put("status", r.optString("status"))
                        .put("operatorId", r.optString("operatorId"))
                        .put("operatorName", r.optString("operatorName"))
                        .put("serviceName", r.optString("serviceName"))
                        .put("userBalance", r.optString("closingBalance"))
                        .put("companyName", s.user(r.getString("userId")).optString("companyName")));
            }
        }
        return Members.list(user, rows, multi, "No recharge found.");
    }

    /** The caller's transfers of one balance, sent (side "fromUserId") or received (side "toUserId"), in the date range. */
    private static JSONObject transfers(WalletServer s, JSONObject multi, String auth, String field, String side) throws Exception {
        JSONObject user = s.caller(multi, auth);
        String[] range = range(multi);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : s.where("transfers", side, user.getString("id"))) {
            if (t.optString("kind").equals("Transfer") && t.optString("balance").equals(field) && within(t, range)) {
                JSONObject other = s.user(t.getString(side.equals("fromUserId") ? "toUserId" : "fromUserId"));
                rows.add(0, new JSONObject()
                        .put("transferAmount", t.optString("amount"))
                        .put("companyName", other.optString("companyName"))
                        .put("mobileNumber", other.optString("mobileNumber"))
                        .put("addDate", t.optString("date")));
            }
        }
        return Members.list(user, rows, multi, "No transfer found.");
    }
}

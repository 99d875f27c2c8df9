/* Part of the stand-in for the app's JSON server (see WalletServer.java beside it). */
package walletserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import walletserver.WalletServer.Fail;

/** Recharges, bill payments, plans and offers, and money transfer remitters and beneficiaries. */
class Services {

    /** Services paid from the utility balance; the others are paid from the recharge balance. */
    static final List<String> UTILITY = Arrays.asList("ELECTRICITY", "GAS", "WATER", "LICPAYMENT");

    static void register(final WalletServer s) {
        s.on("OperatorRecharge", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            JSONObject operator = operator(s, m.optString("operator"), "PRE-PAID", "POST-PAID", "DTH", "GAS", "WATER");
            String service = operator.getString("serviceName");
            String number = m.optString("mobileNumber").trim();
            JSONObject customer = null;
            if (service.equals("DTH")) {
                customer = dthCustomer(s, operator, number);
            } else if (service.endsWith("-PAID")) {
                Accounts.mobile(number);
            } else if (number.isEmpty()) {
                throw new Fail("Please enter your consumer number.");
            }
            double amount = WalletServer.amount(m.optString("amount"));
            checkPin(user, m);
            JSONObject reply = pay(s, user, operator, number, amount);
            if (customer != null) {
                customer.put("balance", WalletServer.money(WalletServer.balance(customer, "balance") + amount))
                        .put("status", "Active");
            }
            return reply;
        });

        s.on("BillDetails", (m, auth) -> {
            s.caller(m, auth);
            JSONObject bill = bill(s, operator(s, m.optString("operator"), "ELECTRICITY"), m.optString("mobileNumber"));
            return new JSONObject().put("Customername", bill.getString("customerName"))
                    .put("Duedate", bill.getString("dueDate")).put("Dueamount", bill.getString("dueAmount"));
        });

        s.on("BillPayment", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            JSONObject operator = operator(s, m.optString("operator"), "ELECTRICITY");
            JSONObject bill = bill(s, operator, m.optString("mobileNumber"));
            double amount = WalletServer.amount(m.optString("amount"));
            checkPin(user, m);
            JSONObject reply = pay(s, user, operator, bill.getString("consumerNumber"), amount);
            bill.put("dueAmount", WalletServer.money(Math.max(0, WalletServer.balance(bill, "dueAmount") - amount)));
            return reply;
        });

        // The insurance screen sends no PIN.
        s.on("LicPayment", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            JSONObject operator = operator(s, m.optString("operator"), "LICPAYMENT");
            String policy = m.optString("policyNumber").trim();
            if (policy.isEmpty()) {
                throw new Fail("Please enter your policy number.");
            }
            return pay(s, user, operator, policy, WalletServer.amount(m.optString("amount")));
        });

        s.on("DthCusomerInfo", (m, auth) -> {
            s.caller(m, auth);
            JSONObject customer = dthCustomer(s, operator(s, m.optString("operator"), "DTH"), m.optString("mobileNumber").trim());
            JSONObject record = new JSONObject()
                    .put("customerName", customer.getString("customerName"))
                    .put("MonthlyRecharge", customer.getString("monthlyRecharge"))
                    .put("Balance", customer.getString("balance"))
                    .put("status", customer.getString("status"))
                    .put("NextRechargeDate", customer.getString("nextRechargeDate"))
                    .put("planname", customer.getString("planName"));
            return new JSONObject().put("records", new JSONArray().put(record));
        });

        s.on("RofferApi", (m, auth) -> {
            s.caller(m, auth);
            JSONObject operator = operator(s, m.optString("operator"), "PRE-PAID");
            String number = Accounts.mobile(m.optString("mobileNumber"));
            List<JSONObject> offers = new ArrayList<>();
            for (JSONObject offer : s.where("roffers", "operatorId", operator.getString("operatorId"))) {
                if (offer.optString("mobileNumber").isEmpty() || offer.optString("mobileNumber").equals(number)) {
                    offers.add(offer);
                }
            }
            if (offers.isEmpty()) {
                throw new Fail("No offers available for this number.");
            }
            return new JSONObject().put("records", Accounts.rows(offers, "rs", "desc"));
        });

        // The screens send the operator's instantPayCode as planCode.
        s.on("BrowsePlans", (m, auth) -> {
            s.caller(m, auth);
            String code = m.optString("planCode");
            JSONObject operator = s.find("operators", "instantPayCode", code);
            if (operator == null) {
                throw new Fail("Please select a valid operator.");
            }
            List<JSONObject> plans = new ArrayList<>();
            for (JSONObject plan : s.where("plans", "operatorId", operator.getString("operatorId"))) {
                if (plan.optString("zoneCode").isEmpty() || plan.optString("zoneCode").equals(m.optString("zoneCode"))) {
                    plans.add(plan);
                }
            }
            if (plans.isEmpty()) {
                throw new Fail("No plans found for this operator in this zone.");
            }
            return new JSONObject().put("records", Accounts.rows(plans, "recharge_amount", "recharge_talktime",
                    "recharge_validity", "recharge_short_description", "recharge_long_description"));
        });

        s.on("RemitterDetails", (m, auth) -> {
            s.caller(m, auth);
            JSONObject remitter = s.find("remitters", "mobile", m.optString("remitterMobile").trim());
            if (remitter == null || !remitter.optString("verified").equals("1")) {
                throw new Fail("Remitter not registered.");
            }
            JSONObject data = new JSONObject()
                    .put("remitter", new JSONObject().put("id", remitter.getString("id"))
                            .put("name", remitter.getString("name")).put("mobile", remitter.getString("mobile")))
                    .put("beneficiary", Accounts.rows(s.where("beneficiaries", "remitterId", remitter.getString("id")),
                            "id", "name", "mobile", "account", "bank", "status", "last_success_date",
                            "last_success_name", "last_success_imps", "ifsc", "imps"));
            return new JSONObject().put("data", data);
        });

        s.on("RemitterRegister", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            String mobile = Accounts.mobile(m.optString("remitterMobile"));
            if (m.optString("remitterName").trim().isEmpty() || m.optString("remitterSurname").trim().isEmpty()) {
                throw new Fail("Please enter the remitter's name and surname.");
            } else if (!m.optString("pincode").trim().matches("\\d{6}")) {
                throw new Fail("Please enter a valid 6 digit pincode.");
            }
            JSONObject remitter = s.find("remitters", "mobile", mobile);
            if (remitter != null && remitter.optString("verified").equals("1")) {
                throw new Fail("Remitter already registered.");
            } else if (remitter == null) {
                remitter = s.insert("remitters", new JSONObject().put("mobile", mobile).put("verified", "0"));
            }
            remitter.put("userId", user.getString("id")).put("name", m.optString("remitterName").trim())
                    .put("surname", m.optString("remitterSurname").trim()).put("pincode", m.optString("pincode").trim());
            Accounts.sendOtp(s, "remitter:" + remitter.getString("id"), mobile, "Remitter registration");
            return new JSONObject().put("data", new JSONObject().put("remitter", new JSONObject().put("id", remitter.getString("id"))))
                    .put("Message", "OTP has been sent to the remitter's mobile number.");
        });

        s.on("RemitterValidation", (m, auth) -> {
            s.caller(m, auth);
            JSONObject remitter = s.find("remitters", "id", m.optString("remitterId"));
            if (remitter == null) {
                throw new Fail("Remitter not registered.");
            }
            Accounts.checkOtp(s, "remitter:" + remitter.getString("id"), m.optString("otp"));
            remitter.put("verified", "1");
            return new JSONObject().put("Message", "Remitter registered successfully.");
        });

        s.on("BeneficiaryRegistration", (m, auth) -> {
            s.caller(m, auth);
            JSONObject remitter = s.find("remitters", "id", m.optString("remitterId"));
            String account = m.optString("accountNumber").trim();
            String ifsc = m.optString("ifsc").trim().toUpperCase();
            if (remitter == null || !remitter.optString("verified").equals("1")) {
                throw new Fail("Remitter not registered.");
            } else if (m.optString("beneficiaryName").trim().isEmpty()) {
                throw new Fail("Please enter beneficiary name.");
            } else if (!account.matches("\\d{6,18}")) {
                throw new Fail("Please enter a valid account number.");
            } else if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
                throw new Fail("Please enter a valid IFSC code.");
            }
            String mobile = Accounts.mobile(m.optString("mobileNumber"));
            for (JSONObject other : s.where("beneficiaries", "remitterId", remitter.getString("id"))) {
                if (other.getString("account").equals(account)) {
                    throw new Fail("This beneficiary is already registered.");
                }
            }
            JSONObject bank = s.find("banks", "ifscPrefix", ifsc.substring(0, 4));
            s.insert("beneficiaries", new JSONObject().put("remitterId", remitter.getString("id"))
                    .put("name", m.optString("beneficiaryName").trim()).put("mobile", mobile).put("account", account)
                    .put("ifsc", ifsc).put("bank", bank == null ? ifsc.substring(0, 4) : bank.getString("bankName"))
                    .put("status", "Active").put("imps", "1")
                    .put("last_success_date", "").put("last_success_name", "").put("last_success_imps", ""));
            return new JSONObject().put("Message", "Beneficiary added successfully.");
        });

        // API users place recharges by operator id, so that is their operator code.
        s.on("OperatorCode", (m, auth) -> {
            JSONObject user = s.caller(m, auth);
            JSONArray data = new JSONArray();
            for (JSONObject operator : s.table("operators")) {
                data.put(new JSONObject().put("operatorName", operator.getString("operatorName"))
                        .put("rechargeOperatorCode", operator.getString("operatorId"))
                        .put("serviceName", operator.getString("serviceName")));
            }
            return Accounts.balances(new JSONObject(), user).put("data", data);
        });
    }

    private static JSONObject operator(WalletServer s, String id, String... services) throws Fail {
        JSONObject operator = s.find("operators", "operatorId", id);
        if (operator == null || !Arrays.asList(services).contains(operator.optString("serviceName"))) {
            throw new Fail("Please select a valid operator.");
        }
        return operator;
    }

    private static JSONObject dthCustomer(WalletServer s, JSONObject operator, String customerId) throws Fail {
        for (JSONObject customer : s.where("dthCustomers", "customerId", customerId)) {
            if (customer.optString("operatorId").equals(operator.optString("operatorId"))) {
                return customer;
            }
        }
        throw new Fail("Invalid customer Id.");
    }

    private static JSONObject bill(WalletServer s, JSONObject operator, String consumerNumber) throws Fail {
        for (JSONObject bill : s.where("bills", "consumerNumber", consumerNumber.trim())) {
            if (bill.optString("operatorId").equals(operator.optString("operatorId"))) {
                return bill;
            }
        }
        throw new Fail("Invalid consumer number.");
    }

    private static String what(String service) {
        return UTILITY.contains(service) ? "Payment" : "Recharge";
    }

    /** Sign_up sends the commission type by its place in R.array.commissionType: 0 Flat, 1 Percentage. */
    static boolean percentage(JSONObject user) {
        return user.optString("commissionType").equals("1");
    }

    /** The user's commission on the operator: a percentage, or a flat amount per recharge, by the user's commission type. */
    static String rate(JSONObject user, JSONObject operator) {
        return operator.optString(percentage(user) ? "commission" : "flatCommission", "0");
    }

    private static void checkPin(JSONObject user, JSONObject m) throws Fail {
        if (user.optString("pin").isEmpty()) {
            throw new Fail("Please set your transaction PIN first.");
        } else if (!user.optString("pin").equals(m.optString("transferPin"))) {
            throw new Fail("Invalid transaction PIN.");
        }
    }

    /**
     * Takes the amount from the balance the service is paid from, credits the user's commission on
     * the operator to the same balance and records the recharge; answers both balances.
     */
    private static JSONObject pay(WalletServer s, JSONObject user, JSONObject operator, String number, double amount)
            throws Exception {
        String service = operator.getString("serviceName");
        String field = UTILITY.contains(service) ? "utilityBalance" : "currentBalance";
        if (WalletServer.balance(user, field) < amount) {
            throw new Fail("Insufficient balance.");
        }
        double rate = Double.parseDouble(rate(user, operator));
        double commission = percentage(user) ? Math.round(amount * rate) / 100.0 : rate;
        JSONObject recharge = s.insert("recharges", new JSONObject().put("userId", user.getString("id"))
                .put("operatorId", operator.getString("operatorId")).put("operatorName", operator.getString("operatorName"))
                .put("serviceName", service).put("number", number).put("amount", WalletServer.money(amount))
                .put("commission", WalletServer.money(commission)).put("status", "Success")
                .put("date", WalletServer.now()).put("balance", field));
        String transactionId = "TXN" + (100000 + Integer.parseInt(recharge.getString("id")));
        s.post(user, field, -amount, what(service) + " " + transactionId)
                .put("paymentTo", operator.getString("operatorName")).put("number", number);
        if (commission > 0) {
            s.post(user, field, commission, "Commission " + transactionId)
                    .put("paymentTo", operator.getString("operatorName")).put("number", number);
        }
        recharge.put("closingBalance", user.getString(field)).put("transactionId", transactionId);
        return Accounts.balances(new JSONObject(), user).put("Message", what(service) + " of Rs " + WalletServer.money(amount)
                + " for " + number + " successful. Transaction ID " + transactionId + ".");
    }
}

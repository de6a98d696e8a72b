// Stand-in for the app's backend server: the endpoints, acting on the in-memory copy of stubs/backend-data.json.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One method per endpoint. Each returns the inner reply object: {resMessage, response, ..} (envelope A)
 * or {res_code, res_msg, ..} (envelope B); Backend wraps it. Users (merchants and customers) are found
 * by their number ("teldebex_no" in the data, the "oxdisno" of requests); "ADMIN" stands for the
 * PlusCard side of wallet top-ups and redeems.
 */
final class Api {
    private static final int PAGE = 10;
    private static final String ADMIN = "ADMIN";
    private static final String NO_IMAGE = "http://127.0.0.1:8089/img/default.png";
    private final JSONObject db;
    private int loginSeq = 1000;

    Api(JSONObject db) {
        this.db = db;
    }

    JSONObject call(String ep, JSONObject r) {
        try {
            switch (ep) {
                case "GetLocations": return getLocations(r);
                case "GetCategory": return getCategory();
                case "GetAppBanner": return getAppBanner();
                case "CustomerLogin": return login(r, false);
                case "MerchantLogin": return login(r, true);
                case "Logout": return logout(r);
                case "ForgotPassword": return forgotPassword(r);
                case "ChangePassword": return changePassword(r);
                case "MerchantRequest": return merchantRequest(r);
                case "BecomeMerchant": return becomeMerchant(r);
                case "UpdateProfile": return updateProfile(r);
                case "GetPersonDetail": return getPersonDetail(r);
                case "AddPayment": return addPayment(r);
                case "GetTransactionHistory": return getTransactionHistory(r);
                case "CreatePin": return createPin(r);
                case "ChangePin": return changePin(r);
                case "ForgotPin": return forgotPin(r);
                case "VerifyPin": return verifyPin(r);
                case "PayAccept": return payAccept(r);
                case "GetBankDetail": return getBankDetail(r);
                case "AddBank": return addBank(r);
                case "RedeemAble": return redeemAble(r);
                case "GetCustomer": return getCustomer(r);
                case "CustomerRegistration": return customerRegistration(r);
                case "GetMerchants": return r.has("paging") || r.has("cityid") || r.has("location_id") ? getMerchantsB(r) : getMerchantsA(r);
                case "GetCoupons": return getCoupons(r);
                case "SendCoupon": return sendCoupon(r);
                case "GetCouponRequest": return getCouponRequest(r);
                case "CouponRequestAction": return couponRequestAction(r);
                case "GetPaymentRequest": return getPaymentRequest(r);
                case "PaymentRequestAction": return paymentRequestAction(r);
                case "GetComment": return getComment(r);
                case "AddComment": return addComment(r);
                case "Enquiry": return enquiry(r);
                case "GetEnquiry": return getEnquiry(r);
                case "GetNotification": return getNotification(r);
                case "GetAssociates": return getAssociates(r);
                default: return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- places, categories, banners -------------------------------------------------------

    private JSONObject getLocations(JSONObject r) throws JSONException {
        String state = id(r, "state_id"), city = id(r, "city_id");
        JSONArray out = new JSONArray();
        if (city.isEmpty()) {
            for (JSONObject p : rows(state.isEmpty() ? "states" : "cities"))
                if (state.isEmpty() || state.equals(p.optString("state_id")))
                    out.put(obj("id", p.optString("id"), "city_name", p.optString("name")));
        } else {
            JSONObject c = find("cities", "id", city);
            if (c != null && (state.isEmpty() || state.equals(c.optString("state_id"))))
                for (JSONObject p : rows("locations"))
                    if (city.equals(p.optString("city_id")))
                        out.put(obj("id", p.optString("id"), "city_name", p.optString("name")));
        }
        return (out.length() == 0 ? fail("No location found") : ok("Locations found")).put("LocationsData", out);
    }

    private JSONObject getCategory() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : rows("categories")) out.put(copy(c, "id", "category_name", "add_date"));
        return ok("Categories found").put("categoryData", out);
    }

    private JSONObject getAppBanner() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject b : rows("banners")) out.put(copy(b, "id", "banner", "media_type"));
        return (out.length() == 0 ? fail("No banner found") : ok("Banners found")).put("BannerDetail", out);
    }

    // ---- accounts ------------------------------------------------------------------------------

    private JSONObject login(JSONObject r, boolean merchant) throws JSONException {
        String no = s(r, "teldebex_no"), pw = r.optString("password", "");
        if (no.isEmpty() || pw.isEmpty()) return fail("Please enter your teldebex number and password");
        JSONObject u = find(merchant ? "merchants" : "customers", "teldebex_no", no);
        if (u == null || !pw.equals(u.optString("password"))) return fail("Invalid teldebex number or password");
        String loginId = String.valueOf(++loginSeq);
        table("sessions").put(obj("login_id", loginId, "teldebex_no", no, "device_id", s(r, "device_id"),
                "fcm_id", s(r, "fcm_id"), "add_date", now()));
        JSONObject o = ok("Login successful");
        o.put("uuid", (merchant ? "m-" : "c-") + u.optString("id")).put("LoginID", loginId);
        if (merchant) {
            copyInto(o, u, "teldebex_no", "name", "state_id", "city_id", "area_id", "category_id", "email", "store_name",
                    "mobile", "discount", "address", "zipcode", "add_date", "payable_value", "description", "web_url");
        } else {
            o.put("customer_oxdisno", u.optString("teldebex_no"));
            copyInto(o, u, "referal_no", "state_id", "city_id", "area_id", "name", "gaurdian_name", "mobile", "image",
                    "dob", "email", "address", "add_date", "payable_value");
        }
        JSONObject bank = firstBank(u);
        for (String k : new String[]{"account_holdername", "bank_name", "account_no", "account_type", "ifsc_code"})
            o.put(k, bank == null ? "" : bank.optString(k));
        return o.put("pinverify", u.optString("pin").isEmpty() ? "0" : "1");
    }

    private JSONObject logout(JSONObject r) {
        String no = s(r, "teldebex_no"), loginId = s(r, "login_id");
        if (user(no) == null) return fail("Invalid user");
        JSONArray sessions = table("sessions");
        for (int i = sessions.length() - 1; i >= 0; i--) {
            JSONObject x = sessions.optJSONObject(i);
            if (no.equals(x.optString("teldebex_no")) && (loginId.isEmpty() || loginId.equals(x.optString("login_id"))))
                sessions.remove(i);
        }
        return ok("Logout successfully");
    }

    private JSONObject forgotPassword(JSONObject r) {
        JSONObject u = user(s(r, "teldebex"));
        String mobile = s(r, "mobile");
        if (u == null || mobile.isEmpty() || !phones(u).contains(mobile))
            return fail("Teldebex number and mobile number do not match");
        return ok("Your password has been sent to your registered mobile number");
    }

    private JSONObject changePassword(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "oxdisno"));
        String pw = r.optString("new_password", "");
        if (u == null) return fail("User not found");
        if (!r.optString("old_password", "").equals(u.optString("password"))) return fail("Old password is incorrect");
        if (pw.trim().isEmpty()) return fail("Please enter a new password");
        u.put("password", pw);
        return ok("Password changed successfully");
    }

    private JSONObject merchantRequest(JSONObject r) throws JSONException {
        if (s(r, "name").isEmpty() || s(r, "mobile").isEmpty()) return fail("Please enter your name and mobile number");
        table("merchant_requests").put(obj("id", nextId("merchant_requests"), "name", s(r, "name"), "mobile", s(r, "mobile"),
                "address", s(r, "address"), "state_id", id(r, "state_id"), "city_id", id(r, "city_id"),
                "area_id", id(r, "area_id"), "add_date", now()));
        return ok("Your request has been submitted. Our team will contact you soon.");
    }

    private JSONObject becomeMerchant(JSONObject r) throws JSONException {
        if (s(r, "name").isEmpty() || s(r, "contact").isEmpty()) return resB("0", "Please enter your name and contact number");
        table("merchant_applications").put(obj("id", nextId("merchant_applications"), "name", s(r, "name"),
                "contact", s(r, "contact"), "location", s(r, "location"), "add_date", now()));
        return resB("1", "Thank you! Our team will contact you soon.");
    }

    /** Finds the user by teldebex_no and sets each non-empty field given; bank fields go to the first bank account. */
    private JSONObject updateProfile(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "teldebex_no"));
        if (u == null) return fail("User not found");
        for (String k : new String[]{"name", "email", "mobile", "dob", "address", "gaurdian_name"})
            if (!s(r, k).isEmpty()) u.put(k, s(r, k));
        if (!r.optString("password", "").trim().isEmpty()) u.put("password", r.optString("password"));
        if (find("states", "id", id(r, "state_id")) != null) u.put("state_id", id(r, "state_id"));
        if (find("cities", "id", id(r, "city_id")) != null) u.put("city_id", id(r, "city_id"));
        if (find("locations", "id", id(r, "area_id")) != null) u.put("area_id", id(r, "area_id"));
        if (isMerchant(u)) {
            for (String k : new String[]{"store_name", "discount", "zipcode", "description", "web_url"})
                if (!s(r, k).isEmpty()) u.put(k, s(r, k));
            if (find("categories", "id", id(r, "category_id")) != null) u.put("category_id", id(r, "category_id"));
        }
        String[] bankKeys = {"bank_name", "account_holdername", "account_no", "ifsc_code", "account_type"};
        JSONObject bank = firstBank(u);
        if (bank == null && !s(r, "account_no").isEmpty()) {
            bank = obj("id", nextBankId(), "add_date", now());
            for (String k : bankKeys) bank.put(k, "");
            u.getJSONArray("banks").put(bank);
        }
        if (bank != null) for (String k : bankKeys) if (!s(r, k).isEmpty()) bank.put(k, s(r, k));
        return ok("Profile updated successfully");
    }

    private JSONObject customerRegistration(JSONObject r) throws JSONException {
        String status = s(r, "status"), ref = s(r, "referal_no"), name = s(r, "name"), mobile = s(r, "mobile");
        String pw = r.optString("password", "");
        if (!status.equals("1") && !status.equals("2")) return fail("Invalid registration type");
        if (status.equals("2") && user(ref) == null) return fail("Please login to add a customer");
        if (status.equals("1") && !ref.isEmpty() && user(ref) == null) return fail("Invalid referral number");
        if (name.isEmpty() || mobile.isEmpty()) return fail("Please enter name and mobile number");
        if (find("customers", "mobile", mobile) != null) return fail("This mobile number is already registered");
        if (pw.trim().isEmpty()) {
            if (status.equals("1")) return fail("Please enter a password");
            pw = mobile;
        }
        long max = 70000000L;
        for (JSONObject c : rows("customers")) max = Math.max(max, toLong(c.optString("teldebex_no")));
        String no = String.valueOf(max + 1);
        JSONObject c = obj("id", nextId("customers"), "teldebex_no", no, "password", pw, "pin", "", "payable_value", "0",
                "referal_no", ref, "name", name, "gaurdian_name", s(r, "gaurdian_name"), "mobile", mobile,
                "email", s(r, "email"), "dob", s(r, "dob"), "address", s(r, "address"), "image", NO_IMAGE,
                "state_id", id(r, "state_id"), "city_id", id(r, "city_id"), "area_id", id(r, "area_id"), "add_date", now());
        c.put("banks", new JSONArray());
        table("customers").put(c);
        return ok("Registration successful").put("customer_oxdisno", no);
    }

    // ---- wallet ----------------------------------------------------------------------------------

    private JSONObject getPersonDetail(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "oxdisno"));
        if (u == null) return fail("User not found");
        JSONObject d = copy(u, "teldebex_no", "name", "mobile", "payable_value");
        return ok("Details found").put("Details", new JSONArray().put(d));
    }

    /** Opens an unpaid order; the balance changes only if the gateway reports it paid (the stand-in never does). */
    private JSONObject addPayment(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "teldebex_no"));
        BigDecimal amount = amount(s(r, "amount"));
        if (u == null) return fail("User not found");
        if (amount == null) return fail("Please enter a valid amount");
        String txn = "TXN" + now() + (table("orders").length() + 1);
        table("orders").put(obj("txn_id", txn, "teldebex_no", u.optString("teldebex_no"), "amount", money(amount),
                "status", "0", "add_date", now()));
        return ok("Order created").put("txn_id", txn);
    }

    /** The gateway stand-in: a billing service that always answers unpaid, so it sends the browser to cancel_url. */
    String gatewayPage(Map<String, String> q) {
        String order = q.containsKey("order_id") ? q.get("order_id") : "";
        String cancel = q.containsKey("cancel_url") ? q.get("cancel_url") : "";
        String head = cancel.isEmpty() ? "" : "<meta http-equiv=\"refresh\" content=\"0;url=" + html(cancel) + "\">";
        String link = cancel.isEmpty() ? "" : "<p><a href=\"" + html(cancel) + "\">Back to the app</a></p>";
        return "<!DOCTYPE html><html><head><title>Payment</title>" + head + "</head><body><h3>Payment not completed</h3>"
                + "<p>Order " + html(order) + " is unpaid.</p>" + link + "</body></html>";
    }

    private JSONObject redeemAble(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "oxdisno"));
        BigDecimal amount = amount(s(r, "amount"));
        if (u == null) return fail("User not found");
        if (amount == null) return fail("Please enter a valid redeem value");
        JSONObject bank = copy(r, "bank_name", "account_holdername", "account_no", "ifsc_code", "account_type");
        if (bank.optString("account_no").isEmpty()) {
            JSONObject b = firstBank(u);
            if (b == null) return fail("Please add a bank account");
            bank = copy(b, "bank_name", "account_holdername", "account_no", "ifsc_code", "account_type");
        }
        if (balance(u).compareTo(amount) < 0) return fail("Insufficient balance");
        String no = u.optString("teldebex_no");
        credit(u, amount.negate());
        String tx = transaction(no, ADMIN, amount, "Redeem to bank account " + bank.optString("account_no"));
        bank.put("id", nextId("redeems")).put("teldebex_no", no).put("amount", money(amount)).put("transaction_id", tx)
                .put("status", "1").put("add_date", now());
        table("redeems").put(bank);
        notify(no, ADMIN, "3", "PC " + money(amount) + " redeemed to your bank account");
        return ok("Redeem request submitted successfully").put("payable_value", u.optString("payable_value"));
    }

    /** Both sides: type "1" (paid out) for the sender, "2" (received) for the receiver; Receiver* = the other party. */
    private JSONObject getTransactionHistory(JSONObject r) throws JSONException {
        String no = s(r, "oxdisno"), kw = s(r, "keyword");
        int off = offset(r);
        if (user(no) == null) return fail("User not found").put("offset", String.valueOf(off));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : newestFirst(rows("transactions"))) {
            boolean out1 = no.equals(t.optString("sender"));
            if (!out1 && !no.equals(t.optString("receiver"))) continue;
            String otherNo = out1 ? t.optString("receiver") : t.optString("sender");
            JSONObject other = user(otherNo);
            boolean admin = ADMIN.equals(otherNo);
            JSONObject row = obj("MyTeldebexNo", no, "payable_value", t.optString("amount"),
                    "ReceiverTeldebexNO", admin ? "" : otherNo,
                    "ReceiverName", admin ? "Admin" : other == null ? "" : other.optString("name"),
                    "remark", t.optString("remark"), "add_date", t.optString("add_date"),
                    "state_id", other == null ? "" : other.optString("state_id"),
                    "city_id", other == null ? "" : other.optString("city_id"),
                    "area_id", other == null ? "" : other.optString("area_id"),
                    "type", out1 ? "1" : "2", "StoreName", other == null ? "" : other.optString("store_name"), "id", t.optString("id"));
            if (match(kw, row.optString("ReceiverTeldebexNO"), row.optString("ReceiverName"), row.optString("StoreName"),
                    row.optString("remark"), row.optString("payable_value"))) out.add(row);
        }
        return paged(out, off, "Transaction Details", "transactions");
    }

    private JSONObject payAccept(JSONObject r) throws JSONException {
        JSONObject from = user(s(r, "sender_id")), to = user(s(r, "receiver_id"));
        BigDecimal amount = amount(s(r, "amount"));
        String action = s(r, "action"), pw = s(r, "password");
        if (!action.isEmpty() && !action.equals("1")) return fail("Unknown action");
        if (from == null) return fail("Sender not found");
        if (to == null) return fail("Receiver not found");
        if (from == to) return fail("You cannot pay yourself");
        if (amount == null) return fail("Please enter a valid amount");
        // The app verifies the PIN with VerifyPin first and sends "password" empty; a non-empty one must be the PIN.
        if (!pw.isEmpty() && !pw.equals(from.optString("pin"))) return fail("Incorrect PIN");
        if (balance(from).compareTo(amount) < 0) return fail("Insufficient balance");
        String fromNo = from.optString("teldebex_no"), toNo = to.optString("teldebex_no");
        credit(from, amount.negate());
        credit(to, amount);
        String tx = transaction(fromNo, toNo, amount, s(r, "remark"));
        table("payment_requests").put(obj("id", nextId("payment_requests"), "sender", fromNo, "receiver", toNo,
                "amount", money(amount), "transaction_id", tx, "status", "1", "add_date", now()));
        notify(toNo, fromNo, isMerchant(to) ? "4" : "3", "PC " + money(amount) + " received from " + from.optString("name") + " (" + fromNo + ")");
        notify(fromNo, toNo, "3", "PC " + money(amount) + " paid to " + displayName(to) + " (" + toNo + ")");
        return ok("Payment successful").put("payable_value", from.optString("payable_value"));
    }

    private JSONObject getPaymentRequest(JSONObject r) throws JSONException {
        String no = s(r, "oxdisno");
        if (user(no) == null) return fail("User not found");
        JSONArray out = new JSONArray();
        for (JSONObject p : newestFirst(rows("payment_requests"))) {
            if (!no.equals(p.optString("receiver"))) continue;
            JSONObject from = user(p.optString("sender"));
            out.put(obj("id", p.optString("id"), "name", from == null ? "" : from.optString("name"),
                    "senderTeldebex", p.optString("sender"), "payable_value", p.optString("amount"),
                    "city_id", from == null ? "" : from.optString("city_id"), "state_id", from == null ? "" : from.optString("state_id"),
                    "status", p.optString("status"), "add_date", p.optString("add_date")));
        }
        return (out.length() == 0 ? fail("No payment request found") : ok("Payment requests found")).put("PaymentRequest", out);
    }

    /** "2" accepts; "3" rejects and refunds the sender. Only pending ("1") rows can change. */
    private JSONObject paymentRequestAction(JSONObject r) throws JSONException {
        JSONObject p = find("payment_requests", "id", s(r, "id"));
        String status = s(r, "status"), owner = s(r, "oxdisno");
        if (p == null || (!owner.isEmpty() && !owner.equals(p.optString("receiver")))) return fail("Payment request not found");
        if (!status.equals("2") && !status.equals("3")) return fail("Invalid status");
        if (!p.optString("status").equals("1")) return fail("This payment request is already processed");
        BigDecimal amount = amount(p.optString("amount"));
        JSONObject from = user(p.optString("sender")), to = user(p.optString("receiver"));
        if (status.equals("3")) {
            if (from == null || to == null || amount == null) return fail("Payment request not found");
            if (balance(to).compareTo(amount) < 0) return fail("Insufficient balance to refund");
            credit(to, amount.negate());
            credit(from, amount);
            transaction(to.optString("teldebex_no"), from.optString("teldebex_no"), amount, "Refund of rejected payment");
        }
        p.put("status", status);
        String toName = to == null ? p.optString("receiver") : displayName(to);
        notify(p.optString("sender"), p.optString("receiver"), status.equals("2") ? "6" : "7", status.equals("2")
                ? "Your payment of PC " + p.optString("amount") + " to " + toName + " was accepted"
                : "Your payment of PC " + p.optString("amount") + " to " + toName + " was rejected and refunded");
        return ok(status.equals("2") ? "Payment accepted" : "Payment rejected and refunded");
    }

    // ---- PIN -------------------------------------------------------------------------------------

    private JSONObject createPin(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "oxdisno"));
        String pin = s(r, "pin");
        if (u == null) return fail("User not found");
        if (!pin.matches("\\d{4,8}")) return fail("Please enter a PIN of at least 4 digits");
        if (!u.optString("pin").isEmpty()) return fail("You have already created a PIN");
        u.put("pin", pin);
        return ok("PIN created successfully");
    }

    private JSONObject changePin(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "oxdisno"));
        String pin = s(r, "pin");
        if (u == null) return fail("User not found");
        if (u.optString("pin").isEmpty()) return fail("Please create your PIN first");
        if (!s(r, "oldpin").equals(u.optString("pin"))) return fail("Old PIN is incorrect");
        if (!pin.matches("\\d{4,8}")) return fail("Please enter a PIN of at least 4 digits");
        u.put("pin", pin);
        return ok("PIN changed successfully");
    }

    private JSONObject verifyPin(JSONObject r) {
        JSONObject u = user(s(r, "oxdisno"));
        if (u == null) return fail("User not found");
        if (u.optString("pin").isEmpty()) return fail("Please create your PIN first");
        return s(r, "pin").equals(u.optString("pin")) ? ok("PIN verified") : fail("Incorrect PIN");
    }

    private JSONObject forgotPin(JSONObject r) {
        JSONObject u = user(s(r, "oxdisno"));
        if (u == null) return fail("User not found");
        if (u.optString("pin").isEmpty()) return fail("You have not created a PIN yet");
        return ok("Your PIN has been sent to your registered mobile number");
    }

    // ---- banks -----------------------------------------------------------------------------------

    private JSONObject getBankDetail(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "oxdisno"));
        if (u == null) return fail("User not found");
        JSONArray out = new JSONArray();
        for (JSONObject b : list(u.optJSONArray("banks")))
            out.put(copy(b, "id", "bank_name", "account_holdername", "account_no", "ifsc_code", "account_type", "add_date"));
        return (out.length() == 0 ? fail("No bank account added") : ok("Bank accounts found")).put("BankDetail", out);
    }

    private JSONObject addBank(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "oxdisno"));
        if (u == null) return fail("User not found");
        firstBank(u);
        String[] keys = {"bank_name", "account_holdername", "account_no", "ifsc_code"};
        for (String k : keys) if (s(r, k).isEmpty()) return fail("Please fill all bank details");
        JSONObject bank = null;
        if (!s(r, "id").isEmpty()) {
            for (JSONObject b : list(u.optJSONArray("banks"))) if (s(r, "id").equals(b.optString("id"))) bank = b;
            if (bank == null) return fail("Bank account not found");
        }
        boolean add = bank == null;
        if (add) {
            bank = obj("id", nextBankId(), "add_date", now());
            u.getJSONArray("banks").put(bank);
        }
        for (String k : keys) bank.put(k, s(r, k));
        bank.put("account_type", s(r, "account_type"));
        return ok(add ? "Bank account added successfully" : "Bank account updated successfully").put("id", bank.optString("id"));
    }

    // ---- customers, merchants, coupons -----------------------------------------------------------

    /** Customers referred by oxdisno; TotalCustomer = rows in this page (the caller adds pages up). */
    private JSONObject getCustomer(JSONObject r) throws JSONException {
        String no = s(r, "oxdisno"), kw = s(r, "keyword");
        int off = offset(r);
        if (user(no) == null) return fail("User not found").put("offset", String.valueOf(off)).put("TotalCustomer", "0");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : newestFirst(rows("customers"))) {
            if (!no.equals(c.optString("referal_no"))) continue;
            if (!match(kw, c.optString("name"), c.optString("mobile"), c.optString("email"), c.optString("teldebex_no"),
                    c.optString("gaurdian_name"), c.optString("address"))) continue;
            JSONObject row = copy(c, "id", "name", "gaurdian_name", "dob", "mobile", "address", "email", "add_date",
                    "state_id", "city_id", "area_id");
            row.put("customer_oxdisno", c.optString("teldebex_no"));
            row.put("image", c.optString("image").isEmpty() ? NO_IMAGE : c.optString("image"));
            out.add(row);
        }
        JSONObject o = paged(out, off, "CustomerData", "customers");
        return o.put("TotalCustomer", String.valueOf(o.getJSONArray("CustomerData").length()));
    }

    private List<JSONObject> merchants(String state, String city, String area, String cat, String kw) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows("merchants")) {
            if (!state.isEmpty() && !state.equals(m.optString("state_id"))) continue;
            if (!city.isEmpty() && !city.equals(m.optString("city_id"))) continue;
            if (!area.isEmpty() && !area.equals(m.optString("area_id"))) continue;
            if (!cat.isEmpty() && !cat.equals(m.optString("category_id"))) continue;
            if (match(kw, m.optString("store_name"), m.optString("name"), m.optString("address"), m.optString("description"),
                    m.optString("teldebex_no"), m.optString("mobile"), categoryName(m.optString("category_id")))) out.add(m);
        }
        return out;
    }

    private JSONObject getMerchantsA(JSONObject r) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : merchants(id(r, "state_id"), id(r, "city_id"), id(r, "area_id"), id(r, "category_id"), s(r, "keyword"))) {
            JSONObject row = copy(m, "id", "store_name", "category_id", "mobile", "discount", "address", "city_id", "area_id",
                    "state_id", "email", "zipcode", "teldebex_no", "name", "description", "add_date", "web_url");
            out.add(row.put("category_name", categoryName(m.optString("category_id")))
                    .put("first_image", firstImage(m)).put("image", images(m)));
        }
        return paged(out, offset(r), "MerchantData", "merchants");
    }

    /**
     * Envelope B: paging is a page index, pageIndex the next one. The city-only screen offers the cached
     * top-level places (the states) as cities, so a cityid naming a state filters by that state.
     * shop_image is the address of the shop's first picture, which the list row and the detail show.
     */
    private JSONObject getMerchantsB(JSONObject r) throws JSONException {
        String city = id(r, "cityid"), state = find("states", "id", city) != null ? city : "";
        List<JSONObject> all = merchants(state, state.isEmpty() ? city : "", id(r, "location_id"), id(r, "category_id"), s(r, "search_txt"));
        int page = (int) Math.max(0, toLong(s(r, "paging")));
        JSONArray out = new JSONArray();
        for (JSONObject m : slice(all, page * PAGE))
            out.put(obj("id", m.optString("id"), "store_name", m.optString("store_name"), "category_id", m.optString("category_id"),
                    "contact_no", m.optString("mobile"), "discount_percent", m.optString("discount"), "address", m.optString("address"),
                    "city_id", m.optString("city_id"), "state_id", m.optString("state_id"), "area_id", m.optString("area_id"),
                    "teldebex_no", m.optString("teldebex_no"), "description", m.optString("description"), "web_url", m.optString("web_url"))
                    .put("shop_image", firstImage(m)));
        boolean any = out.length() > 0;
        return resB(any ? "1" : "0", any ? "Merchants found" : page == 0 ? "No merchant found" : "No more merchants")
                .put("pageIndex", String.valueOf(any ? page + 1 : page)).put("associates_master", out);
    }

    private JSONObject getCoupons(JSONObject r) throws JSONException {
        String me = s(r, "oxdisno");
        List<JSONObject> ms = merchants(id(r, "state_id"), id(r, "city_id"), id(r, "area_id"), id(r, "category_id"), "");
        String kw = s(r, "keyword");
        BigDecimal total = BigDecimal.ZERO;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : newestFirst(rows("coupons"))) {
            JSONObject m = user(c.optString("merchant"));
            if (m == null || !ms.contains(m)) continue;
            if (!match(kw, c.optString("coupon_name"), c.optString("description"), m.optString("store_name"),
                    categoryName(m.optString("category_id")))) continue;
            JSONObject row = copy(c, "id", "description", "add_date", "image", "coupon_name", "min_billing", "worth_value");
            copyInto(row, m, "store_name", "address", "mobile", "state_id", "city_id", "area_id", "teldebex_no");
            row.put("logo", firstImage(m)).put("category", categoryName(m.optString("category_id")))
                    .put("coupon_status", couponStatus(me, c.optString("id")));
            BigDecimal w = amount(c.optString("worth_value"));
            if (w != null) total = total.add(w);
            out.add(row);
        }
        return paged(out, offset(r), "CouponsData", "coupons").put("TotalWorthValue", money(total));
    }

    /** "0" = this user has not sent the coupon, else the status of the latest request: "1" pending, "2" accepted, "3" rejected. */
    private String couponStatus(String no, String couponId) {
        String status = "0";
        if (no.isEmpty()) return status;
        for (JSONObject q : rows("coupon_requests"))   // in id order, so the last match is the latest
            if (no.equals(q.optString("sender")) && couponId.equals(q.optString("coupon_id"))) status = q.optString("status");
        return status;
    }

    private JSONObject sendCoupon(JSONObject r) throws JSONException {
        JSONObject u = user(s(r, "sender_oxdisno"));
        JSONObject c = find("coupons", "id", s(r, "coupon_id"));
        if (u == null) return fail("Please login to send a coupon");
        if (c == null) return fail("Coupon not found");
        String no = u.optString("teldebex_no"), merchant = c.optString("merchant");
        if (no.equals(merchant)) return fail("You cannot send your own coupon");
        String st = couponStatus(no, c.optString("id"));
        if (st.equals("1") || st.equals("2")) return fail("You have already sent this coupon");
        BigDecimal min = amount(c.optString("min_billing"));
        if (min != null && balance(u).compareTo(min) < 0) return fail("Insufficient Payable Value");
        table("coupon_requests").put(obj("id", nextId("coupon_requests"), "coupon_id", c.optString("id"), "sender", no,
                "merchant", merchant, "remark", s(r, "remark"), "status", "1", "add_date", now()));
        notify(merchant, no, "5", u.optString("name") + " (" + no + ") sent you the coupon " + c.optString("coupon_name"));
        return ok("Coupon sent successfully");
    }

    private JSONObject getCouponRequest(JSONObject r) throws JSONException {
        String no = s(r, "oxdisno");
        if (user(no) == null) return fail("User not found");
        JSONArray out = new JSONArray();
        for (JSONObject q : newestFirst(rows("coupon_requests"))) {
            if (!no.equals(q.optString("merchant"))) continue;
            JSONObject from = user(q.optString("sender"));
            JSONObject c = find("coupons", "id", q.optString("coupon_id"));
            out.put(obj("id", q.optString("id"), "customer_name", from == null ? "" : from.optString("name"),
                    "customer_oxdisno", q.optString("sender"), "mobile", from == null ? "" : from.optString("mobile"),
                    "description", c == null ? "" : c.optString("coupon_name"), "worth_value", c == null ? "" : c.optString("worth_value"),
                    "city_id", from == null ? "" : from.optString("city_id"), "state_id", from == null ? "" : from.optString("state_id"),
                    "status", q.optString("status"), "image", c == null || c.optString("image").isEmpty() ? NO_IMAGE : c.optString("image"),
                    "add_date", q.optString("add_date"), "remark", q.optString("remark"), "coupon_id", q.optString("coupon_id")));
        }
        return (out.length() == 0 ? fail("No coupon request found") : ok("Coupon requests found")).put("CouponRequest", out);
    }

    private JSONObject couponRequestAction(JSONObject r) throws JSONException {
        JSONObject q = find("coupon_requests", "id", s(r, "id"));
        String status = s(r, "status"), owner = s(r, "oxdisno");
        if (q == null || (!owner.isEmpty() && !owner.equals(q.optString("merchant")))) return fail("Coupon request not found");
        if (!status.equals("2") && !status.equals("3")) return fail("Invalid status");
        if (!q.optString("status").equals("1")) return fail("This coupon request is already processed");
        q.put("status", status);
        JSONObject c = find("coupons", "id", q.optString("coupon_id"));
        String name = c == null ? "" : c.optString("coupon_name");
        notify(q.optString("sender"), q.optString("merchant"), status.equals("2") ? "8" : "9",
                "Your coupon request for " + name + (status.equals("2") ? " was accepted" : " was rejected"));
        return ok(status.equals("2") ? "Coupon request accepted" : "Coupon request rejected");
    }

    // ---- reviews, enquiries, notifications, associates -------------------------------------------

    private JSONObject getComment(JSONObject r) throws JSONException {
        String no = s(r, "oxdisno");
        List<JSONObject> rs = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        int rated = 0;
        for (JSONObject v : newestFirst(rows("reviews"))) {
            if (!no.equals(v.optString("receiver"))) continue;
            rs.add(v);
            BigDecimal x = amount(v.optString("rating"));
            if (x != null) { sum = sum.add(x); rated++; }
        }
        if (no.isEmpty() || rs.isEmpty()) return fail("No reviews yet").put("Coment_Detail", new JSONArray());
        String avg = rated == 0 ? "0" : String.format(Locale.US, "%.1f", sum.doubleValue() / rated);
        JSONArray out = new JSONArray();
        for (JSONObject v : rs) {
            JSONObject from = user(v.optString("sender"));
            out.put(obj("id", v.optString("id"), "sender_oxdisno", v.optString("sender"), "rating", v.optString("rating"),
                    "coment", v.optString("coment"), "add_date", v.optString("add_date"),
                    "SenderName", from == null ? "" : from.optString("name"),
                    "totalRating", avg, "coment_number", String.valueOf(rs.size())));
        }
        return ok("Reviews found").put("Coment_Detail", out);
    }

    private JSONObject addComment(JSONObject r) throws JSONException {
        JSONObject from = user(s(r, "senderOxdisno")), to = user(s(r, "receiverOxdisno"));
        String rating = s(r, "rating");
        if (from == null) return fail("Please login to write a review");
        if (to == null || !isMerchant(to)) return fail("Merchant not found");
        if (from == to) return fail("You cannot review yourself");
        if (s(r, "coment").isEmpty()) return fail("Please enter your review");
        BigDecimal x;
        try {
            x = new BigDecimal(rating.isEmpty() ? "0" : rating);
        } catch (NumberFormatException e) {
            return fail("Invalid rating");
        }
        if (x.signum() < 0 || x.compareTo(new BigDecimal(5)) > 0) return fail("Invalid rating");
        if (x.signum() == 0) rating = "0";   // never rated: shown as no stars, left out of the average
        table("reviews").put(obj("id", nextId("reviews"), "sender", from.optString("teldebex_no"), "receiver", to.optString("teldebex_no"),
                "rating", rating, "coment", s(r, "coment"), "add_date", now()));
        return ok("Review added successfully");
    }

    private JSONObject enquiry(JSONObject r) throws JSONException {
        if (s(r, "name").isEmpty() || s(r, "mobile").isEmpty() || s(r, "query").isEmpty())
            return fail("Please fill name, mobile number and your query");
        table("enquiries").put(obj("id", nextId("enquiries"), "referal_no", s(r, "referal_no"), "name", s(r, "name"),
                "mobile", s(r, "mobile"), "address", s(r, "address"), "query", s(r, "query"), "answers", "", "add_date", now()));
        return ok("Your enquiry has been submitted. We will get back to you soon.");
    }

    private JSONObject getEnquiry(JSONObject r) throws JSONException {
        String no = s(r, "referal_no");
        JSONArray out = new JSONArray();
        for (JSONObject e : newestFirst(rows("enquiries")))
            if (!no.isEmpty() && no.equals(e.optString("referal_no"))) out.put(copy(e, "id", "query", "answers", "add_date"));
        return (out.length() == 0 ? fail("No enquiry found") : ok("Enquiries found")).put("EnquiryData", out);
    }

    private JSONObject getNotification(JSONObject r) throws JSONException {
        String no = s(r, "oxdisno");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : newestFirst(rows("notifications")))
            if (!no.isEmpty() && no.equals(n.optString("receiver"))) out.add(copy(n, "id", "sender_id", "type", "message", "add_date"));
        return paged(out, offset(r), "Notification Details", "notifications");
    }

    /** Envelope B: paging is a page index, pageIndex the next one; timestamp is not used. */
    private JSONObject getAssociates(JSONObject r) throws JSONException {
        String type = s(r, "type");
        int page = (int) Math.max(0, toLong(s(r, "paging")));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject a : rows("associates")) if (type.isEmpty() || type.equals(a.optString("type"))) all.add(a);
        JSONArray out = new JSONArray();
        for (JSONObject a : slice(all, page * PAGE)) out.put(copy(a, "name", "id", "image", "status", "timestamp"));
        boolean any = out.length() > 0;
        return resB(any ? "1" : "0", any ? "Associates found" : page == 0 ? "No associate found" : "No more associates")
                .put("pageIndex", String.valueOf(any ? page + 1 : page)).put("associates_master", out);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    static JSONObject ok(String msg) {
        return obj("resMessage", "1", "response", msg);
    }

    static JSONObject fail(String msg) {
        return obj("resMessage", "0", "response", msg);
    }

    private static JSONObject resB(String code, String msg) {
        return obj("res_code", code, "res_msg", msg);
    }

    /** One page of rows from offset (a row index); the reply's offset is where the next page starts. */
    private static JSONObject paged(List<JSONObject> all, int off, String key, String what) throws JSONException {
        List<JSONObject> pg = slice(all, off);
        JSONObject o = pg.isEmpty() ? fail(off == 0 ? "No " + what + " found" : "No more " + what)
                : ok(Character.toUpperCase(what.charAt(0)) + what.substring(1) + " found: " + all.size());
        return o.put("offset", String.valueOf(off + pg.size())).put(key, new JSONArray(pg));
    }

    private static List<JSONObject> slice(List<JSONObject> all, int from) {
        return from >= all.size() ? new ArrayList<JSONObject>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static int offset(JSONObject r) {
        return (int) Math.max(0, toLong(s(r, "offset")));
    }

    private static JSONObject obj(String... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        return copyInto(new JSONObject(), from, keys);
    }

    private static JSONObject copyInto(JSONObject to, JSONObject from, String... keys) throws JSONException {
        for (String k : keys) to.put(k, s(from, k));
        return to;
    }

    /** A request or record value as a trimmed string; absent or JSON null gives "". */
    private static String s(JSONObject r, String k) {
        Object v = r.opt(k);
        return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
    }

    /** An id filter: spinner placeholders ("Select City" ...) count as no filter. */
    private static String id(JSONObject r, String k) {
        String v = s(r, k);
        return v.startsWith("Select") ? "" : v;
    }

    private static boolean match(String kw, String... fields) {
        if (kw.isEmpty()) return true;
        String k = kw.toLowerCase(Locale.ROOT);
        for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A positive amount, or null. */
    private static BigDecimal amount(String v) {
        try {
            BigDecimal b = new BigDecimal(v.trim());
            return b.signum() > 0 ? b : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal b) {
        return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String html(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    JSONArray table(String name) {
        JSONArray a = db.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            try {
                db.put(name, a);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    private List<JSONObject> rows(String name) {
        return list(table(name));
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(toLong(s(b, "add_date")), toLong(s(a, "add_date")));
                return c != 0 ? c : Long.compare(toLong(s(b, "id")), toLong(s(a, "id")));
            }
        });
        return rows;
    }

    private JSONObject find(String table, String key, String value) {
        if (value.isEmpty()) return null;
        for (JSONObject o : rows(table)) if (value.equals(o.optString(key))) return o;
        return null;
    }

    private String nextId(String table) {
        long max = 0;
        for (JSONObject o : rows(table)) max = Math.max(max, toLong(o.optString("id")));
        return String.valueOf(max + 1);
    }

    private String nextBankId() {
        long max = 0;
        for (String t : new String[]{"merchants", "customers"})
            for (JSONObject u : rows(t)) for (JSONObject b : list(u.optJSONArray("banks"))) max = Math.max(max, toLong(b.optString("id")));
        return String.valueOf(max + 1);
    }

    private JSONObject user(String no) {
        JSONObject u = find("merchants", "teldebex_no", no);
        return u != null ? u : find("customers", "teldebex_no", no);
    }

    private static boolean isMerchant(JSONObject u) {
        return u.has("store_name");
    }

    private static String displayName(JSONObject u) {
        return isMerchant(u) ? u.optString("store_name") : u.optString("name");
    }

    private static List<String> phones(JSONObject u) {
        List<String> out = new ArrayList<>();
        for (String p : u.optString("mobile").split(",")) out.add(p.trim());
        return out;
    }

    private static JSONObject firstBank(JSONObject u) throws JSONException {
        if (!u.has("banks")) u.put("banks", new JSONArray());
        return u.getJSONArray("banks").optJSONObject(0);
    }

    private String categoryName(String id) {
        JSONObject c = find("categories", "id", id);
        return c == null ? "" : c.optString("category_name");
    }

    private static JSONArray images(JSONObject m) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject i : list(m.optJSONArray("images"))) out.put(copy(i, "image", "media_type"));
        return out;
    }

    private static String firstImage(JSONObject m) {
        JSONObject i = m.optJSONArray("images") == null ? null : m.optJSONArray("images").optJSONObject(0);
        return i == null || i.optString("image").isEmpty() ? NO_IMAGE : i.optString("image");
    }

    private static BigDecimal balance(JSONObject u) {
        try {
            return new BigDecimal(u.optString("payable_value", "0").trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static void credit(JSONObject u, BigDecimal delta) throws JSONException {
        u.put("payable_value", money(balance(u).add(delta)));
    }

    private String transaction(String from, String to, BigDecimal amount, String remark) {
        String id = nextId("transactions");
        table("transactions").put(obj("id", id, "sender", from, "receiver", to, "amount", money(amount),
                "remark", remark, "add_date", now()));
        return id;
    }

    private void notify(String to, String from, String type, String message) {
        table("notifications").put(obj("id", nextId("notifications"), "receiver", to, "sender_id", from,
                "type", type, "message", message, "add_date", now()));
    }
}

// Stand-in for the organisation's backend: the "me" area (feedback, profile, account, addresses, ...).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * The patient's own area: feedback, real name and health info, the account (pay types,
 * recharges, transfers) and delivery addresses.
 */
public class CenterHandler implements Handler {
    private static final int MAX_PERSONS = 5;

    @Override
    public Reply handle(Call call) {
        switch (call.path) {
            case "api-web/v34/patient/feedback/problemList":
                return problemList(call);
            case "api-web/v34/patient/feedback/add":
                return addFeedback(call);
            case "api-web/v37/patient/me/myInfo":
                return Reply.ok("", profile(call));
            case "api-web/v37/patient/me/myInfo/modify":
                return modifyProfile(call);
            case "api-web/v10/patient/faceAuth/upload/add":
                return upload(call, "faceauth/");
            case "api-web/v10/patient/faceAuth/add":
                return addFaceAuth(call);
            case "api-web/v10/patient/logout":
                return logout(call);
            case "api-web/v10/patient/validCode/send":
                return sendValidCode(call);
            case "api-web/v10/patient/password/reset":
                return resetPassword(call);
            case "api-web/v10/patient/account/balance":
                return Reply.ok("", single("balance", Store.str(call.patient, "balance")));
            case "api-web/v10/patient/payment/list":
                return payments(call);
            case "api-web/v10/patient/serviceCard/list":
                return Reply.ok("", toArray(call.store.list("serviceCards", r -> isMine(call, r))));
            case "api-web/v10/patient/orgAccount/list":
                return Reply.ok("", toArray(call.store.list("orgAccounts", r -> isMine(call, r))));
            case "api-web/v10/patient/person/list":
                return Reply.ok("", persons(call));
            case "api-web/v10/patient/person/precheck":
                return persons(call).size() >= MAX_PERSONS ? Reply.fail("You can add at most " + MAX_PERSONS + " persons") : Reply.ok("", null);
            case "api-web/v10/patient/person/detail":
                return myPerson(call) == null ? Reply.fail("No such person") : Reply.ok("", withCards(call, myPerson(call)));
            case "api-web/v10/patient/person/add":
            case "api-web/v10/patient/person/modify":
                return savePerson(call);
            case "api-web/v10/patient/person/delete":
                return deletePerson(call);
            case "api-web/v10/patient/card/list":
                return Reply.ok("", toArray(cards(call)));
            case "api-web/v10/patient/card/add":
                return addCard(call);
            case "api-web/v10/patient/card/delete":
                return deleteCard(call);
            case "api-web/v40/patient/user/perfect":
                return perfectUserInfo(call);
            case "api-web/v39/patient/healthInfo/patient/modify":
                return modifyHealthInfo(call);
            case "api-web/v10/patient/payType/list":
                return Reply.ok("", toArray(call.store.list("payTypes", r -> true)));
            case "api-web/v10/patient/account/recharge":
                return recharge(call);
            case "api-web/v10/patient/account/recharge/query":
                return queryRecharge(call);
            case "api-web/v10/patient/account/transfer":
                return transfer(call);
            case "api-web/v10/patient/address/list":
                return Reply.ok("", toArray(call.store.list("addresses", r -> isMine(call, r))));
            case "api-web/v10/patient/address/add":
            case "api-web/v10/patient/address/modify":
                return saveAddress(call);
            case "api-web/v10/patient/address/delete":
                return call.store.remove("addresses", "addressId", myAddress(call).get("addressId").getAsString())
                        ? Reply.ok("Address deleted", null) : Reply.fail("No such address");
            default:
                return null;
        }
    }

    /** The problems a feedback of type "0" (product function) can be about: [{id, name}]. */
    private Reply problemList(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject p : call.store.list("feedbackProblems", r -> true)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(p, "id"));
            item.addProperty("name", Store.str(p, "name"));
            list.add(item);
        }
        return Reply.ok("", list);
    }

    /** Stores a feedback: params type ("0" product function, "2" other), content, problemId, source. */
    private Reply addFeedback(Call call) {
        String type = call.param("type");
        String problemId = call.param("problemId");
        if (call.param("content").trim().isEmpty()) {
            return Reply.fail("Please describe the problem");
        }
        if (type.equals("0") && problemId.isEmpty()) {
            return Reply.fail("Please choose the problem");
        }
        if (!problemId.isEmpty() && call.store.find("feedbackProblems", "id", problemId) == null) {
            return Reply.fail("Unknown problem: " + problemId);
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("userId", Store.str(call.patient, "userId"));
        feedback.addProperty("type", type);
        feedback.addProperty("content", call.param("content"));
        feedback.addProperty("problemId", problemId);
        feedback.addProperty("source", call.param("source"));
        call.store.add("feedback", "id", feedback);
        return Reply.ok("Thank you for your feedback", null);
    }

    static JsonArray toArray(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }

    private static String userId(Call call) {
        return Store.str(call.patient, "userId");
    }

    private static boolean isMine(Call call, JsonObject record) {
        return Store.str(record, "userId").equals(userId(call));
    }

    private static void updatePatient(Call call, JsonObject changes) {
        call.store.update("patients", "userId", userId(call), changes);
    }

    /** Stores the real name and certificate: params patientName, identityType, identityCard. */
    private Reply perfectUserInfo(Call call) {
        if (call.param("patientName").trim().isEmpty() || call.param("identityCard").trim().isEmpty()) {
            return Reply.fail("Please enter your name and certificate number");
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("patientName", call.param("patientName"));
        changes.addProperty("userName", call.param("patientName"));
        changes.addProperty("identityType", Integer.parseInt(call.param("identityType")));
        changes.addProperty("identityCard", call.param("identityCard"));
        updatePatient(call, changes);
        return Reply.ok("", null);
    }

    /**
     * Stores one health-info value: the only param besides userId and accessToken names the field
     * (sex, ismarry, drugAllergy, currentResult on the patient, others in the patient's "info").
     */
    private Reply modifyHealthInfo(Call call) {
        JsonObject info = call.patient.has("info") ? call.patient.getAsJsonObject("info") : new JsonObject();
        JsonObject changes = new JsonObject();
        for (Map.Entry<String, String> e : call.params.entrySet()) {
            String key = e.getKey().equals("isMarry") ? "ismarry" : e.getKey();
            if (key.equals("userId") || key.equals("accessToken")) {
                continue;
            }
            if (key.equals("sex") || key.equals("ismarry") || key.equals("drugAllergy") || key.equals("currentResult")) {
                changes.addProperty(key, e.getValue());
            } else {
                info.addProperty(key, e.getValue());
            }
        }
        changes.add("info", info);
        updatePatient(call, changes);
        return Reply.ok("", null);
    }

    /**
     * Creates a pending recharge (status "0") of a whole amount through a channel (105 WeChat,
     * 106 UnionPay, 107 Alipay, 116 CMB); data holds orderId and what the channel is started with.
     * The balance changes only when the channel's bank reports the order paid, which no stand-in
     * channel does.
     */
    private Reply recharge(Call call) {
        int amount;
        try {
            amount = Integer.parseInt(call.param("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return Reply.fail("Please enter the amount");
        }
        String channel = call.param("channel");
        if (!channel.matches("105|106|107|116")) {
            return Reply.fail("Unknown pay channel: " + channel);
        }
        JsonObject order = new JsonObject();
        order.addProperty("userId", userId(call));
        order.addProperty("userCode", call.param("userCode"));
        order.addProperty("amount", amount + ".00");
        order.addProperty("channel", channel);
        order.addProperty("status", "0");
        order = call.store.add("recharges", "orderId", order);
        String orderId = Store.str(order, "orderId");
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("tn", "TN" + orderId);
        data.addProperty("orderString", "out_trade_no=" + orderId + "&total_amount=" + amount + ".00&subject=Recharge");
        data.addProperty("url", "https://netpay.cmb.example/netpayment/BaseHttp.dll?PrePayEUserP&orderId=" + orderId);
        data.addProperty("prepayid", "WX" + orderId);
        return Reply.ok("", data);
    }

    /** The state of a recharge order: orderId, amount, status ("0" pending, "1" paid). */
    private Reply queryRecharge(Call call) {
        JsonObject order = call.store.find("recharges", "orderId", call.param("orderId"));
        return order == null || !isMine(call, order) ? Reply.fail("No such order") : Reply.ok("", order);
    }

    /** Moves the whole balance of another account (params account, password) to the patient's. */
    private Reply transfer(Call call) {
        JsonObject from = call.store.find("transferAccounts", "userCode", call.param("account"));
        if (from == null || !Store.str(from, "password").equals(call.param("password"))) {
            return Reply.fail("Wrong account or password");
        }
        BigDecimal amount = new BigDecimal(Store.str(from, "balance"));
        if (amount.signum() <= 0) {
            return Reply.fail("This account has no balance to transfer");
        }
        JsonObject emptied = new JsonObject();
        emptied.addProperty("balance", "0.00");
        call.store.update("transferAccounts", "userCode", call.param("account"), emptied);
        JsonObject changes = new JsonObject();
        changes.addProperty("balance", new BigDecimal(Store.str(call.patient, "balance")).add(amount).toPlainString());
        updatePatient(call, changes);
        addPayment(call, "Transfer", "From " + call.param("account"), "+" + amount.toPlainString());
        return Reply.ok(amount.toPlainString() + " moved to your account", null);
    }

    /** The patient's address of the param addressId; an empty record when there is none. */
    private static JsonObject myAddress(Call call) {
        JsonObject address = call.store.find("addresses", "addressId", call.param("addressId"));
        if (address == null || !isMine(call, address)) {
            address = new JsonObject();
            address.addProperty("addressId", "");
        }
        return address;
    }

    /** Adds (no addressId) or changes an address; a new default (isDefault 2) clears the others. */
    private Reply saveAddress(Call call) {
        JsonObject address = new JsonObject();
        for (String field : new String[]{"userName", "phoneNo", "provinceId", "cityInt", "areaId", "address"}) {
            if (call.param(field).trim().isEmpty()) {
                return Reply.fail("Missing " + field);
            }
            address.addProperty(field, call.param(field));
        }
        int isDefault = call.param("isDefault").equals("2") ? 2 : 0;
        address.addProperty("isDefault", isDefault);
        address.addProperty("userId", userId(call));
        boolean isNew = call.path.endsWith("/add");
        if (isNew && call.store.list("addresses", r -> isMine(call, r)).size() >= 20) {
            return Reply.fail("You can keep at most 20 addresses");
        }
        String addressId = isNew ? "" : Store.str(myAddress(call), "addressId");
        if (!isNew && addressId.isEmpty()) {
            return Reply.fail("No such address");
        }
        if (isDefault == 2) {
            JsonObject notDefault = new JsonObject();
            notDefault.addProperty("isDefault", 0);
            for (JsonObject other : call.store.list("addresses", r -> isMine(call, r))) {
                call.store.update("addresses", "addressId", Store.str(other, "addressId"), notDefault);
            }
        }
        JsonObject saved = isNew ? call.store.add("addresses", "addressId", address)
                : call.store.update("addresses", "addressId", addressId, address);
        return Reply.ok("Address saved", saved);
    }

    static JsonObject single(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** The name of an area (province or city) of the server's area table, "" for none. */
    private static String areaName(Call call, String areaId) {
        JsonObject area = call.store.find("areas", "areaId", areaId);
        return area == null ? "" : Store.str(area, "areaName");
    }

    /** The patient's profile with the names of its province and city and the phone as mobile. */
    private static JsonObject profile(Call call) {
        JsonObject p = call.patient.deepCopy();
        p.addProperty("provinceName", areaName(call, Store.str(p, "provinceId")));
        p.addProperty("cityName", areaName(call, Store.str(p, "cityId")));
        p.addProperty("mobile", Store.str(p, "phoneNo"));
        p.remove("password");
        return p;
    }

    /** Changes the profile; an empty province and city keep the stored ones. */
    private Reply modifyProfile(Call call) {
        if (call.param("patientName").trim().isEmpty()) {
            return Reply.fail("Please enter your name");
        }
        JsonObject changes = new JsonObject();
        for (String field : new String[]{"patientName", "birthday", "patientEmail", "identityCard"}) {
            changes.addProperty(field, call.param(field));
        }
        changes.addProperty("userName", call.param("patientName"));
        changes.addProperty("identityType", Integer.parseInt(call.param("identityType")));
        if (!call.param("provinceId").isEmpty()) {
            changes.addProperty("provinceId", call.param("provinceId"));
            changes.addProperty("cityId", call.param("cityId"));
        }
        updatePatient(call, changes);
        return Reply.ok("", null);
    }

    /** Keeps an uploaded file (form fields fileName and file, Base64); data {"faceAuthPath": its path}. */
    private Reply upload(Call call, String folder) {
        byte[] bytes = java.util.Base64.getDecoder().decode(call.param("file"));
        if (bytes.length == 0) {
            return Reply.fail("The file is empty");
        }
        JsonObject file = new JsonObject();
        file.addProperty("userId", userId(call));
        file.addProperty("fileName", call.param("fileName"));
        file.addProperty("size", bytes.length);
        file = call.store.add("uploads", "id", file);
        String path = folder + Store.str(file, "id") + "_" + call.param("fileName");
        call.store.update("uploads", "id", Store.str(file, "id"), single("path", path));
        return Reply.ok("", single("faceAuthPath", path));
    }

    /** Stores the face authentication (name, id card, uploaded photo) and marks the patient. */
    private Reply addFaceAuth(Call call) {
        String path = call.param("faceAuthPath");
        if (path.isEmpty() || call.store.find("uploads", "path", path) == null) {
            return Reply.fail("Please upload the photo first");
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("userId", userId(call));
        auth.addProperty("patientName", call.param("patientName"));
        auth.addProperty("identityCard", call.param("identityCard"));
        auth.addProperty("faceAuthPath", path);
        call.store.add("faceAuths", "id", auth);
        JsonObject changes = new JsonObject();
        changes.addProperty("isFaceAuth", 1);
        changes.addProperty("patientName", call.param("patientName"));
        changes.addProperty("userName", call.param("patientName"));
        updatePatient(call, changes);
        return Reply.ok("", null);
    }

    /** Ends the patient's session: the access token is no longer valid. */
    private Reply logout(Call call) {
        updatePatient(call, single("accessToken", ""));
        return Reply.ok("Signed out", null);
    }

    /** Issues a 6-digit code for the account (its user code) and "sends" it (kept in validCodes). */
    private Reply sendValidCode(Call call) {
        if (!call.param("userCode").equals(Store.str(call.patient, "userCode"))) {
            return Reply.fail("Unknown account");
        }
        JsonObject code = new JsonObject();
        code.addProperty("userCode", call.param("userCode"));
        code.addProperty("type", call.param("type"));
        code.addProperty("code", String.format("%06d", new java.util.Random().nextInt(1000000)));
        call.store.remove("validCodes", "userCode", call.param("userCode"));
        call.store.add("validCodes", "id", code);
        return Reply.ok("The code was sent to " + call.param("userCode"), null);
    }

    /** Sets the new password when the code is the one issued for the account. */
    private Reply resetPassword(Call call) {
        JsonObject code = call.store.find("validCodes", "userCode", call.param("userCode"));
        if (code == null || !Store.str(code, "code").equals(call.param("validCode"))) {
            return Reply.fail("Wrong verification code");
        }
        call.store.remove("validCodes", "userCode", call.param("userCode"));
        updatePatient(call, single("password", call.param("password")));
        return Reply.ok("Password changed", null);
    }

    /**
     * The patient's payments, newest first, 20 a page after lastOrderId; with the balance
     * (patientAccount) and avatar (headSculpture).
     */
    private Reply payments(Call call) {
        List<JsonObject> all = call.store.list("payments", r -> isMine(call, r));
        all.sort((a, b) -> Store.str(b, "createTime").compareTo(Store.str(a, "createTime")));
        int from = 0;
        for (int i = 0; i < all.size(); i++) {
            if (Store.str(all.get(i), "orderId").equals(call.param("lastOrderId"))) {
                from = i + 1;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("patientAccount", Store.str(call.patient, "balance"));
        data.addProperty("headSculpture", Store.str(call.patient, "avatar"));
        data.add("orderList", toArray(all.subList(from, Math.min(from + 20, all.size()))));
        return Reply.ok("", data);
    }

    /** Adds a paid entry (amount with its sign) to the patient's payment history. */
    static void addPayment(Call call, String typeName, String name, String amount) {
        JsonObject payment = new JsonObject();
        payment.addProperty("userId", userId(call));
        payment.addProperty("serviceTypeName", typeName);
        payment.addProperty("serviceName", name);
        payment.addProperty("totalView", amount);
        payment.addProperty("balanceStatusName", "Paid");
        call.store.add("payments", "orderId", payment);
    }

    /** The patient's medical persons (own row first), each with its card count and e-card. */
    private static JsonArray persons(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject person : call.store.list("persons", r -> isMine(call, r))) {
            list.add(withCards(call, person));
        }
        return list;
    }

    private static JsonObject withCards(Call call, JsonObject person) {
        String id = Store.str(person, "relPatientId");
        person.addProperty("pcardCnt", call.store.list("cards", r -> Store.str(r, "patientId").equals(id)
                && Store.str(r, "cardType").equals("2")).size());
        List<JsonObject> security = call.store.list("cards", r -> Store.str(r, "patientId").equals(id)
                && Store.str(r, "cardType").equals("1"));
        person.addProperty("yicard", security.isEmpty() ? "" : Store.str(security.get(0), "card"));
        return person;
    }

    /** The patient's person of the param relPatientId, or null. */
    private static JsonObject myPerson(Call call) {
        JsonObject person = call.store.find("persons", "relPatientId", call.param("relPatientId"));
        return person != null && isMine(call, person) ? person : null;
    }

    /** Adds (after the same check as the precheck) or changes a person. */
    private Reply savePerson(Call call) {
        if (call.param("patientName").trim().isEmpty() || call.param("identityCard").trim().isEmpty()) {
            return Reply.fail("Please enter the name and certificate number");
        }
        JsonObject person = new JsonObject();
        person.addProperty("userId", userId(call));
        person.addProperty("patientName", call.param("patientName"));
        person.addProperty("identityType", Integer.parseInt(call.param("identityType")));
        person.addProperty("identityCard", call.param("identityCard"));
        person.addProperty("contactNumber", call.param("contactNumber"));
        if (call.path.endsWith("/add")) {
            if (persons(call).size() >= MAX_PERSONS) {
                return Reply.fail("You can add at most " + MAX_PERSONS + " persons");
            }
            return Reply.ok("Person added", call.store.add("persons", "relPatientId", person));
        }
        if (myPerson(call) == null || call.param("relPatientId").equals(userId(call))) {
            return Reply.fail("This person can't be changed");
        }
        return Reply.ok("Person saved", call.store.update("persons", "relPatientId", call.param("relPatientId"), person));
    }

    /** Removes a person (never the patient's own row) and the person's cards. */
    private Reply deletePerson(Call call) {
        String id = call.param("relPatientId");
        if (myPerson(call) == null || id.equals(userId(call))) {
            return Reply.fail("This person can't be deleted");
        }
        call.store.remove("persons", "relPatientId", id);
        for (JsonObject card : call.store.list("cards", r -> Store.str(r, "patientId").equals(id))) {
            call.store.remove("cards", "id", Store.str(card, "id"));
        }
        return Reply.ok("Person deleted", null);
    }

    /**
     * The cards of a person (param relPatientId): sourceType 0 all, 1 visit cards (cardType 2),
     * 2 the security card (cardType 1); visit cards only at param orgId when given; security card
     * first.
     */
    private static List<JsonObject> cards(Call call) {
        String sourceType = call.param("sourceType");
        String orgId = call.param("orgId");
        JsonObject person = myPerson(call);
        List<JsonObject> cards = call.store.list("cards", r -> person != null
                && Store.str(r, "patientId").equals(Store.str(person, "relPatientId"))
                && (Store.str(r, "cardType").equals("1") ? !sourceType.equals("1")
                : !sourceType.equals("2") && (orgId.isEmpty() || Store.str(r, "orgId").equals(orgId))));
        cards.sort((a, b) -> Store.str(a, "cardType").compareTo(Store.str(b, "cardType")));
        for (JsonObject card : cards) {
            card.addProperty("patName", Store.str(person, "patientName"));
        }
        return cards;
    }

    /** Adds a visit card (type "1") at an organisation or the security card (type "0"): one of each per org. */
    private Reply addCard(Call call) {
        JsonObject person = myPerson(call);
        String cardType = call.param("type").equals("0") ? "1" : "2";
        String orgId = cardType.equals("1") ? "0" : call.param("orgId");
        JsonObject org = call.store.find("orgs", "id", orgId);
        if (person == null || call.param("card").trim().isEmpty() || (cardType.equals("2") && org == null)) {
            return Reply.fail("Please choose the organisation and enter the card number");
        }
        if (!call.store.list("cards", r -> Store.str(r, "patientId").equals(call.param("relPatientId"))
                && Store.str(r, "orgId").equals(orgId)).isEmpty()) {
            return Reply.fail("This person already has this card");
        }
        JsonObject card = new JsonObject();
        card.addProperty("userId", userId(call));
        card.addProperty("patientId", call.param("relPatientId"));
        card.addProperty("orgId", orgId);
        card.addProperty("orgShortName", org == null ? "Medical insurance" : Store.str(org, "shortName"));
        card.addProperty("card", call.param("card"));
        card.addProperty("cardType", Integer.parseInt(cardType));
        call.store.add("cards", "id", card);
        return Reply.ok("Card added", null);
    }

    /** Removes the patient's card of a person (param patientId) at an organisation (param orgId). */
    private Reply deleteCard(Call call) {
        for (JsonObject card : call.store.list("cards", r -> isMine(call, r))) {
            if (Store.str(card, "patientId").equals(call.param("patientId")) && Store.str(card, "orgId").equals(call.param("orgId"))) {
                call.store.remove("cards", "id", Store.str(card, "id"));
                return Reply.ok("Card deleted", null);
            }
        }
        return Reply.fail("No such card");
    }
}

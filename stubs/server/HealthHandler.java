// Stand-in for the organisation's backend: health records, base info, follow-ups, prescriptions.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The patient's health area: base info (on the patient), health
 * records with their photos, follow-ups (consultation advice) with the doctor's rating,
 * prescriptions with their prices and orders (into PayHandler's "orders", bizType 27), copy
 * requests, and the uploaded files, kept in "uploads" and served back at upload/{fileId}/{name}.
 */
public class HealthHandler implements Handler {
    private static final String API = "api-web/";
    private static final int PAGE = 20;

    @Override
    public Reply handle(Call call) {
        if (call.path.startsWith("upload/")) {
            return file(call);
        }
        if (call.isService("IPatientService_updateHealthRecord")) {
            return updateHealthInfo(call, call.data.getAsJsonObject("model"));
        }
        switch (call.path.startsWith(API) ? call.path.substring(API.length()) : "") {
            case "v39/patient/healthInfo/patient/info":
                return Reply.ok("", call.patient);
            case "v34/patient/healthInfo/add":
            case "v39/patient/healthInfo/add":
                return saveRecord(call, null);
            case "v34/patient/healthInfo/update":
            case "v41/patient/healthInfo/update":
                return saveRecord(call, record(call, call.param("healthRecordId")));
            case "v34/patient/healthInfo/upload":
                return uploadRecordPhoto(call);
            case "v47-2/patient/healthInfo/followUp/list":
                return followUps(call);
            case "v47-2/patient/healthInfo/followUp/info":
                return followUp(call);
            case "v34/patient/followUp/doctorEva":
                return rate(call);
            case "v34/patient/org/name":
                return orgName(call);
            case "v42/patient/presc/list":
                return prescList(call);
            case "v42/patient/presc/info":
            case "v42/patient/presc/orderInfo":
                return presc(call, false);
            case "v42/patient/presc/buyInfo":
                return presc(call, true);
            case "v42/patient/presc/selfPrice":
                return price(call, "1");
            case "v10/patient/express/price":
                // an order to an address: the app sends it for prescriptions (bizType 27)
                return price(call, "0");
            case "v42/patient/presc/buy":
                return buy(call);
            case "v42/patient/prescCopy/list":
                return copyList(call);
            case "v42/patient/prescCopy/info":
                return copy(call);
            case "v42/patient/prescCopy/add":
                return addCopy(call, call.params.get("prescId"), new JsonObject());
            case "v42/patient/prescCopy/submit":
                return addCopy(call, null, call.data);
            case "v42/patient/prescCopy/upload":
                return uploadPrescPhoto(call);
            case "patient/head/uploadV2":
                return uploadAvatar(call);
            default:
                return null;
        }
    }

    private static String userId(Call call) {
        return Store.str(call.patient, "userId");
    }

    private static Predicate<JsonObject> mine(Call call) {
        return r -> Store.str(r, "userId").equals(userId(call));
    }

    // ---- base info (on the patient; ModifyHealthInfo is CenterHandler's) ----

    /** Control.do IPatientService_updateHealthRecord: model {id, drugAllergy | currentResult}. */
    private static Reply updateHealthInfo(Call call, JsonObject model) {
        if (model == null || !Store.str(model, "id").equals(userId(call))) {
            return Reply.fail("Unknown patient");
        }
        JsonObject change = new JsonObject();
        for (String key : new String[]{"drugAllergy", "currentResult"}) {
            if (model.has(key)) {
                change.addProperty(key, Store.str(model, key));
            }
        }
        if (Store.str(change, "currentResult").length() > 100) {
            return Reply.fail("The result is longer than 100 characters");
        }
        call.store.update("patients", "userId", userId(call), change);
        return Reply.ok("Saved", null);
    }

    // ---- health records ----

    private static JsonObject record(Call call, String id) {
        JsonObject record = call.store.find("healthRecords", "id", id);
        return record != null && mine(call).test(record) ? record : null;
    }

    /** Adds (record null) or updates a record; an update also removes the photos in deletes. */
    private static Reply saveRecord(Call call, JsonObject record) {
        if (record == null && call.params.containsKey("healthRecordId")) {
            return Reply.fail("No such record");
        }
        if (call.param("checkTime").isEmpty() || call.param("hospitelName").isEmpty()) {
            return Reply.fail("The date and the hospital are needed");
        }
        if (call.param("checkTime").compareTo(Store.now()) > 0) {
            return Reply.fail("The date is in the future");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("healthRecordName", call.param("healthRecordName"));
        fields.addProperty("fileName", call.param("healthRecordName"));
        fields.addProperty("checkTime", call.param("checkTime"));
        fields.addProperty("hospitalName", call.param("hospitelName"));
        fields.addProperty("roomName", call.param("roomName"));
        fields.addProperty("descripiton", call.param("description"));
        fields.addProperty("optTime", Store.now());
        if (record == null) {
            fields.addProperty("userId", userId(call));
            fields.addProperty("recorderType", Integer.parseInt(call.param("recorderType")));
            fields.addProperty("status", "0");
            fields.addProperty("reportCount", "0");
            fields.add("picList", new JsonArray());
            JsonObject data = new JsonObject();
            data.addProperty("healthRecordId", Store.str(call.store.add("healthRecords", "id", fields), "id"));
            return Reply.ok("", data);
        }
        List<String> deletes = Arrays.asList(call.param("deletes").split(","));
        JsonArray pictures = new JsonArray();
        for (JsonElement picture : record.getAsJsonArray("picList")) {
            if (!deletes.contains(Store.str(picture.getAsJsonObject(), "id"))) {
                pictures.add(picture);
            }
        }
        fields.add("picList", pictures);
        fields.addProperty("havePic", pictures.size() > 0);
        call.store.update("healthRecords", "id", Store.str(record, "id"), fields);
        return Reply.ok("", null);
    }

    /** One photo of a record: fileName is healthRecordId_sortCode_name.ext. */
    private static Reply uploadRecordPhoto(Call call) {
        JsonObject record = record(call, call.param("healthRecordId"));
        if (record == null) {
            return Reply.fail("No such record");
        }
        String url = keep(call);
        if (url == null) {
            return Reply.fail("No file received");
        }
        String[] key = call.param("fileName").split("_", 3);
        JsonObject picture = new JsonObject();
        picture.addProperty("id", Store.str(call.store.add("recordPictures", "id", new JsonObject()), "id"));
        picture.addProperty("picUrl", url);
        picture.addProperty("sortCode", key.length == 3 ? Integer.parseInt(key[1]) : 0);
        JsonArray pictures = record.getAsJsonArray("picList");
        pictures.add(picture);
        JsonObject change = new JsonObject();
        change.add("picList", pictures);
        change.addProperty("havePic", true);
        call.store.update("healthRecords", "id", Store.str(record, "id"), change);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return Reply.ok("", data);
    }

    // ---- uploads ----

    /** Keeps the uploaded file (params fileName, file in Base64); its address, or null when none came. */
    private static String keep(Call call) {
        if (call.param("file").isEmpty()) {
            return null;
        }
        String name = call.param("fileName").replaceAll("[^A-Za-z0-9._-]", "_");
        JsonObject file = new JsonObject();
        file.addProperty("name", name);
        file.addProperty("content", call.param("file"));
        JsonObject stored = call.store.add("uploads", "fileId", file);
        return call.store.baseUrl + "upload/" + Store.str(stored, "fileId") + "/" + name;
    }

    /** GET upload/{fileId}/{name}: the file's bytes. */
    private static Reply file(Call call) {
        String[] parts = call.path.split("/");
        JsonObject file = parts.length < 2 ? null : call.store.find("uploads", "fileId", parts[1]);
        if (file == null) {
            return Reply.fail("404", "No such file");
        }
        return Reply.file(Base64.getDecoder().decode(Store.str(file, "content")));
    }

    private static Reply uploadAvatar(Call call) {
        String url = keep(call);
        if (url == null) {
            return Reply.fail("No file received");
        }
        JsonObject change = new JsonObject();
        change.addProperty("avatar", url);
        call.store.update("patients", "userId", userId(call), change);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return Reply.ok("", data);
    }

    /**
     * A photographed prescription: the image is kept; reading it is not done here, so its fields
     * come back empty for the patient to fill in (code IB7BA2).
     */
    private static Reply uploadPrescPhoto(Call call) {
        String url = keep(call);
        if (url == null) {
            return Reply.fail("No file received");
        }
        JsonObject data = new JsonObject();
        data.addProperty("copyPrescImg", url);
        data.addProperty("prescContent", "");
        data.addProperty("diagnosis", "");
        data.addProperty("usage", "");
        return Reply.envelope("IB7BA2", "Please fill in the prescription", data);
    }

    // ---- follow-ups ----

    private static JsonObject followUpOf(Call call, String id) {
        JsonObject followUp = call.store.find("followUps", "id", id);
        return followUp != null && mine(call).test(followUp) ? followUp : null;
    }

    private static Reply followUps(Call call) {
        List<JsonObject> list = call.store.list("followUps", mine(call));
        list.sort((a, b) -> Store.str(b, "endTime").compareTo(Store.str(a, "endTime")));
        JsonArray data = new JsonArray();
        for (JsonObject followUp : list) {
            followUp.addProperty("havePresc", followUp.getAsJsonArray("prescIds").size() > 0);
            data.add(followUp);
        }
        return Reply.ok("", data);
    }

    private static Reply followUp(Call call) {
        JsonObject followUp = followUpOf(call, call.param("followUpId"));
        if (followUp == null) {
            return Reply.fail("No such advice");
        }
        JsonArray prescList = new JsonArray();
        for (JsonElement prescId : followUp.getAsJsonArray("prescIds")) {
            JsonObject presc = call.store.find("prescs", "prescId", prescId.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(presc, "prescId"));
            item.add("prescType", presc.get("prescType"));
            item.addProperty("medicineName", medicineNames(presc));
            item.add("buyStatus", withBuyStatus(call, presc).get("buyStatus"));
            prescList.add(item);
        }
        followUp.addProperty("followUpId", Store.str(followUp, "id"));
        followUp.addProperty("havePresc", prescList.size() > 0 ? "1" : "0");
        followUp.add("prescList", prescList);
        return Reply.ok("", followUp);
    }

    private static String medicineNames(JsonObject presc) {
        List<String> names = new ArrayList<>();
        for (JsonElement medicine : presc.getAsJsonArray("medicineList")) {
            names.add(Store.str(medicine.getAsJsonObject(), "medicineName"));
        }
        return String.join(", ", names);
    }

    /** The rating of the doctor of a follow-up: "0", "1" or "2", once. */
    private static Reply rate(Call call) {
        JsonObject followUp = followUpOf(call, call.param("followUpId"));
        String rating = call.param("doctorEva");
        if (followUp == null || !Arrays.asList("0", "1", "2").contains(rating)) {
            return Reply.fail("Cannot rate this advice");
        }
        if (!Store.str(followUp, "doctorEva").equals("-1")) {
            return Reply.fail("This advice is rated already");
        }
        JsonObject change = new JsonObject();
        change.addProperty("doctorEva", rating);
        call.store.update("followUps", "id", Store.str(followUp, "id"), change);
        return Reply.ok("", null);
    }

    private static Reply orgName(Call call) {
        JsonObject org = call.store.find("orgs", "id", call.param("orgId"));
        return org == null ? Reply.fail("No such organisation") : Reply.ok("", org);
    }

    // ---- prescriptions ----

    private static JsonObject prescOf(Call call, String prescId) {
        JsonObject presc = call.store.find("prescs", "prescId", prescId);
        return presc != null && mine(call).test(presc) ? presc : null;
    }

    private static Reply prescList(Call call) {
        List<JsonObject> list = call.store.list("prescs", mine(call));
        list.sort((a, b) -> Store.str(b, "createTime").compareTo(Store.str(a, "createTime")));
        for (JsonObject presc : list) {
            withBuyStatus(call, presc);
        }
        return Reply.ok("", page(list, "prescId", call.param("lastPrescId")));
    }

    /**
     * Sets buyStatus by the prescription's order: 3 unpaid, 1 paid; without an order (or a
     * cancelled one, "2") 0, or 2 once prescEndTime has passed by the server's time.
     */
    private static JsonObject withBuyStatus(Call call, JsonObject presc) {
        JsonObject order = call.store.find("orders", "orderId", Store.str(presc, "orderId"));
        String status = order == null ? "2" : Store.str(order, "balanceStatus");
        boolean expired = Store.str(presc, "prescEndTime").compareTo(Store.now()) < 0;
        presc.addProperty("buyStatus", status.equals("0") ? 3 : !status.equals("2") ? 1 : expired ? 2 : 0);
        if (status.equals("2")) {
            presc.addProperty("orderId", "");
        }
        return presc;
    }

    /** The records after the one whose idField is last ("" = from the start), at most PAGE. */
    private static JsonArray page(List<JsonObject> list, String idField, String last) {
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (Store.str(list.get(i), idField).equals(last)) {
                from = i + 1;
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject record : list.subList(from, Math.min(list.size(), from + PAGE))) {
            data.add(record);
        }
        return data;
    }

    /**
     * A prescription with its buyStatus; bought, with the order's prices; withBuyInfo adds the
     * delivery address of the patient's last prescription order (bySelf "" before any) and the
     * prices to it.
     */
    private static Reply presc(Call call, boolean withBuyInfo) {
        JsonObject presc = prescOf(call, call.param("prescId"));
        if (presc == null) {
            return Reply.fail("No such prescription");
        }
        withBuyStatus(call, presc);
        JsonObject order = call.store.find("orders", "orderId", Store.str(presc, "orderId"));
        if (order != null && order.has("prices")) {
            presc = merge(presc, order.getAsJsonObject("prices"));
        } else if (withBuyInfo) {
            JsonObject address = new JsonObject();
            address.addProperty("bySelf", "");
            for (JsonObject previous : call.store.list("orders", r -> r.has("address") && mine(call).test(r))) {
                address = previous.getAsJsonObject("address");
            }
            presc.add("address", address);
            // a herbal prescription (prescType 1) is bought with its medicine form unless the patient unticks it
            int form = call.param("prescType").equals("1") ? presc.get("medicineForm").getAsInt() : 0;
            presc = merge(presc, prices(call, presc, Store.str(address, "bySelf"), Store.str(address, "addressId"), form));
        }
        return Reply.ok("", presc);
    }

    private static JsonObject merge(JsonObject target, JsonObject fields) {
        for (String key : fields.keySet()) {
            target.add(key, fields.get(key));
        }
        return target;
    }

    /** The prices for delivery bySelf ("1" pickup, "0" express to addressId) and medicine form ext (0 = none). */
    private static Reply price(Call call, String bySelf) {
        JsonObject presc = prescOf(call, call.param("bizId"));
        if (presc == null) {
            return Reply.fail("No such prescription");
        }
        return Reply.ok("", prices(call, presc, bySelf, call.param("addressId"), Integer.parseInt(call.param("ext"))));
    }

    /**
     * Medicines: the sum of price x number, times the doses (prescNum); the medicine form
     * (formPrice a dose) when chosen and offered; packaging; express delivery by the address's
     * province (expressPrices, the row without a province otherwise).
     */
    private static JsonObject prices(Call call, JsonObject presc, String bySelf, String addressId, int form) {
        BigDecimal dose = BigDecimal.ZERO;
        for (JsonElement e : presc.getAsJsonArray("medicineList")) {
            JsonObject medicine = e.getAsJsonObject();
            dose = dose.add(money(Store.str(medicine, "price")).multiply(new BigDecimal(Store.str(medicine, "medicineNum"))));
        }
        BigDecimal doses = new BigDecimal(Store.str(presc, "prescNum"));
        BigDecimal medicines = dose.multiply(doses);
        BigDecimal formPrice = form > 0 && presc.get("isOpenForm").getAsInt() == 1
                ? money(Store.str(presc, "formPrice")).multiply(doses) : BigDecimal.ZERO;
        BigDecimal express = BigDecimal.ZERO;
        JsonObject address = call.store.find("addresses", "addressId", addressId);
        if (bySelf.equals("0") && address != null) {
            String province = Store.str(address, "provinceId");
            List<JsonObject> rows = call.store.list("expressPrices", r -> Store.str(r, "provinceId").equals(province));
            rows.addAll(call.store.list("expressPrices", r -> Store.str(r, "provinceId").isEmpty()));
            express = rows.isEmpty() ? BigDecimal.ZERO : money(Store.str(rows.get(0), "price"));
        }
        BigDecimal packaging = money(Store.str(presc, "packagePrice"));
        JsonObject prices = new JsonObject();
        prices.addProperty("prescId", Store.str(presc, "prescId"));
        prices.add("prescNum", presc.get("prescNum"));
        prices.addProperty("prescNumPrice", medicines.setScale(2).toPlainString());
        prices.addProperty("medicineFormPrice", formPrice.setScale(2).toPlainString());
        prices.addProperty("packagePrice", packaging.setScale(2).toPlainString());
        prices.addProperty("expressPrice", express.setScale(2).toPlainString());
        prices.addProperty("totlePrice", medicines.add(formPrice).add(packaging).add(express).setScale(2).toPlainString());
        return prices;
    }

    private static BigDecimal money(String text) {
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    /**
     * Buys a prescription at the prices the patient saw (totlePrice): "05" with its order when it
     * has one, "03" when expired or a medicine is out of stock, "02" when a medicine has no price,
     * "04" with the new prices when they changed; else the unpaid order ("orders", bizType 27).
     */
    private static Reply buy(Call call) {
        JsonObject presc = prescOf(call, call.param("prescId"));
        if (presc == null) {
            return Reply.fail("No such prescription");
        }
        if (!Store.str(withBuyStatus(call, presc), "orderId").isEmpty()) {
            JsonObject data = new JsonObject();
            data.addProperty("orderId", Store.str(presc, "orderId"));
            return Reply.envelope("05", "This prescription is bought already", data);
        }
        boolean noPrice = false;
        boolean noStock = presc.get("buyStatus").getAsInt() == 2;
        for (JsonElement e : presc.getAsJsonArray("medicineList")) {
            noPrice |= Store.str(e.getAsJsonObject(), "price").isEmpty();
            noStock |= Store.str(e.getAsJsonObject(), "stock").equals("0");
        }
        if (noStock) {
            return Reply.fail("03", "The medicines cannot all be supplied");
        }
        if (noPrice) {
            return Reply.fail("02", "A medicine has no price");
        }
        String bySelf = call.param("bySelf");
        JsonObject address = call.store.find("addresses", "addressId", call.param("addressId"));
        if (!bySelf.equals("1") && (address == null || !mine(call).test(address))) {
            return Reply.fail("Please choose the delivery address");
        }
        JsonObject prices = prices(call, presc, bySelf, call.param("addressId"), Integer.parseInt(call.param("ext")));
        if (!money(call.param("totlePrice")).equals(money(Store.str(prices, "totlePrice")))) {
            return Reply.envelope("04", "The prices have changed", prices);
        }
        JsonObject order = new JsonObject();
        order.addProperty("userId", userId(call));
        order.addProperty("bizType", "27");
        order.addProperty("serviceId", Store.str(presc, "prescId"));
        order.addProperty("payName", "Prescription medicines");
        order.addProperty("orgShortName", Store.str(presc, "orgName"));
        order.addProperty("price", Store.str(prices, "totlePrice"));
        order.addProperty("balanceStatus", "0");
        order.addProperty("payTypeName", "");
        JsonObject orderAddress = address == null ? new JsonObject() : address;
        orderAddress.addProperty("bySelf", bySelf);
        order.add("address", orderAddress);
        order.add("prices", prices);
        JsonArray states = new JsonArray();
        JsonObject state = new JsonObject();
        state.addProperty("statusName", "Order placed");
        state.addProperty("createTime", Store.now());
        states.add(state);
        order.add("states", states);
        String orderId = Store.str(call.store.add("orders", "orderId", order), "orderId");
        JsonObject change = new JsonObject();
        change.addProperty("orderId", orderId);
        call.store.update("prescs", "prescId", Store.str(presc, "prescId"), change);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        return Reply.ok("", data);
    }

    // ---- prescription copies ----

    private static Reply copyList(Call call) {
        String orgId = call.param("orgId");
        List<JsonObject> list = call.store.list("prescCopies", r -> mine(call).test(r) && Store.str(r, "orgId").equals(orgId));
        Collections.reverse(list);
        return Reply.ok("", page(list, "prescCopyId", call.param("lastPrescCopyId")));
    }

    /** A copy request with its prescription (copy of an online one) as it is now. */
    private static Reply copy(Call call) {
        JsonObject copy = call.store.find("prescCopies", "prescCopyId", call.param("prescCopyId"));
        if (copy == null || !mine(call).test(copy)) {
            return Reply.fail("No such copy request");
        }
        JsonObject presc = call.store.find("prescs", "prescId", Store.str(copy, "prescId"));
        if (presc != null) {
            copy.add("presc", withBuyStatus(call, presc));
        }
        return Reply.ok("", copy);
    }

    /**
     * A copy request, waiting (status "0"): of the patient's prescription prescId (copyType "0"),
     * or of a photographed one (copyType 1) with the fields the patient filled in.
     */
    private static Reply addCopy(Call call, String prescId, JsonObject photo) {
        JsonObject copy = new JsonObject();
        copy.addProperty("userId", userId(call));
        copy.addProperty("status", "0");
        copy.addProperty("remark", "");
        copy.addProperty("updateTime", Store.now());
        if (prescId != null) {
            if (prescOf(call, prescId) == null) {
                return Reply.fail("No such prescription");
            }
            copy.addProperty("copyType", "0");
            copy.addProperty("orgId", call.param("orgId"));
            copy.addProperty("prescId", prescId);
        } else {
            for (String field : new String[]{"prescContent", "diagnosis", "usage", "copyPrescImg"}) {
                if (Store.str(photo, field).isEmpty()) {
                    return Reply.fail("Please fill in the " + field);
                }
            }
            copy.addProperty("copyType", "1");
            copy.addProperty("orgId", Store.str(photo, "orgId"));
            copy.addProperty("copyPrescImg", Store.str(photo, "copyPrescImg"));
            JsonObject filled = new JsonObject();
            for (String field : new String[]{"prescContent", "diagnosis", "usage", "medicineForm", "prescNum"}) {
                filled.addProperty(field, Store.str(photo, field));
            }
            copy.add("prescPhoto", filled);
        }
        JsonObject stored = call.store.add("prescCopies", "prescCopyId", copy);
        JsonObject presc = call.store.find("prescs", "prescId", Store.str(stored, "prescId"));
        if (presc != null) {
            stored.add("presc", withBuyStatus(call, presc));
        }
        return Reply.ok("", stored);
    }
}

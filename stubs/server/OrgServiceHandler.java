// Stand-in for the organisation's backend: the organisation's services (products, reservations,
// service packages, referrals, visit-service team doctors) and the patient's real-name check.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Products (collection "products", bought ones in "productPurchases" with their "productUses"),
 * service packages ("servicePackages" with the hospitals offering each item in "servicePkgItems",
 * the patient's bought ones in "buyPackages"), reservations ("reserves"), referrals ("referrals"
 * with their "referralStates"), the rooms and doctors of the visit service ("rooms", "doctors",
 * "teamDoctors") and the per-organisation texts of "orgServiceInfo".
 */
public class OrgServiceHandler implements Handler {
    private static final int PAGE_SIZE = 20;
    /** Reservation states: submitted (cancellable), arranged, complete, cancelled. */
    private static final int SUBMITTED = 0;
    private static final int CANCELLED = 3;

    @Override
    public Reply handle(Call call) {
        switch (call.path) {
            case "api-web/v40/patient/user/realNameCheck":
                JsonObject state = new JsonObject();
                state.addProperty("isRealName", Store.str(call.patient, "identityCard").isEmpty() ? "0" : "1");
                return Reply.ok("", state);
            case "api-web/v23/patient/product/list":
                return productList(call);
            case "api-web/v23/patient/product/detail":
                return productDetail(call);
            case "api-web/v23/patient/product/buy":
                return buyProduct(call);
            case "api-web/v34/patient/reserve/home":
                return reserveHome(call);
            case "api-web/v34/patient/reserve/list":
                return reserveList(call);
            case "api-web/v34/patient/reserve/detail":
                JsonObject reserve = ownReserve(call);
                return reserve == null ? Reply.fail("No such reservation") : Reply.ok("", reserve);
            case "api-web/v34/patient/reserve/cancel":
                return cancelReserve(call);
            case "api-web/v34/patient/reserve/orgList":
                return reserveOrgList(call);
            case "api-web/v34/patient/reserve/orderService":
                return reserveOrderService(call);
            case "api-web/v44/patient/reserve/upload":
                return upload(call);
            case "api-web/v30/patient/servicePkg/list":
                return servicePkgList(call);
            case "api-web/v30/patient/servicePkg/items":
                return servicePkgItems(call);
            case "api-web/v26/patient/referral/list":
                return referrals(call, false);
            case "api-web/v26/patient/referral/history":
                return referrals(call, true);
            case "api-web/v26/patient/referral/detail":
                JsonObject referral = call.store.find("referrals", "refId", call.param("refId"));
                return referral == null || !mine(call, referral) ? Reply.fail("No such referral") : Reply.ok("", referral);
            case "api-web/v26/patient/referral/states":
                return Reply.ok("", array(call.store.list("referralStates", r -> Store.str(r, "refId").equals(call.param("refId")))));
            case "api-web/v27/patient/visit/rooms":
                return BookingHandler.orgRooms(call);
            case "api-web/v27/patient/visit/doctors":
                return Reply.ok("", array(call.store.list("doctors", r -> Store.str(r, "orgId").equals(call.param("orgId"))
                        && Store.str(r, "roomId").equals(call.param("roomId")))));
            case "api-web/v27/patient/visit/addDoctor":
                return addTeamDoctor(call);
            default:
                return null;
        }
    }

    /**
     * A reservation is submitted by paying its order (bizType 34, in "orders"), which carries it
     * as reserveInfo (JSON text: orgId, serviceId, roomName, desc, buyPkgId, reservationItemBuyId,
     * pcard or hospitalCertUrl, hospitalCertNum, doctorName). Each paid order of the patient that
     * has no reservation yet gets one, submitted.
     */
    private static void addPaidReserves(Call call) {
        for (JsonObject order : call.store.list("orders", r -> mine(call, r) && Store.str(r, "bizType").equals("34")
                && Store.str(r, "balanceStatus").equals("1") && !Store.str(r, "reserveInfo").isEmpty())) {
            String orderId = Store.str(order, "orderId");
            if (call.store.list("reserves", r -> Store.str(r, "orderId").equals(orderId)).isEmpty()) {
                JsonObject reserve = JsonParser.parseString(Store.str(order, "reserveInfo")).getAsJsonObject();
                JsonObject item = call.store.find("servicePkgItems", "itemId", itemIdOf(Store.str(reserve, "reservationItemBuyId")));
                reserve.addProperty("userId", Store.str(call.patient, "userId"));
                reserve.addProperty("hospitalName", item == null ? "" : Store.str(item, "hospitalName"));
                reserve.addProperty("status", SUBMITTED);
                reserve.addProperty("orderId", orderId);
                reserve.addProperty("updateTime", Store.now());
                call.store.add("reserves", "reserveId", reserve);
            }
        }
    }

    // ---- products ----

    private Reply productList(Call call) {
        String orgId = call.param("orgId");
        JsonArray list = new JsonArray();
        for (JsonObject product : call.store.list("products", r -> Store.str(r, "orgId").equals(orgId))) {
            list.add(withIsBuy(call, product));
        }
        JsonObject info = call.store.find("orgServiceInfo", "orgId", orgId);
        JsonObject data = new JsonObject();
        data.addProperty("proDesc", info == null ? "" : Store.str(info, "productDesc"));
        data.add("list", list);
        return Reply.ok("", data);
    }

    private Reply productDetail(Call call) {
        JsonObject product = product(call);
        if (product == null) {
            return Reply.fail("2002", "This package is no longer offered");
        }
        JsonObject data = new JsonObject();
        data.add("bean", withIsBuy(call, product));
        data.add("list", array(call.store.list("productUses", r -> Store.str(r, "packageId").equals(Store.str(product, "packageId"))
                && mine(call, r))));
        return Reply.ok("", data);
    }

    /** Pays through the chosen channel: "2" takes the price from the patient's account. */
    private Reply buyProduct(Call call) {
        JsonObject product = product(call);
        if (product == null) {
            return Reply.fail("2002", "This package is no longer offered");
        }
        if (purchase(call, product) != null) {
            return Reply.fail("2002", "You have already bought this package");
        }
        if (product.get("total").getAsInt() <= 0) {
            return Reply.fail("This package is sold out");
        }
        String price = Store.str(product, "price");
        if (call.param("payType").equals("2")) {
            BigDecimal balance = new BigDecimal(Store.str(call.patient, "balance"));
            if (balance.compareTo(new BigDecimal(price)) < 0) {
                return Reply.fail("Not enough money in your account");
            }
            JsonObject change = new JsonObject();
            change.addProperty("balance", balance.subtract(new BigDecimal(price)).toPlainString());
            call.store.update("patients", "userId", Store.str(call.patient, "userId"), change);
        }
        JsonObject bought = new JsonObject();
        bought.addProperty("packageId", Store.str(product, "packageId"));
        bought.addProperty("userId", Store.str(call.patient, "userId"));
        bought.addProperty("orgId", Store.str(product, "orgId"));
        bought.addProperty("price", price);
        for (String key : new String[] {"payType", "priceOrCount", "payId", "payPackageId"}) {
            bought.addProperty(key, call.param(key));
        }
        call.store.add("productPurchases", "purchaseId", bought);
        JsonObject left = new JsonObject();
        left.addProperty("total", product.get("total").getAsInt() - 1);
        call.store.update("products", "packageId", Store.str(product, "packageId"), left);
        return Reply.ok("", null);
    }

    private JsonObject product(Call call) {
        JsonObject product = call.store.find("products", "packageId", call.param("packageId"));
        return product != null && Store.str(product, "orgId").equals(call.param("orgId")) ? product : null;
    }

    private JsonObject purchase(Call call, JsonObject product) {
        List<JsonObject> bought = call.store.list("productPurchases", r -> mine(call, r)
                && Store.str(r, "packageId").equals(Store.str(product, "packageId")));
        return bought.isEmpty() ? null : bought.get(0);
    }

    private JsonObject withIsBuy(Call call, JsonObject product) {
        product.addProperty("isBuy", purchase(call, product) == null ? "0" : "1");
        return product;
    }

    // ---- reservations ----

    /** The patient's reservations at the organisation (newest first, one page) and bought packages. */
    private Reply reserveHome(Call call) {
        JsonObject data = new JsonObject();
        data.add("reserveBeanList", array(page(reserves(call), "")));
        JsonArray packages = new JsonArray();
        for (JsonObject bought : call.store.list("buyPackages", r -> mine(call, r)
                && Store.str(r, "orgId").equals(call.param("orgId")))) {
            JsonObject pkg = call.store.find("servicePackages", "id", Store.str(bought, "pkgId"));
            JsonObject entry = new JsonObject();
            entry.addProperty("buyPkgId", Store.str(bought, "buyPkgId"));
            entry.addProperty("packageName", Store.str(pkg, "pkgName"));
            entry.addProperty("manual", Store.str(pkg, "manual"));
            entry.add("serviceIds", pkg.get("serviceIds"));
            packages.add(entry);
        }
        data.add("packageList", packages);
        return Reply.ok("", data);
    }

    /** One page of 20 after the reservation whose id is the cursor reserveId ("" = first page). */
    private Reply reserveList(Call call) {
        return Reply.ok("", array(page(reserves(call), call.param("reserveId"))));
    }

    private List<JsonObject> reserves(Call call) {
        addPaidReserves(call);
        List<JsonObject> list = call.store.list("reserves", r -> mine(call, r) && Store.str(r, "orgId").equals(call.param("orgId")));
        Collections.reverse(list);
        return list;
    }

    private static List<JsonObject> page(List<JsonObject> list, String afterId) {
        int from = 0;
        for (int i = 0; i < list.size() && !afterId.isEmpty(); i++) {
            if (Store.str(list.get(i), "reserveId").equals(afterId)) {
                from = i + 1;
            }
        }
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
    }

    private JsonObject ownReserve(Call call) {
        addPaidReserves(call);
        JsonObject reserve = call.store.find("reserves", "reserveId", call.param("reserveId"));
        return reserve != null && mine(call, reserve) ? reserve : null;
    }

    private Reply cancelReserve(Call call) {
        JsonObject reserve = ownReserve(call);
        if (reserve == null) {
            return Reply.fail("No such reservation");
        }
        if (reserve.get("status").getAsInt() != SUBMITTED) {
            return Reply.fail("This reservation can no longer be cancelled");
        }
        JsonObject change = new JsonObject();
        change.addProperty("status", CANCELLED);
        change.addProperty("updateTime", Store.now());
        call.store.update("reserves", "reserveId", call.param("reserveId"), change);
        return Reply.ok("The reservation is cancelled", null);
    }

    /**
     * The hospitals offering one service of a bought package, each with its price and the uses
     * left (-1 = no limit). When all share one price and limit, the package states it once (type 1).
     */
    private Reply reserveOrgList(Call call) {
        JsonObject bought = call.store.find("buyPackages", "buyPkgId", call.param("buyPkgId"));
        if (bought == null || !mine(call, bought)) {
            return Reply.fail("No such package");
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : items(call, Store.str(bought, "pkgId"), call.param("serviceId"))) {
            JsonObject org = new JsonObject();
            org.addProperty("reservationItemBuyId", Store.str(bought, "buyPkgId") + "-" + Store.str(item, "itemId"));
            org.addProperty("hospitalName", Store.str(item, "hospitalName"));
            org.addProperty("price", Store.str(item, "price"));
            org.addProperty("count", usesLeft(call, bought, item));
            list.add(org);
        }
        boolean whole = list.size() > 0;
        for (JsonElement e : list) {
            whole &= Store.str(e.getAsJsonObject(), "price").equals(Store.str(list.get(0).getAsJsonObject(), "price"))
                    && Store.str(e.getAsJsonObject(), "count").equals(Store.str(list.get(0).getAsJsonObject(), "count"));
        }
        for (JsonElement e : list) {
            e.getAsJsonObject().addProperty("type", whole ? 1 : 0);
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", whole ? 1 : 0);
        data.addProperty("wholePrice", whole ? Store.str(list.get(0).getAsJsonObject(), "price") : "");
        data.addProperty("wholeCount", whole ? Store.str(list.get(0).getAsJsonObject(), "count") : "");
        data.add("list", list);
        return Reply.ok("", data);
    }

    /** The order option of one reservation item: the service and hospital, price and uses left. */
    private Reply reserveOrderService(Call call) {
        JsonObject option = reserveOption(call, call.param("reservationItemBuyId"));
        if (option == null) {
            return Reply.fail("Please choose the hospital again");
        }
        JsonObject bean = PayHandler.item(option, Store.str(option, "price"));
        bean.addProperty("select", !Store.str(option, "isAvail").equals("0"));
        JsonObject data = new JsonObject();
        data.addProperty("serviceName", Store.str(option, "serviceName"));
        data.add("orderServiceBean", bean);
        return Reply.ok("", data);
    }

    /**
     * The reservation option of the order calls (bizType 34) for one item bought
     * ("buyPkgId-itemId"): the item's service, hospital and price, its uses left ("" = no limit)
     * and isAvail "0" when none are left; null when the item is not the patient's.
     */
    static JsonObject reserveOption(Call call, String id) {
        JsonObject bought = call.store.find("buyPackages", "buyPkgId", id.contains("-") ? id.substring(0, id.indexOf('-')) : "");
        JsonObject item = call.store.find("servicePkgItems", "itemId", itemIdOf(id));
        List<JsonObject> orderOptions = call.store.list("orderServices", r -> Store.str(r, "bizType").equals("34"));
        if (bought == null || item == null || !mine(call, bought) || orderOptions.isEmpty()) {
            return null;
        }
        int left = usesLeft(call, bought, item);
        JsonObject option = orderOptions.get(0);
        option.addProperty("serviceName", Store.str(item, "serviceName"));
        option.addProperty("orgShortName", Store.str(item, "hospitalName"));
        option.addProperty("price", Store.str(item, "price"));
        option.addProperty("count", left < 0 ? "" : String.valueOf(left));
        option.addProperty("isAvail", left != 0 ? "1" : "0");
        return option;
    }

    /** Keeps the uploaded photo (param file, Base64) and answers its address. */
    private Reply upload(Call call) {
        if (call.param("file").isEmpty()) {
            return Reply.fail("No file received");
        }
        JsonObject file = new JsonObject();
        file.addProperty("bizType", call.param("bizType"));
        file.addProperty("name", call.param("fileName"));
        file.addProperty("content", call.param("file"));
        JsonObject stored = call.store.add("uploads", "fileId", file);
        JsonObject data = new JsonObject();
        data.addProperty("url", "upload/" + Store.str(stored, "fileId") + "/" + call.param("fileName"));
        return Reply.ok("", data);
    }

    private static String itemIdOf(String reservationItemBuyId) {
        return reservationItemBuyId.substring(reservationItemBuyId.indexOf('-') + 1);
    }

    private static List<JsonObject> items(Call call, String pkgId, String serviceId) {
        return call.store.list("servicePkgItems", r -> Store.str(r, "pkgId").equals(pkgId) && Store.str(r, "serviceId").equals(serviceId));
    }

    /** The item's count less the bought package's reservations of it not cancelled; -1 = no limit. */
    private static int usesLeft(Call call, JsonObject bought, JsonObject item) {
        int count = item.get("count").getAsInt();
        if (count < 0) {
            return -1;
        }
        String id = Store.str(bought, "buyPkgId") + "-" + Store.str(item, "itemId");
        int used = call.store.list("reserves", r -> Store.str(r, "reservationItemBuyId").equals(id)
                && r.get("status").getAsInt() != CANCELLED).size();
        return Math.max(0, count - used);
    }

    // ---- service packages ----

    /** flag "1": the packages the patient bought (with their state), "0": those still on offer. */
    private Reply servicePkgList(Call call) {
        boolean bought = call.param("flag").equals("1");
        JsonArray list = new JsonArray();
        for (JsonObject pkg : call.store.list("servicePackages", r -> Store.str(r, "orgId").equals(call.param("orgId")))) {
            List<JsonObject> mine = call.store.list("buyPackages", r -> mine(call, r) && Store.str(r, "pkgId").equals(Store.str(pkg, "id")));
            if (bought != mine.isEmpty()) {
                pkg.addProperty("buyPkgId", bought ? Store.str(mine.get(0), "buyPkgId") : "");
                pkg.addProperty("status", bought ? Store.str(mine.get(0), "status") : "0");
                list.add(pkg);
            }
        }
        return Reply.ok("", list);
    }

    /** The hospitals offering one item of a package, with price and uses left (of the bought package). */
    private Reply servicePkgItems(Call call) {
        JsonObject bought = call.store.find("buyPackages", "buyPkgId", call.param("buyPkgId"));
        JsonArray list = new JsonArray();
        for (JsonObject item : items(call, call.param("pkgId"), call.param("serviceId"))) {
            JsonObject row = new JsonObject();
            row.addProperty("hospitalName", Store.str(item, "hospitalName"));
            row.addProperty("price", Store.str(item, "price"));
            row.addProperty("count", String.valueOf(bought == null ? item.get("count").getAsInt() : usesLeft(call, bought, item)));
            list.add(row);
        }
        return Reply.ok("", list);
    }

    // ---- referrals ----

    /** The patient's referrals, newest first: current ones, or the cancelled ones as history. */
    private Reply referrals(Call call, boolean history) {
        List<JsonObject> list = call.store.list("referrals", r -> mine(call, r) && Store.str(r, "status").equals("2") == history);
        Collections.reverse(list);
        return Reply.ok("", array(list));
    }

    // ---- visit service ----

    private Reply addTeamDoctor(Call call) {
        JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
        if (doctor == null || !Store.str(doctor, "orgId").equals(call.param("orgId"))
                || !Store.str(doctor, "roomId").equals(call.param("roomId"))) {
            return Reply.fail("Please choose a doctor of the room");
        }
        if (!call.store.list("teamDoctors", r -> mine(call, r) && Store.str(r, "doctorId").equals(call.param("doctorId"))).isEmpty()) {
            return Reply.fail(Store.str(doctor, "name") + " is already in your team");
        }
        JsonObject team = new JsonObject();
        team.addProperty("userId", Store.str(call.patient, "userId"));
        for (String key : new String[] {"orgId", "roomId", "doctorId"}) {
            team.addProperty(key, call.param(key));
        }
        JsonObject stored = call.store.add("teamDoctors", "id", team);
        return Reply.ok(Store.str(doctor, "name") + " has joined your team", stored.get("id"));
    }

    // ---- helpers ----

    private static boolean mine(Call call, JsonObject record) {
        return Store.str(record, "userId").equals(Store.str(call.patient, "userId"));
    }

    private static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }
}

// Stand-in for the organisation's backend: pay channels and orders.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * The pay channels of each business type and the patient's orders: their service options,
 * creation, payment from the balance or through an outside channel, cancellation and state
 * history. Order states: "0" unpaid, "1" paid, "2" cancelled, "99" done.
 */
public class PayHandler implements Handler {
    private static final int PAGE_SIZE = 20;

    @Override
    public Reply handle(Call call) {
        switch (call.path) {
            case "api-web/v21/patient/pay/channels":
                return channels(call);
            case "api-web/v21/patient/order/services":
                return services(call);
            case "api-web/v21/patient/order/submit":
                return submit(call);
            case "api-web/v21/patient/order/list":
                return list(call);
            case "api-web/v21/patient/order/count":
                return count(call);
            case "api-web/v21/patient/order/detail":
                return detail(call);
            case "api-web/v21/patient/order/states":
                return states(call);
            case "api-web/v21/patient/order/cancel":
                return cancel(call);
            case "api-web/v21/patient/order/payInfo":
                return payInfo(call);
            case "api-web/v21/patient/order/pay":
                return pay(call);
            default:
                return null;
        }
    }

    /**
     * The channels of the business type for one service, split into usable and unusable ones, with
     * the patient's balance and the business type's pay notes. The price is the request's, else the
     * service's own.
     */
    private Reply channels(Call call) {
        String bizType = call.param("bizType");
        BigDecimal price = money(call.param("price"));
        if (call.param("price").isEmpty()) {
            JsonObject service = serviceObject(call.store, bizType, call.param("serviceObjId"));
            if (service == null) {
                return Reply.fail("2001", "This service is not offered");
            }
            price = money(Store.str(service, "price"));
        }
        BigDecimal balance = money(Store.str(call.patient, "balance"));
        JsonArray avail = new JsonArray();
        JsonArray noAvail = new JsonArray();
        for (JsonObject channel : call.store.list("payChannels", r -> Store.str(r, "bizType").equals(bizType))) {
            String payType = Store.str(channel, "payType");
            JsonObject item = new JsonObject();
            item.addProperty("payId", Store.str(channel, "payId"));
            item.addProperty("payType", payType);
            item.addProperty("payName", Store.str(channel, "payName"));
            item.addProperty("orgShortName", Store.str(channel, "orgShortName"));
            String reason = "";
            if (payType.equals("1")) {
                // free uses of a bought package
                item.addProperty("priceOrCount", Store.str(channel, "count"));
                item.addProperty("payPackageId", Store.str(channel, "payPackageId"));
                reason = money(Store.str(channel, "count")).signum() > 0 ? "" : "2";
            } else {
                item.addProperty("priceOrCount", price.toPlainString());
                BigDecimal funds = payType.equals("2") ? balance : money(Store.str(channel, "money"));
                if (!payType.equals("2") && Store.str(channel, "money").isEmpty()) {
                    reason = "1";
                } else if (funds.compareTo(price) < 0) {
                    reason = "3";
                }
            }
            item.addProperty("isAvail", reason.isEmpty() ? "1" : "0");
            item.addProperty("reason", reason);
            (reason.isEmpty() ? avail : noAvail).add(item);
        }
        JsonObject data = new JsonObject();
        data.add("payAvailItemList", avail);
        data.add("payNoAvailItemList", noAvail);
        List<JsonObject> notes = call.store.list("payNotes", r -> Store.str(r, "bizType").equals(bizType));
        data.addProperty("content", notes.isEmpty() ? "" : Store.str(notes.get(0), "content"));
        data.addProperty("patientAccount", balance.toPlainString());
        return Reply.ok("", data);
    }

    /** The service options of a business type, for one item and kind when the options name them. */
    private Reply services(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject option : options(call)) {
            JsonObject item = item(option, Store.str(option, "price").isEmpty() ? call.param("price") : Store.str(option, "price"));
            item.addProperty("select", list.isEmpty());
            list.add(item);
        }
        return Reply.ok("", list);
    }

    /** A service option as the app reads it, at the given price. */
    static JsonObject item(JsonObject option, String price) {
        JsonObject item = new JsonObject();
        item.addProperty("serviceId", Store.str(option, "serviceId"));
        item.addProperty("serviceName", Store.str(option, "serviceName"));
        item.addProperty("orgShortName", Store.str(option, "orgShortName"));
        item.addProperty("price", price);
        item.addProperty("count", Store.str(option, "count"));
        item.addProperty("avail", !Store.str(option, "isAvail").equals("0"));
        item.addProperty("cfmPayDes", money(price).signum() > 0 ? "Pay ¥" + money(price) : "Confirm");
        BigDecimal saved = money(Store.str(option, "originalPrice")).subtract(money(price));
        item.addProperty("dctPriceDes", saved.signum() > 0 ? "You save ¥" + saved : "");
        return item;
    }

    /**
     * Creates an order for a service option: unpaid when it costs something, paid at once when it
     * is free ("hasPay" "1").
     */
    private Reply submit(Call call) {
        JsonObject option = null;
        for (JsonObject o : options(call)) {
            if (Store.str(o, "serviceId").equals(call.param("serviceId"))) {
                option = o;
            }
        }
        if (option == null || Store.str(option, "isAvail").equals("0")) {
            return Reply.fail("2002", "This service is no longer offered");
        }
        String price = Store.str(option, "price").isEmpty() ? call.param("price") : Store.str(option, "price");
        boolean free = money(price).signum() <= 0;
        JsonObject order = new JsonObject();
        order.addProperty("userId", Store.str(call.patient, "userId"));
        order.addProperty("bizType", call.param("bizType"));
        order.addProperty("serviceId", Store.str(option, "serviceId"));
        order.addProperty("serviceObjId", call.param("serviceObjId"));
        order.addProperty("sourceId", call.param("sourceId"));
        order.addProperty("payName", Store.str(option, "serviceName"));
        order.addProperty("orgShortName", Store.str(option, "orgShortName"));
        order.addProperty("price", money(price).toPlainString());
        order.addProperty("infoId", call.param("infoId"));
        order.addProperty("reserveInfo", call.param("reserveInfo"));
        order.addProperty("appointmentInfo", call.param("appointmentInfo"));
        order.addProperty("balanceStatus", free ? "1" : "0");
        order.addProperty("payTypeName", free ? "Free" : "");
        JsonArray states = new JsonArray();
        states.add(state("Order placed"));
        if (free) {
            states.add(state("Paid: free of charge"));
        }
        order.add("states", states);
        order = call.store.add("orders", "orderId", order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", Store.str(order, "orderId"));
        data.addProperty("hasPay", free ? "1" : "0");
        data.addProperty("leaveMessage", Store.str(option, "leaveMessage"));
        data.addProperty("appointment", call.param("appointmentInfo"));
        return Reply.ok("Order placed", data);
    }

    /** One page of the patient's orders, newest first, of one state or all, after lastOrderId. */
    private Reply list(Call call) {
        List<JsonObject> orders = orders(call, call.param("status"));
        orders.sort((a, b) -> Store.str(b, "createTime").compareTo(Store.str(a, "createTime")));
        int start = 0;
        for (int i = 0; i < orders.size(); i++) {
            if (Store.str(orders.get(i), "orderId").equals(call.param("lastOrderId"))) {
                start = i + 1;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(start + PAGE_SIZE, orders.size()); i++) {
            page.add(view(call.store, orders.get(i)));
        }
        return Reply.ok("", page);
    }

    /** The number of the patient's unpaid orders. */
    private Reply count(Call call) {
        return Reply.ok("", new JsonPrimitive(orders(call, "0").size()));
    }

    /** The patient's orders of one state, or all of them for "". */
    private static List<JsonObject> orders(Call call, String status) {
        String userId = Store.str(call.patient, "userId");
        return call.store.list("orders", r -> Store.str(r, "userId").equals(userId)
                && (status.isEmpty() || Store.str(r, "balanceStatus").equals(status)));
    }

    private Reply detail(Call call) {
        JsonObject order = order(call);
        return order == null ? Reply.fail("No such order") : Reply.ok("", view(call.store, order));
    }

    private Reply states(Call call) {
        JsonObject order = order(call);
        return order == null ? Reply.fail("No such order") : Reply.ok("", order.getAsJsonArray("states"));
    }

    /** Cancels an unpaid order; replies with the order as it now stands. */
    private Reply cancel(Call call) {
        JsonObject order = order(call);
        if (order == null || !Store.str(order, "balanceStatus").equals("0")) {
            return Reply.fail("Only an unpaid order can be cancelled");
        }
        order = changeState(call.store, order, "2", "", "Cancelled by the patient");
        return Reply.ok("Order cancelled", view(call.store, order));
    }

    /** The patient's balance as a way to pay an order: payType "balance", its name with the amount. */
    private Reply payInfo(Call call) {
        if (order(call) == null) {
            return Reply.fail("No such order");
        }
        JsonObject way = new JsonObject();
        way.addProperty("payType", "balance");
        way.addProperty("payName", "Balance (¥" + money(Store.str(call.patient, "balance")) + ")");
        return Reply.ok("", way);
    }

    /**
     * Pays an unpaid order (type 1, id = orderId). From the balance ("balance"): the balance goes
     * down by the price and the order is paid. Through an outside channel: replies what the
     * channel is started with; the order stays unpaid until the channel reports it paid.
     */
    private Reply pay(Call call) {
        JsonObject order = call.param("type").equals("1") ? call.store.find("orders", "orderId", call.param("id")) : null;
        if (order == null || !Store.str(order, "balanceStatus").equals("0")) {
            return Reply.fail("This order is not awaiting payment");
        }
        String payType = call.param("payType");
        JsonObject data = new JsonObject();
        if (payType.equals("balance")) {
            BigDecimal balance = money(Store.str(call.patient, "balance"));
            BigDecimal price = money(Store.str(order, "price"));
            if (balance.compareTo(price) < 0) {
                return Reply.fail("Your balance is not enough for this order");
            }
            JsonObject patient = new JsonObject();
            patient.addProperty("balance", balance.subtract(price).toPlainString());
            call.store.update("patients", "userId", Store.str(call.patient, "userId"), patient);
            order = changeState(call.store, order, "1", "Balance", "Paid from the balance");
            CenterHandler.addPayment(call, Store.str(view(call.store, order), "serviceTypeName"), Store.str(order, "payName"), "-" + price.toPlainString());
        } else {
            JsonObject channel = call.store.find("payTypes", "payType", payType);
            if (channel == null) {
                return Reply.fail("Unknown pay channel: " + payType);
            }
            String tradeNo = "T" + Store.str(order, "orderId") + "-" + Store.now();
            data.addProperty("tn", tradeNo);
            data.addProperty("orderString", "out_trade_no=" + tradeNo + "&total_amount=" + Store.str(order, "price"));
            // the bank's own pay page, which the app shows in a web view
            data.addProperty("url", "https://netpay.example/pay?orderId=" + Store.str(order, "orderId") + "&tn=" + tradeNo);
        }
        data.addProperty("orderId", Store.str(order, "orderId"));
        data.addProperty("orderStatus", Store.str(order, "balanceStatus"));
        data.addProperty("orderStatusName", statusName(Store.str(order, "balanceStatus")));
        return Reply.ok("", data);
    }

    private static JsonObject order(Call call) {
        JsonObject order = call.store.find("orders", "orderId", call.param("orderId"));
        return order != null && Store.str(order, "userId").equals(Store.str(call.patient, "userId")) ? order : null;
    }

    private static JsonObject changeState(Store store, JsonObject order, String status, String payTypeName, String step) {
        JsonObject changes = new JsonObject();
        changes.addProperty("balanceStatus", status);
        if (!payTypeName.isEmpty()) {
            changes.addProperty("payTypeName", payTypeName);
        }
        JsonArray states = order.getAsJsonArray("states");
        states.add(state(step));
        changes.add("states", states);
        return store.update("orders", "orderId", Store.str(order, "orderId"), changes);
    }

    /** An order as the app reads it, with its state name, business name and total. */
    private static JsonObject view(Store store, JsonObject order) {
        JsonObject view = order.deepCopy();
        view.remove("states");
        view.addProperty("balanceStatusName", statusName(Store.str(order, "balanceStatus")));
        JsonObject type = store.find("bizTypes", "bizType", Store.str(order, "bizType"));
        view.addProperty("serviceTypeName", type == null ? "" : Store.str(type, "name"));
        view.addProperty("totalView", "¥" + money(Store.str(order, "price")));
        return view;
    }

    private static String statusName(String status) {
        switch (status) {
            case "0":
                return "Unpaid";
            case "1":
                return "Paid";
            case "2":
                return "Cancelled";
            default:
                return "Done";
        }
    }

    private static JsonObject state(String name) {
        JsonObject state = new JsonObject();
        state.addProperty("statusName", name);
        state.addProperty("createTime", Store.now());
        return state;
    }

    /** The service options of the call's business type, item and kind; a reservation's is its item's. */
    private static List<JsonObject> options(Call call) {
        if (call.param("bizType").equals("34")) {
            JsonObject option = OrgServiceHandler.reserveOption(call, call.param("serviceObjId"));
            return option == null ? List.of() : List.of(option);
        }
        List<JsonObject> options = call.store.list("orderServices", r -> Store.str(r, "bizType").equals(call.param("bizType"))
                && matches(r, "serviceObjId", call.param("serviceObjId"))
                && matches(r, "subBizType", call.param("subBizType")));
        // a report reading is at the doctor's price
        JsonObject reading = call.param("bizType").equals("20")
                ? DoctorHandler.readingOption(call, call.param("serviceObjId"), call.param("sourceId")) : null;
        options.replaceAll(o -> reading != null && Store.str(o, "serviceId").equals(Store.str(reading, "serviceId")) ? reading : o);
        return options;
    }

    /** A field that the record leaves empty matches any value. */
    private static boolean matches(JsonObject record, String field, String value) {
        return Store.str(record, field).isEmpty() || Store.str(record, field).equals(value);
    }

    /** What a business type sells, by the id the pay screen is given: a product or special service. */
    private static JsonObject serviceObject(Store store, String bizType, String id) {
        switch (bizType) {
            case "21":
                return store.find("specialServices", "serviceId", id);
            case "23":
                return store.find("products", "packageId", id);
            default:
                return null;
        }
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }
}

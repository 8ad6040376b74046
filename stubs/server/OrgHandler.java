// Stand-in for the organisation's backend: the organisations, and their web pages (yibao-h5).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The organisations' pages that the app's web views load. The home page (yibao-h5 and
 * yibao-h5/, param orgId; isIndex=1 on the consult tab) lists every service of the catalogue
 * "orgServices" as a link "name:?title=...&params" when the organisation offers it (its id is in
 * the entry's orgIds), else as "havenoitem:?title=...". It also links the organisation's
 * introduction (an http page, with its title as the query param title) and, on the consult tab,
 * "backyibao:" back to the personal home.
 */
public class OrgHandler implements Handler {

    @Override
    public Reply handle(Call call) {
        switch (call.path) {
            case "yibao-h5":
            case "yibao-h5/":
                return homePage(call);
            case "yibao-h5/orgInfo":
                return infoPage(call);
            case "yibao-h5/updatetip":
                return page("Update", "<p>This link needs a newer version of the app.</p>");
            default:
                return null;
        }
    }

    private Reply homePage(Call call) {
        String orgId = call.param("orgId");
        JsonObject org = call.store.find("orgs", "id", orgId);
        if (org == null) {
            return page("Not found", "<p>No organisation " + escape(orgId) + "</p>");
        }
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(escape(Store.str(org, "orgName"))).append("</h1>\n");
        if (call.param("isIndex").equals("1")) {
            body.append("<p><a href=\"backyibao:?orgId=").append(encode(orgId)).append("\">My consult</a></p>\n");
        }
        body.append("<p><a href=\"/yibao-h5/orgInfo?orgId=").append(encode(orgId))
                .append("&amp;title=").append(encode("About us")).append("\">About us</a></p>\n<ul>\n");
        for (JsonObject service : call.store.list("orgServices", r -> true)) {
            String title = Store.str(service, "title");
            boolean offered = false;
            for (JsonElement id : service.getAsJsonArray("orgIds")) {
                offered |= id.getAsString().equals(orgId);
            }
            String link = offered ? Store.str(service, "name") + ":?title=" + encode(title) : "havenoitem:?title=" + encode(title);
            if (offered && !Store.str(service, "params").isEmpty()) {
                link += "&" + Store.str(service, "params");
            }
            String approved = offered && Store.str(service, "name").equals("outpatient") ? TabsHandler.approvedOutpatient(call, orgId) : null;
            if (approved != null) {
                link = "outpatientsuccess:?title=" + encode(title) + "&data=" + encode(approved);
            }
            body.append("<li><a href=\"").append(escape(link)).append("\">").append(escape(title)).append("</a></li>\n");
        }
        body.append("</ul>\n");
        return page(Store.str(org, "shortName"), body.toString());
    }

    private Reply infoPage(Call call) {
        JsonObject org = call.store.find("orgs", "id", call.param("orgId"));
        if (org == null) {
            return page("Not found", "<p>No organisation " + escape(call.param("orgId")) + "</p>");
        }
        return page(call.param("title"), "<h1>" + escape(Store.str(org, "orgName")) + "</h1>\n<p>"
                + escape(Store.str(org, "address")) + "</p>\n<p>" + escape(Store.str(org, "phone")) + "</p>\n");
    }

    static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body>\n" + body + "</body></html>\n");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A query value, with spaces as %20. */
    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}

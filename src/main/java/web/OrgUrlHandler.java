/*
 * Maps custom-scheme links from an organisation's web page to the app's screens. A static table,
 * filled once when the class loads, pairs each scheme name with an Activity class. handleUrl looks
 * up the link's scheme and returns false for any unknown scheme, so http links and links without a
 * scheme are left to the caller. For a known scheme it adds the organisation extras, then copies
 * every query value into the Intent with a typed extra, and starts the screen. Adding a link name
 * takes one more put in the static block.
 */
package web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvator.patient.ui.article.ArticleListActivity;
import com.zenvator.patient.ui.consult.DYActivity;
import com.zenvator.patient.ui.consult.HaveNoItemActivity;
import com.zenvator.patient.ui.consult.JZActivity;
import com.zenvator.patient.ui.consult.MyOrgListActivity;
import com.zenvator.patient.ui.msg.bookmz.BookMzSelectDoctorActivity;
import com.zenvator.patient.ui.org.bookreg.BookRegTypeSearchActivity;
import com.zenvator.patient.ui.org.buyproduct.ProductListActivity;
import com.zenvator.patient.ui.org.notice.OrgNoticeActivity;
import com.zenvator.patient.ui.org.outpatient.OutPatientActivity;
import com.zenvator.patient.ui.org.reserve.ReserveServiceActivity;
import com.zenvator.patient.ui.org.servicepkg.OrgServicePkgActivity;
import com.zenvator.patient.ui.org.tieredmedical.TieredMedicalListActivity;
import com.zenvator.patient.ui.org.OrgDoctorListActivity;
import com.zenvator.patient.ui.org.RecommendDoctorDetailActivity;
import com.zenvator.patient.ui.org.RoomOrgListActivity;
import com.zenvator.patient.ui.org.outpatient.OutPatientAuditSuccessActivity;
import com.zenvator.patient.ui.org.specialservice.SpecialServiceListActivity;
import com.zenvator.patient.ui.org.readreport.ApplyReportReadActivity;
import com.zenvator.patient.ui.org.visitservice.VisitServiceActivity;
import com.zenvator.patient.ui.presc.PrescCopyListActivity;
import com.zenvator.widget.RefreshWebView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The service links of the organisation's web pages (yibao-h5): a link {@code name:?key=value&...}
 * (or {@code name://?key=value&...}) opens the screen registered under name, with the organisation's extras orgId, orgName and
 * orgAvatar (also as orgLogo) and the link's own query values. Values of INT_KEYS go in as ints,
 * "true" and "false" as booleans, the others as strings. A service the organisation does not offer
 * is linked as {@code havenoitem:?title=...}.
 */
public class OrgUrlHandler {

    /** Link name → screen. Each area registers the links of its screens here. */
    private static final Map<String, Class<?>> SCREENS = new HashMap<>();
    /** Query keys whose screens read them as ints. */
    private static final Set<String> INT_KEYS = new HashSet<>(Arrays.asList("type"));

    static {
        // Keys are matched exactly and case-sensitively against the parsed scheme, so a link name
        // must be registered in the same form the page writes it.
        SCREENS.put("havenoitem", HaveNoItemActivity.class);
        SCREENS.put("article", ArticleListActivity.class);
        SCREENS.put("pharmacist", DYActivity.class);
        SCREENS.put("jz", JZActivity.class);
        SCREENS.put("orglist", MyOrgListActivity.class);
        SCREENS.put("bookreg", BookRegTypeSearchActivity.class);
        SCREENS.put("outpatient", OutPatientActivity.class);
        SCREENS.put("notice", OrgNoticeActivity.class);
        SCREENS.put("product", ProductListActivity.class);
        SCREENS.put("reserveservice", ReserveServiceActivity.class);
        SCREENS.put("servicepkg", OrgServicePkgActivity.class);
        SCREENS.put("tieredmedical", TieredMedicalListActivity.class);
        SCREENS.put("bookmz", BookMzSelectDoctorActivity.class);
        SCREENS.put("orgdoctor", OrgDoctorListActivity.class);
        SCREENS.put("roomorg", RoomOrgListActivity.class);
        SCREENS.put("recommenddoctor", RecommendDoctorDetailActivity.class);
        SCREENS.put("specialservice", SpecialServiceListActivity.class);
        SCREENS.put("visitservice", VisitServiceActivity.class);
        SCREENS.put("reportread", ApplyReportReadActivity.class);
        SCREENS.put("outpatientsuccess", OutPatientAuditSuccessActivity.class);
        SCREENS.put("presccopy", PrescCopyListActivity.class);
    }

    /** Opens the screen of a service link; false when url is not one (the caller handles it). */
    public static boolean handleUrl(RefreshWebView view, String orgId, String orgName, String orgLogo, String url) {
        Uri uri = Uri.parse(url);
        // A URL with no scheme gives a null scheme. HashMap.get(null) returns null here, so such a
        // URL also returns false.
        Class<?> screen = SCREENS.get(uri.getScheme());
        if (screen == null) {
            return false;
        }
        // The Intent is started from the web view's own context.
        Context context = view.getContext();
        Intent intent = new Intent(context, screen);
        intent.putExtra("orgId", orgId);
        intent.putExtra("orgName", orgName);
        // The logo goes in under both orgAvatar and orgLogo, so the screen can read it by either
        // name.
        intent.putExtra("orgAvatar", orgLogo);
        intent.putExtra("orgLogo", orgLogo);
        // "name:?a=b" is an opaque URI, whose query Uri can't read: it is read as "name://?a=b".
        Uri query = uri.isOpaque() ? Uri.parse(uri.getScheme() + "://" + uri.getEncodedSchemeSpecificPart()) : uri;
        // Query names and values arrive decoded. For a key that appears twice, getQueryParameter
        // returns the first value, so only that value reaches the Intent.
        for (String key : query.getQueryParameterNames()) {
            String value = query.getQueryParameter(key);
            // type=2 goes in as the int 2, and type=abc stays the string "abc". A digit run beyond
            // int range makes parseInt throw NumberFormatException.
            if (INT_KEYS.contains(key) && value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if ("true".equals(value) || "false".equals(value)) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        // The link counts as handled only after the screen has been started, and true then tells
        // the caller not to load the URL itself.
        context.startActivity(intent);
        return true;
    }
}

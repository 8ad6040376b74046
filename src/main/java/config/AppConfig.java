/*
 * Keeps the app's settings in one SharedPreferences file, falling back to values read once from a
 * bundled properties asset. From these it builds image URLs and looks up the resources that
 * describe business types. init must run first: getInstance returns null until then, and every
 * instance method uses the preferences and resources captured there. Values written by putString
 * or saveConsultState are seen by every later read, because all reads go to the same preferences.
 * Many public methods are plain aliases that forward to a single implementation.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import bean.OrgHomeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

/**
 * The app's settings and the signed-in patient: a key/value store in the SharedPreferences
 * "config", whose defaults come from assets/config.properties (ip_port = server base URL ending in
 * "/", userId, userName, accessToken, ...). Also builds the server's image URLs and names the
 * broadcast action of each message business type.
 */
public class AppConfig {
    private static final String PREFS_NAME = "config";
    private static final String DEFAULTS_ASSET = "config.properties";
    /** The server path that serves avatars and other images; see getAvatarUrl and getImageUrl. */
    private static final String AVATAR_PATH = "api-web/image/avatar";
    private static final String IMAGE_PATH = "api-web/image/file";
    private static final String ACTION_PREFIX = "com.zenvator.patient.push.biz.";

    /**
     * Set by init; a second init call replaces it with a new instance.
     */
    private static AppConfig instance;

    private final SharedPreferences prefs;
    private final Properties defaults = new Properties();
    /**
     * Resources of the application context, read for the business-type arrays.
     */
    private final Resources resources;

    private AppConfig(Context context) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        resources = context.getResources();
        try (InputStream in = context.getAssets().open(DEFAULTS_ASSET);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            defaults.load(reader);
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /** Called from the Application's onCreate, before any screen reads a setting. */
    public static void init(Context context) {
        // The application context is stored, so the singleton never holds on to an Activity.
        instance = new AppConfig(context.getApplicationContext());
    }

    public static AppConfig getInstance() {
        return instance;
    }

    // ---- key/value store ----

    /** The stored value, else the default from config.properties, else "". */
    public String getString(String key) {
        // A stored value wins even when it is empty; the default is used only for a key that was
        // never stored.
        return prefs.getString(key, defaults.getProperty(key, ""));
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getStringValue(String key) {
        return getString(key);
    }

    /** The value as an int; 0 when it is empty or not a number. */
    public int getInt(String key) {
        try {
            // Spaces are trimmed first, so " 8080 " gives 8080; a number beyond the int range also
            // throws and gives 0.
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getString right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void putValue(String key, String value) {
        putString(key, value);
    }

    // ---- broadcast actions of the message business types ----

    /**
     * The broadcast action sent when a message of the business type arrives (UnSendMessageTask)
     * and registered by the screens of that type: "com.zenvator.patient.push.biz." + type, e.g.
     * 2 private consult, 3 consultation, 7 VIP, 25 org notice, 26 referral, 27 prescription,
     * 28 order, 30 service package, 34 reservation.
     */
    public static String getPushAction(int bizType) {
        // bizType is not checked, so any int, unknown or negative, still gives an action string.
        return ACTION_PREFIX + bizType;
    }

    public static String getAction(int bizType) {
        return getPushAction(bizType);
    }

    public static String getActionName(int bizType) {
        return getPushAction(bizType);
    }

    public static String getBroadcastAction(int bizType) {
        return getPushAction(bizType);
    }

    public static String getMsgAction(int bizType) {
        return getPushAction(bizType);
    }

    // ---- titles and icons of the message business types (home message list) ----

    /** The title of the type's row on the home message list (a string resource). */
    public int getMsgTitle(int bizType) {
        // Types without a case of their own, such as 8 or anything above 10, get the generic
        // title.
        switch (bizType) {
            case 1:
                return R.string.msg_title_appointment;
            case 2:
                return R.string.title_msg_sz;
            case 3:
                return R.string.hz_title;
            case 4:
                return R.string.msg_title_doctor;
            case 5:
                return R.string.msg_title_leave;
            case 6:
                return R.string.msg_title_sys;
            case 7:
                return R.string.title_msg_vip;
            case 9:
            case 10:
                return R.string.msg_title_consult;
            default:
                return R.string.msg_title_other;
        }
    }

    /** The icon of the type's row on the home message list (a drawable resource). */
    public int getMsgIcon(int bizType) {
        // Several types share an icon: 2, 3, 9 and 10 the consult icon, 4 and 5 the doctor icon,
        // and 6 plus every unlisted type the system icon.
        switch (bizType) {
            case 1:
                return R.drawable.msg_icon_appointment;
            case 2:
            case 3:
            case 9:
            case 10:
                return R.drawable.msg_icon_consult;
            case 4:
            case 5:
                return R.drawable.msg_icon_doctor;
            case 7:
                return R.drawable.msg_icon_vip;
            default:
                return R.drawable.msg_icon_system;
        }
    }

    // ---- business types (orders and payments) ----

    /** The name of a business type (array biz_type_names), "" for an unknown type. */
    public CharSequence getBizTypeName(int bizType) {
        // Codes are compared as text, so the int is turned into its decimal string first; the name
        // comes from the same index, so biz_type_names must follow the order of biz_type_codes.
        int index = bizTypeIndex(String.valueOf(bizType));
        return index < 0 ? "" : resources.getStringArray(R.array.biz_type_names)[index];
    }

    /** The icon of a business type (array biz_type_icons), a plain one for an unknown type. */
    public int getBizIconRes(String bizType) {
        int index = bizTypeIndex(bizType);
        if (index < 0) {
            return R.drawable.ic_biz_other;
        }
        // Resource ids in an array resource are read through a TypedArray, which is recycled
        // straight after the single read.
        TypedArray icons = resources.obtainTypedArray(R.array.biz_type_icons);
        int icon = icons.getResourceId(index, R.drawable.ic_biz_other);
        icons.recycle();
        return icon;
    }

    private int bizTypeIndex(String bizType) {
        // Exact string match, -1 when absent, so "028" does not match "28"; the array is loaded
        // from resources on every call.
        return Arrays.asList(resources.getStringArray(R.array.biz_type_codes)).indexOf(bizType);
    }

    // ---- image URLs ----

    /**
     * URL of the avatar of a user: {ip_port}api-web/image/avatar?id=..&type=..&avatar=.. where
     * type 0 = patient, 1 = doctor or organisation and avatar is the image's name on the server.
     * An empty avatar falls back to the one saved by saveAvatar; with none, "" (the caller shows
     * its placeholder). A full http(s) URL is returned as it is.
     */
    public String getAvatarUrl(String id, int type, String avatar) {
        // The saved fallback is looked up only when an id is given, under the key "avatar_" + id,
        // as written by saveAvatar.
        if (TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(id)) {
            avatar = getString("avatar_" + id);
        }
        if (TextUtils.isEmpty(avatar)) {
            return "";
        }
        if (isFullUrl(avatar)) {
            return avatar;
        }
        // ip_port is joined without a separator, and id and avatar are both URL-encoded; a null id
        // becomes an empty id value.
        return getString("ip_port") + AVATAR_PATH + "?id=" + encode(id) + "&type=" + type
                + "&avatar=" + encode(avatar);
    }

    public String getImageUrl(String id, int type, String avatar) {
        return getAvatarUrl(id, type, avatar);
    }

    public String getHeadImageUrl(String id, int type, String avatar) {
        return getAvatarUrl(id, type, avatar);
    }

    public String buildImageUrl(String id, int type, String avatar) {
        return getAvatarUrl(id, type, avatar);
    }

    public String getHeadUrl(String id, int type, String avatar) {
        return getAvatarUrl(id, type, avatar);
    }

    /** Avatar URL of a doctor known only by the avatar's name. */
    public String getDoctorHeadUrl(String avatar) {
        // With an empty id no saved avatar is looked up, and the URL carries an empty id.
        return getAvatarUrl("", 1, avatar);
    }

    /**
     * URL of any other image (pictures of messages, ...): {ip_port}api-web/image/file?path=..;
     * "" for an empty path, a full http(s) URL as it is.
     */
    public String getImageUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (isFullUrl(path)) {
            return path;
        }
        // The whole path is encoded, so its slashes become %2F inside the query value.
        return getString("ip_port") + IMAGE_PATH + "?path=" + encode(path);
    }

    /** Keeps the latest avatar of a user, used when a later call has none. */
    public void saveAvatar(String id, String avatar) {
        // A null avatar removes the key, because SharedPreferences treats putString with null as
        // remove.
        putString("avatar_" + id, avatar);
    }

    // ---- other settings ----

    /** The push registration id of this device. */
    public void setRegistrationId(String registrationId) {
        putString("registrationId", registrationId);
    }

    /** The organisation whose pages are shown now. */
    public void setOrgId(String orgId) {
        putString("orgId", orgId);
    }

    /** The "sep" parameter the organisation's web pages are loaded with (setting "sep"). */
    public String getSep() {
        return getString("sep");
    }

    /**
     * Stores the consult tab's current home: its id ("0" = the patient's own home), name and logo
     * (keys homeId, homeName, homeLogo).
     */
    public void saveConsultState(String homeId, String homeName, String homeLogo) {
        // One editor for all three keys, so they are applied together.
        prefs.edit().putString("homeId", homeId).putString("homeName", homeName)
                .putString("homeLogo", homeLogo).apply();
    }

    /** The consult tab's current home, as saveConsultState stored it (default: the patient's own). */
    public OrgHomeInfo getCurrentHome() {
        // A field with nothing stored falls back to its config.properties value, else "".
        return new OrgHomeInfo(getString("homeId"), getString("homeName"), getString("homeLogo"));
    }

    private static boolean isFullUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static String encode(String value) {
        try {
            // null is encoded as "" instead of failing; URLEncoder uses form encoding, so spaces
            // become "+".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}

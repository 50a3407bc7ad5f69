/*
 * Wraps the chat backend's HTTP interfaces as static calls that each return a parsed bean, a raw
 * string or an Integer, with null standing for any failure. Most calls follow one path: check
 * connectivity, build a String map of fixed credentials, the token from shared preferences and the
 * caller's arguments, serialize it with Gson, wrap it with DESUtils.encrypt into a single
 * OAInterEncryptPara field, post it, turn the connection sentinel strings into null, unwrap the
 * OAInterEncrypt field with DESUtils.decrypt, and map the JSON with JsonParser.json2Bean. The
 * organization lookup, the two signed ClientInterface GETs and the reminder-settings calls send
 * plain parameters and read the reply as is; the settings read parses it as XML. Shared state is
 * the context and preferences captured at class load and the settings object reused by the XML
 * parser.
 */
package com.solvivo.chat.comment;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.bean.ChatOrgArch;
import com.solvivo.chat.comment.bean.ChatResult;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.bean.MessageSettings;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.entity.ChatJoinGroupInfo;
import com.solvivo.zxchat.entity.ChatNotificationListResult;
import com.solvivo.zxchat.entity.FileLog;
import com.solvivo.zxchat.entity.TongshiListResult;
import com.solvivo.zxchat.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * im IM接口管理者
 *
 */
public class ChatInterfaceManager {
    /**
     * Most recent object built by getRemindSettings. Each parse creates a new instance at the
     * document start, so an object returned by an earlier call is not the one a later parse fills.
     */
    private static MessageSettings msgSetting;
    /**
     * Captured once at class initialization. The next field calls getSharedPreferences on it
     * during that same initialization, so the application context must already exist when this
     * class is first used.
     */
    private static Context context = AppAplication.getContext();
    /**
     * Private "user_data" preferences. Every call that sends a token reads its "token" entry at
     * call time and sends "" when none is stored, so a token saved after login is picked up
     * without reloading the class.
     */
    static SharedPreferences userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    static String TAG = "ChatInterfaceManager";
    /**
     * Appended after ChatInit.publicKey as the last part of the text hashed into the "sign"
     * parameter of the two ClientInterface GET calls.
     */
    private static String secretKey = "YOUR_SECRET_KEY";

    /**
     * 获取组织架构
     */
    public static ChatOrgArch getOrgStucture(String SolvivoName, String OrgId) {
        // Unlike most calls here, this one sends its fields unencrypted and maps the reply
        // directly, with no OAInterEncrypt unwrapping. The device identifier goes out as the imei
        // field.
        String imei = Utils.getDeviceId(context);
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("SolvivoName", SolvivoName);
        searchMap.put("username", Constant.REQUEST_USERNAME);
        searchMap.put("pwd", Constant.REQUEST_PWD);
        // Null and empty OrgId are both sent as an empty string, so the key is always present; for
        // example, OrgId null gives "OrgId" = "".
        if (OrgId == null || "".equals(OrgId)) {
            searchMap.put("OrgId", "");
        } else {
            searchMap.put("OrgId", OrgId);
        }
        searchMap.put("imei", imei);
        String url = Constant.PETFINET_TYPE + Constant.ORGANIZATION;
        // Preset to a failure sentinel, so an exception thrown by the request leaves a value that
        // the checks below turn into null.
        String orgResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                orgResultStr = HttpApi.postRequestByGBK(url, searchMap);
            } else {
                orgResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ChatOrgArch orgResult = null;
        // Any of the three sentinel strings means there is no usable reply, and the method returns
        // null. Any other text goes to the mapping, and a failed mapping also ends in null.
        if ("NO_CONNECTION".equals(orgResultStr) || "CONNECTION_FAIL".equals(orgResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(orgResultStr)) {
            return null;
        }
        try {
            // A mapping exception is printed and swallowed, leaving orgResult null.
            orgResult = JsonParser.json2Bean(orgResultStr,
                    ChatOrgArch.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgResult;
    }

    /**
     * 群发消息
     */
    public static ChatResult SendMassMessage(String SolvivoName,
                                             String user_list, String noticeId) {
        // Posts with postRequest rather than the GBK-named variant used by most lookups. The
        // sender is identified twice: resourceIdRsa from Constant.USER_ID and resourceId from
        // ChatInit's current user.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("username", Constant.REQUEST_USERNAME);
        searchMap.put("pwd", Constant.REQUEST_PWD);
        searchMap.put("SolvivoName", SolvivoName);
        searchMap.put("sendList", user_list);
        searchMap.put("noticeId", noticeId);
        searchMap.put("token", userInfoShare.getString("token", ""));
        searchMap.put("deviceId", Constant.DEVICEID);
        searchMap.put("resourceIdRsa", Constant.USER_ID);
        // Dereferences ChatInit.getUserInfo() outside any try, so it must be non-null here.
        // Otherwise a NullPointerException escapes to the caller before any request is made.
        searchMap.put("resourceId", ChatInit.getUserInfo().username);
        UtilsLog.e("xxxx", "-----群发消息接口(IM)-----");

        // Gson turns the flat map into one JSON object, for example {"noticeId":"7",...}, with key
        // order following the HashMap's iteration. The whole object then becomes the value of a
        // single form field.
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        // If encryption throws, the exception is only printed and params stays empty, so the
        // request still goes out, just without OAInterEncryptPara.
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String url = Constant.PETFINET_TYPE + Constant.MASSMESSAGE;
        ChatLog.e("url:" + url);
        ChatLog.e("username：demo_user pwd:YOUR_PASSWORD solvivoName:" + SolvivoName + " sendList:" + user_list + " noticeid:" + noticeId);
        String orgResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                orgResultStr = HttpApi.postRequest(url, params);
            } else {
                orgResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ChatResult orgResult = null;
        // A sentinel reply returns null here, before any attempt to read the reply as JSON.
        if ("NO_CONNECTION".equals(orgResultStr) || "CONNECTION_FAIL".equals(orgResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(orgResultStr)) {
            return null;
        } else {
            try {
                // The reply is expected to be a JSON object whose OAInterEncrypt string decrypts
                // to the actual result JSON. If the field is missing or parsing fails, the raw
                // reply stays as it is and goes to json2Bean unchanged.
                JSONObject d = new JSONObject(orgResultStr);
                String s = d.getString("OAInterEncrypt");
                orgResultStr = DESUtils.decrypt(s, Constant.APP_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Maps the decrypted text, or the untouched reply if unwrapping failed. A mapping
            // error leaves the result null.
            orgResult = JsonParser.json2Bean(orgResultStr, ChatResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgResult;
    }

    /**
     * 获取用户信息
     */
    public static ChatUserInfo getUserInfo(String SolvivoName, String user_list) {
        // CurId carries the user_list argument. The reply is unwrapped only when it contains the
        // text OAInterEncrypt, so a plain JSON reply goes straight to mapping.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("SolvivoName", SolvivoName);
        searchMap.put("deviceId", Constant.DEVICEID);
        searchMap.put("CurId", user_list);
        searchMap.put("username", Constant.REQUEST_USERNAME);
        searchMap.put("pwd", Constant.REQUEST_PWD);
        searchMap.put("token", userInfoShare.getString("token", ""));
        searchMap.put("resourceId", ChatInit.getUserInfo().username);
        String url = Constant.PETFINET_TYPE + Constant.USERDETAIL;
        UtilsLog.e("xxxx", "-----获取用户详情接口(IM)-----");
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String orgResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                // Posts the encrypted field map with the GBK-named request variant, as the other
                // lookups do.
                orgResultStr = HttpApi.postRequestByGBK(url, params);
            } else {
                orgResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Logs the raw reply before the sentinel checks, so failed requests are logged too.
        LogManagerControl.ShowLog(TAG, orgResultStr, "V");
        ChatUserInfo orgResult = null;
        if ("NO_CONNECTION".equals(orgResultStr) || "CONNECTION_FAIL".equals(orgResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(orgResultStr)) {
            return null;
        } else {
            try {
                // contains is a plain substring test, so the key name appearing anywhere in the
                // text triggers the JSONObject parse. A parse failure is caught and leaves the
                // reply unchanged for mapping.
                if (orgResultStr.contains("OAInterEncrypt")) {
                    JSONObject d = new JSONObject(orgResultStr);
                    String s = d.getString("OAInterEncrypt");
                    s = DESUtils.decrypt(s, Constant.APP_CODE);
                    orgResultStr = s;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            orgResult = JsonParser.json2Bean(orgResultStr, ChatUserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgResult;
    }

    /**
     * 批量获取用户信息
     */
    public static ChatUsers getMassUserInfo(String SolvivoName) {
        // Starts from the argument, so input that StringUtils.isNullOrEmpty flags is sent
        // unchanged.
        String solvivoNames = SolvivoName;
        if (!StringUtils.isNullOrEmpty(SolvivoName)) {
            // substring(0, length()) yields the whole string, so the only real change is the colon
            // removal below.
            int endIndex = SolvivoName.length();
            String names = SolvivoName.substring(0, endIndex);
            // replaceAll treats ":" as a regex that matches a literal colon and removes every
            // occurrence; for example, "ab:cd:" becomes "abcd".
            solvivoNames = names.replaceAll(":", "");
        }
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        // The cleaned list goes under a plural key, unlike the single-name key used by
        // getUserInfo.
        searchMap.put("SolvivoNames", solvivoNames);
        searchMap.put("deviceId", Constant.DEVICEID);
        searchMap.put("username", Constant.REQUEST_USERNAME);
        searchMap.put("pwd", Constant.REQUEST_PWD);
        searchMap.put("token", userInfoShare.getString("token", ""));
        searchMap.put("resourceId", ChatInit.getUserInfo().username);
        UtilsLog.e("xxxx", "-----批量获取用户详情接口(IM)-----");
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String url = Constant.PETFINET_TYPE + Constant.LOTUSERDETAIL;
        String orgResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                // Goes to the LOTUSERDETAIL endpoint. The reply follows the same sentinel check,
                // unwrap and mapping steps as the other encrypted calls.
                orgResultStr = HttpApi.postRequestByGBK(url, params);
            } else {
                orgResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ChatUsers orgResult = null;
        if ("NO_CONNECTION".equals(orgResultStr) || "CONNECTION_FAIL".equals(orgResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(orgResultStr)) {
            return null;
        } else {
            try {
                JSONObject d = new JSONObject(orgResultStr);
                String s = d.getString("OAInterEncrypt");
                orgResultStr = DESUtils.decrypt(s, Constant.APP_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            orgResult = JsonParser.json2Bean(orgResultStr,
                    ChatUsers.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgResult;
    }

    /**
     * 搜索好友2
     */
    public static ChatSearchInfo SearchFriend2(String name, String start, String limit) {
        // Same search as SearchFriend, except that deviceId is not sent and the endpoint is
        // QUERYMEMBER2. start and limit are forwarded as strings with no numeric check.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("name", name);
        searchMap.put("start", start);
        searchMap.put("limit", limit);
        searchMap.put("username", Constant.REQUEST_USERNAME);
        searchMap.put("pwd", Constant.REQUEST_PWD);
        searchMap.put("token", userInfoShare.getString("token", ""));
        searchMap.put("resourceId", ChatInit.getUserInfo().username);
        UtilsLog.e("xxxx", "-----搜索好友接口(IM)-----");
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String url = Constant.PETFINET_TYPE + Constant.QUERYMEMBER2;
        String orgResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                orgResultStr = HttpApi.postRequestByGBK(url, params);
            } else {
                orgResultStr = "CONNECTION_FAIL";
            }
            // These log lines sit inside the try, so they run only when the request did not throw.
            // They print the raw reply and the encrypted parameter map.
            UtilsLog.e("xxxx", "SearchFriend result ===" + orgResultStr);
            UtilsLog.e("xxxx", "encryptMap ===" + params);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ChatSearchInfo orgResult = null;
        if ("NO_CONNECTION".equals(orgResultStr) || "CONNECTION_FAIL".equals(orgResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(orgResultStr)) {
            return null;
        } else {
            try {
                // Reads the encrypted payload from OAInterEncrypt. A reply without that field
                // throws JSONException, which is caught, so the raw reply is mapped instead.
                JSONObject d = new JSONObject(orgResultStr);
                String s = d.getString("OAInterEncrypt");
                orgResultStr = DESUtils.decrypt(s, Constant.APP_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            orgResult = JsonParser.json2Bean(orgResultStr, ChatSearchInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgResult;
    }

    /**
     * 搜索好友
     */
    public static ChatSearchInfo SearchFriend(String name, String start, String limit) {
        // Adds deviceId to the search fields and posts to QUERYMEMBER. Otherwise it follows the
        // same encrypt, post, unwrap and map steps as SearchFriend2.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("name", name);
        searchMap.put("start", start);
        searchMap.put("limit", limit);
        searchMap.put("deviceId", Constant.DEVICEID);
        searchMap.put("username", Constant.REQUEST_USERNAME);
        searchMap.put("pwd", Constant.REQUEST_PWD);
        searchMap.put("token", userInfoShare.getString("token", ""));
        searchMap.put("resourceId", ChatInit.getUserInfo().username);
        UtilsLog.e("xxxx", "-----搜索好友接口(IM)-----");
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String url = Constant.PETFINET_TYPE + Constant.QUERYMEMBER;
        String orgResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                orgResultStr = HttpApi.postRequestByGBK(url, params);
            } else {
                orgResultStr = "CONNECTION_FAIL";
            }
            // Runs only when the request completed without an exception, and logs the raw reply
            // next to the encrypted parameters.
            UtilsLog.e("xxxx", "SearchFriend result ===" + orgResultStr);
            UtilsLog.e("xxxx", "encryptMap ===" + params);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ChatSearchInfo orgResult = null;
        if ("NO_CONNECTION".equals(orgResultStr) || "CONNECTION_FAIL".equals(orgResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(orgResultStr)) {
            return null;
        } else {
            try {
                JSONObject d = new JSONObject(orgResultStr);
                String s = d.getString("OAInterEncrypt");
                orgResultStr = DESUtils.decrypt(s, Constant.APP_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Returns null if mapping throws, the same result as a sentinel reply, so callers
            // cannot tell a network failure from a bad reply.
            orgResult = JsonParser.json2Bean(orgResultStr, ChatSearchInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgResult;
    }

    /**
     * 获取同事
     */
    public static TongshiListResult getWorkMates(String solvivoId) {
        // resourceId comes from the argument rather than from ChatInit's current user, so this
        // call does not read ChatInit and can query any id.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("resourceId", solvivoId);
        searchMap.put("username", Constant.REQUEST_USERNAME);
        searchMap.put("deviceId", Constant.DEVICEID);
        searchMap.put("pwd", Constant.REQUEST_PWD);
        searchMap.put("token", userInfoShare.getString("token", ""));
        UtilsLog.e("xxxx", "-----我的同事接口(IM)-----");
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String url = Constant.PETFINET_TYPE + Constant.GET_WORK_MATES;
        String scheduleResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                scheduleResultStr = HttpApi.postRequestByGBK(url, params);
            } else {
                scheduleResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Logs the raw reply, including sentinel values, before they are checked.
        LogManagerControl.ShowLog(TAG, scheduleResultStr, "V");
        TongshiListResult schedules = null;
        if ("NO_CONNECTION".equals(scheduleResultStr) || "CONNECTION_FAIL".equals(scheduleResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(scheduleResultStr)) {
            return null;
        } else {
            try {
                // Unwraps the reply with the same DESUtils.decrypt call and Constant.APP_CODE
                // value used to build the request.
                JSONObject d = new JSONObject(scheduleResultStr);
                String s = d.getString("OAInterEncrypt");
                scheduleResultStr = DESUtils.decrypt(s, Constant.APP_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            schedules = JsonParser.json2Bean(scheduleResultStr, TongshiListResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schedules;
    }

    /**
     * 获取直接上下级
     */
    public static TongshiListResult getSuperiorsAndSubordinates(String community) {
        // Sends the same fields as getWorkMates, with the argument as resourceId, to
        // GET_SUPERIORS_AND_SUBORDINATE. The reply maps to the same list result type.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("resourceId", community);
        searchMap.put("deviceId", Constant.DEVICEID);
        searchMap.put("username", Constant.REQUEST_USERNAME);
        searchMap.put("pwd", Constant.REQUEST_PWD);
        searchMap.put("token", userInfoShare.getString("token", ""));
        UtilsLog.e("xxxx", "-----我的直接上下级接口(IM)-----");
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String url = Constant.PETFINET_TYPE + Constant.GET_SUPERIORS_AND_SUBORDINATE;
        String scheduleResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                scheduleResultStr = HttpApi.postRequestByGBK(url, params);
            } else {
                scheduleResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Logs the URL and then the raw reply, which helps match a reply to its endpoint.
        LogManagerControl.ShowLog(TAG, url, "V");
        LogManagerControl.ShowLog(TAG, scheduleResultStr, "V");
        TongshiListResult schedules = null;
        if ("NO_CONNECTION".equals(scheduleResultStr) || "CONNECTION_FAIL".equals(scheduleResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(scheduleResultStr)) {
            return null;
        } else {
            try {
                JSONObject d = new JSONObject(scheduleResultStr);
                String s = d.getString("OAInterEncrypt");
                scheduleResultStr = DESUtils.decrypt(s, Constant.APP_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            schedules = JsonParser.json2Bean(scheduleResultStr, TongshiListResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schedules;
    }


    /**
     * 获取邮箱群组
     */
    public static ChatNotificationListResult getEmailGroup(String solvivoId, String searchkey, int pageNum) {
        // Sends no username or pwd fields; the caller is identified only by resourceId,
        // resourceIdRsa and token.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("resourceId", solvivoId);
        searchMap.put("token", userInfoShare.getString("token", ""));
        // pageNum becomes decimal text by string concatenation; for example, 3 gives "3". Zero or
        // negative values pass through unchanged.
        searchMap.put("page", pageNum + "");
        searchMap.put("searchKey", searchkey);
        searchMap.put("deviceId", Constant.DEVICEID);
        searchMap.put("resourceIdRsa", Constant.USER_ID);
        String url = Constant.PETFINET_TYPE + Constant.GET_EMAIL_GROUP;
        String scheduleResultStr = "CONNECTION_FAIL";
        UtilsLog.e("xxxx", "邮箱群组接口(IM)");
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            if (isInternet) {
                // Uses postRequest, not the GBK-named variant, like the other group call and the
                // mass message call.
                scheduleResultStr = HttpApi.postRequest(url, params);
            } else {
                scheduleResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        LogManagerControl.ShowLog(TAG, url, "V");
        LogManagerControl.ShowLog(TAG, scheduleResultStr, "V");
        ChatNotificationListResult notifications = null;
        if ("NO_CONNECTION".equals(scheduleResultStr) || "CONNECTION_FAIL".equals(scheduleResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(scheduleResultStr)) {
            return null;
        } else {
            try {
                JSONObject d = new JSONObject(scheduleResultStr);
                String s = d.getString("OAInterEncrypt");
                scheduleResultStr = DESUtils.decrypt(s, Constant.APP_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Maps to the notification list type, which getOrgGroup also returns.
            notifications = JsonParser.json2Bean(scheduleResultStr, ChatNotificationListResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * 获取组织群组
     */
    public static ChatNotificationListResult getOrgGroup(String solvivoId) {
        // Sends the same identity fields as getEmailGroup, without paging or a search key, and
        // posts to GET_ORG_GROUP with postRequest.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("resourceId", solvivoId);
        searchMap.put("token", userInfoShare.getString("token", ""));
        searchMap.put("deviceId", Constant.DEVICEID);
        searchMap.put("resourceIdRsa", Constant.USER_ID);
        UtilsLog.e("xxxx", "-----获取公司组织结构接口(IM)-----");
        Gson gson = new Gson();
        String json = gson.toJson(searchMap);
        Map<String, String> params = new HashMap<String, String>();
        try {
            String s = DESUtils.encrypt(json, Constant.APP_CODE);
            params.put("OAInterEncryptPara", s);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String url = Constant.PETFINET_TYPE + Constant.GET_ORG_GROUP;
        String scheduleResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                scheduleResultStr = HttpApi.postRequest(url, params);
            } else {
                scheduleResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Logs the URL and the raw reply before the sentinel checks.
        LogManagerControl.ShowLog(TAG, url, "V");
        LogManagerControl.ShowLog(TAG, scheduleResultStr, "V");
        ChatNotificationListResult notifications = null;
        if ("NO_CONNECTION".equals(scheduleResultStr) || "CONNECTION_FAIL".equals(scheduleResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(scheduleResultStr)) {
            return null;
        } else {
            try {
                JSONObject d = new JSONObject(scheduleResultStr);
                String s = d.getString("OAInterEncrypt");
                scheduleResultStr = DESUtils.decrypt(s, Constant.APP_CODE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            notifications = JsonParser.json2Bean(scheduleResultStr, ChatNotificationListResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifications;
    }


    /**
     * 通过扫描二维码获取群组信息
     */
    public static ChatJoinGroupInfo scanQrcordejoinGroup(String groupid) {
        // The connectivity result is discarded, so unlike the other calls the GET is attempted
        // even when offline. A request exception keeps the preset sentinel, and the method returns
        // null.
        Utils.isHaveInternet(AppAplication.getContext());

        // Fixed ClientInterface address, shared with subMitLogOrDb, reached by GET with plain
        // parameters instead of the encrypted form field.
        String url = "http://chat.server.example/ClientInterface";
        HashMap<String, String> params = new HashMap<String, String>();
        // The signed text is the command and groupid pairs joined without separators, followed by
        // ChatInit.publicKey and the secret. For groupid "42" it begins
        // "command=preJoinGroupgroupid=42". im_username is sent but is not covered by the sign.
        String m = StringUtils.getMD5Str("command=preJoinGroup" + "groupid=" + groupid + ChatInit.publicKey + secretKey);
        params.put("command", "preJoinGroup");
        params.put("groupid", groupid);
        params.put("im_username", ChatInit.getImusername());

        params.put("sign", m);
        String joinGroup = "CONNECTION_FAIL";
        try {
            joinGroup = HttpApi.getRequest(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChatJoinGroupInfo joinInfo = null;
        if ("NO_CONNECTION".equals(joinGroup) || "CONNECTION_FAIL".equals(joinGroup)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(joinGroup)) {
            return null;
        }
        try {
            // The reply is mapped directly, with no OAInterEncrypt unwrapping.
            joinInfo = JsonParser.json2Bean(joinGroup, ChatJoinGroupInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return joinInfo;
    }


    /**
     * 提交Log文件，DB文件
     */
    public static Integer subMitLogOrDb(String fileUrl) {
        // Returns the ret_code field of the reply. It returns null when offline, for a sentinel
        // reply, or for a reply that cannot be mapped.
        boolean isInternet = Utils.isHaveInternet(AppAplication.getContext());
        String url = "http://chat.server.example/ClientInterface";
        // Signed the same way as the group join, over "command=submitLog" and "url=" plus fileUrl;
        // for example, fileUrl "f.log" gives text beginning "command=submitLogurl=f.log".
        String m = StringUtils.getMD5Str("command=submitLog" + "url=" + fileUrl + ChatInit.publicKey + secretKey);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("command", "submitLog");
        params.put("im_username", ChatInit.getImusername());
        params.put("sign", m);
        params.put("url", fileUrl);
        String subMitLog = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                subMitLog = HttpApi.getRequest(url, params);
            } else {
                subMitLog = "CONNECTION_FAIL";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Integer retCode = null;
        // Both sentinel branches are empty on purpose of control flow: they leave retCode null and
        // fall through to the single return.
        if ("NO_CONNECTION".equals(subMitLog) || "CONNECTION_FAIL".equals(subMitLog)) {
        } else if ("CONNECTION_TIME_OUT".equals(subMitLog)) {
        } else {
            try {
                // If mapping yields null, getRet_code throws a NullPointerException that the catch
                // absorbs, so retCode stays null.
                FileLog log = JsonParser.json2Bean(subMitLog, FileLog.class);
                retCode = log.getRet_code();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retCode;
    }


    /**
     * 设置消息提醒
     */
    public static String setRemindSettings(String name, String isopen,
                                           String dnd, String shaketips, String voicetips) {
        // Posts the five values as plain form fields to MessageSetService and returns the raw
        // reply text without parsing it. Interpreting that text is left to the caller.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("username", name);
        searchMap.put("isopen", isopen);
        searchMap.put("dnd", dnd);
        searchMap.put("shaketips", shaketips);
        searchMap.put("voicetips", voicetips);
        String url = "http://chat.server.example/MessageSetService";
        String orgResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                orgResultStr = HttpApi.postRequest(url, searchMap);
            } else {
                orgResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        UtilsLog.e("result", "set——>" + orgResultStr);
        LogManagerControl.ShowLog(TAG, orgResultStr, "V");
        // Sentinel replies become null. Any other text, including an error message from the
        // server, is returned as is.
        if ("NO_CONNECTION".equals(orgResultStr) || "CONNECTION_FAIL".equals(orgResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(orgResultStr)) {
            return null;
        }
        return orgResultStr;
    }

    /**
     * 获取消息提醒
     */

    public static MessageSettings getRemindSettings(String name) {
        // Reads the settings with flag=get in the query string and a single username field. The
        // reply is parsed as XML, not JSON.
        boolean isInternet = HttpUtils.isOnline(AppAplication.getContext());
        HashMap<String, String> searchMap = new HashMap<String, String>();
        searchMap.put("username", name);
        String url = "http://chat.server.example/MessageSetService?flag=get";
        String orgResultStr = "CONNECTION_FAIL";
        try {
            if (isInternet) {
                orgResultStr = HttpApi.postRequest(url, searchMap);
            } else {
                orgResultStr = "CONNECTION_FAIL";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        UtilsLog.e("result", "get——>" + orgResultStr);
        LogManagerControl.ShowLog(TAG, orgResultStr, "V");
        MessageSettings orgResult = null;
        if ("NO_CONNECTION".equals(orgResultStr) || "CONNECTION_FAIL".equals(orgResultStr)) {
            return null;
        }
        if ("CONNECTION_TIME_OUT".equals(orgResultStr)) {
            return null;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // The reply string is re-encoded as UTF-8 bytes, and the parser is told the same
            // encoding so the two agree.
            InputStream is = new ByteArrayInputStream(orgResultStr.getBytes("UTF-8"));
            parser.setInput(is, "UTF-8");
            // A fresh parser reports START_DOCUMENT first, so the settings object exists before
            // any field below is assigned.
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // This branch's next() plus the loop's next() advance two events, so the
                        // event right after the document start never reaches the switch. Fields
                        // are picked up only from later tags.
                        msgSetting = new MessageSettings();
                        eventType = parser.next();

                        break;
                    case XmlPullParser.START_TAG:

                        // username's content is stepped onto but not stored, so the returned
                        // object carries only the four flags.
                        if ("username".equals(parser.getName())) {
                            eventType = parser.next();
                        } else if ("isopen".equals(parser.getName())) {
                            // next() moves from the start tag to its content, and getText reads
                            // that content as a string; for example, <isopen>1</isopen> stores
                            // "1". The loop's next() then moves on to the end tag.
                            eventType = parser.next();
                            msgSetting.isopen = parser.getText();
                        } else if ("dnd".equals(parser.getName())) {
                            eventType = parser.next();
                            msgSetting.dnd = parser.getText();
                        } else if ("voicetips".equals(parser.getName())) {
                            eventType = parser.next();
                            msgSetting.voicetips = parser.getText();
                        } else if ("shaketips".equals(parser.getName())) {
                            eventType = parser.next();
                            msgSetting.shaketips = parser.getText();
                        }
                        break;
                    default:
                        break;
                }
                // Advances one event per iteration. End tags and any other event types fall to the
                // default branch and are passed over.
                eventType = parser.next();
            }
            // Reached only when parsing finishes without an exception. Any exception leaves the
            // result null, even if some fields were already set on the static object.
            orgResult = msgSetting;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgResult;
    }

    /**
     * Non-static inner class holding five search fields with plain accessors. Because it is an
     * inner class, each instance needs an enclosing ChatInterfaceManager instance.
     */
    private class SeachInfo {
        String name;
        String start;
        String limit;
        String username;
        String pwd;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getLimit() {
            return limit;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }
    }
}

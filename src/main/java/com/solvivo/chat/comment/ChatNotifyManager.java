/*
 * Turns incoming chat, group, notice and to-do messages into Android status-bar notifications.
 * getInstance stores the application context, the NotificationManager and two preference files in
 * static fields, and chatNotify depends on them. chatNotify drops a message when its house is
 * muted, when night quiet hours apply, or when its command is not in the accepted list. Otherwise
 * it picks a notification id per conversation, lets notice() apply the sound, vibrate and
 * screen-wake settings and read the notice and to-do switches, then builds the text and a
 * broadcast PendingIntent for the command and posts it. getAt searches the chat database for
 * @-mentions in group chats.
 */
package com.solvivo.chat.comment;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.com.pelveno.fang_com.utils.LogManagerControl;

import com.google.gson.Gson;
import com.solvivo.chat.comment.bean.SettingNotityBean;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ParsedURLInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no constructor of its own, so instances come from getInstance; most state is static and is
 * shared by every instance.
 */
public class ChatNotifyManager {
    /**
     * Created lazily by the first getInstance call and reused after that; chatNotify posts every
     * notification through it.
     */
    public static NotificationManager notifiManager = null;
    /**
     * sharedPreferences is the per-user mute file, which maps a houseid to "0" for muted;
     * sp_msg_settings holds the "isNightFree" quiet-hours switch. Both are reassigned on every
     * getInstance call.
     */
    private static SharedPreferences sharedPreferences, sp_msg_settings;
    private static Context mContext;
    /**
     * Action of every PendingIntent built here; the receiver tells the cases apart by the "flag"
     * extra ("message", "notification", "MattersTodoProcess" or "MattersTodoDetails").
     */
    private String broadcast = "com.solvivo.chat.comment.ChatBroadcast.NotificationVerify";
    /**
     * Maps a conversation's user_key to its notification id, so that later messages from the same
     * conversation replace its notification instead of stacking. Being static, it lasts as long as
     * the process.
     */
    private static HashMap<String, Integer> map = new HashMap<String, Integer>();
    /**
     * Id of the notification being built. It is static and rewritten at the start of each accepted
     * message, and it is also used as the PendingIntent request code.
     */
    private static int notifyId = 1;
    private boolean nightDND = true;
    /**
     * Overwritten by notice() from the settings bean on each accepted message; most command
     * branches below check it, so notice() has to run before them.
     */
    private boolean isNotifyOpen = true;
    private boolean isDaibanOpen = true;
    /**
     * Last id handed out. It starts at 1 and is incremented before use, so the first conversation
     * gets id 2, the next 3, and so on.
     */
    private static int notifyKey = notifyId;
    /**
     * Set from the mute preferences only when the message carries a houseid; a null value counts
     * as not muted.
     */
    private String houseState;

    /**
     * The context argument is not used; the application context from ChatInit is used instead.
     * Since the local variable starts out null, each call returns a new object, but every call
     * refreshes the shared static handles that chatNotify reads.
     */
    public static ChatNotifyManager getInstance(Context context) {
        mContext = ChatInit.getMyapp();
        ChatNotifyManager instance = null;
        if (null == instance) {
            instance = new ChatNotifyManager();
        }
        if (notifiManager == null) {
            notifiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The file name includes the current IM username, so each account has its own list of
        // muted houses; reopening it on each call follows account switches.
        sharedPreferences = mContext.getSharedPreferences(ChatInit.getImusername() + "_msgignore", Context.MODE_PRIVATE);
        sp_msg_settings = mContext.getSharedPreferences("notifySetting", Context.MODE_PRIVATE);
        return instance;
    }

    /**
     * Runs in this order: mute check, quiet-hours check, logged-in user check, command whitelist,
     * id assignment, notice() settings, per-command text, then notify. Each failed check leaves
     * the method without posting anything.
     */
    public void chatNotify(Chat chat) {
        UtilsLog.e("daiban", "收到待办");
        // 屏蔽某个房源推送
        if (!StringUtils.isNullOrEmpty(chat.houseid))
            houseState = sharedPreferences.getString(chat.houseid, "1");
        // A houseid stored with the value "0" mutes that house. The default "1", a missing houseid
        // and any other stored value all let the message through.
        if (StringUtils.isNullOrEmpty(houseState) || !"0".equals(houseState)) {
            // 晚间勿扰
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            // Only the hour of the current local time is read, formatted by the "HH" pattern as
            // 00–23 and parsed to an int.
            Date date = new Date(System.currentTimeMillis());
            int str_time = Integer.parseInt(sdf.format(date));
            UtilsLog.e("str_time", str_time + "isOK?");
            boolean isRightTime;
            // Quiet hours run from 22:00 to 07:59. For example, hour 23 gives 23 > 21 and hour 7
            // gives 7 < 8, so both are quiet; hour 21 is not.
            if (str_time > 21 || str_time < 8)
                isRightTime = true;
            else
                isRightTime = false;
            // Defaults to true, so quiet hours apply until the user switches "isNightFree" off.
            nightDND = sp_msg_settings.getBoolean("isNightFree", true);
            // A message is posted outside quiet hours, or at any hour when quiet hours are
            // switched off.
            if (!isRightTime || !nightDND) {
                // Requires a logged-in user with a non-empty username; otherwise nothing is
                // posted.
                if (ChatInit.getUserInfo() != null) {
                    if (!StringUtils.isNullOrEmpty(ChatInit.getUserInfo().username)) {
                        Notification notifiChat = null;

                        // Whitelist of commands that may produce a notification. Some listed
                        // commands, such as the *_ret replies and livechat, pass this check only
                        // to return silently in their own branch below. A command not listed here
                        // leaves notifiChat null, so the final notify is skipped.
                        if ("chat".equals(chat.command) || "img".equals(chat.command) || "location".equals(chat.command) || "video".equals(chat.command)
                                || "voice".equals(chat.command) || "group_chat".equals(chat.command) || "group_img".equals(chat.command) || "group_location".equals(chat.command)
                                || "group_voice".equals(chat.command) || "group_video".equals(chat.command) || "card".equals(chat.command) || "group_card".equals(chat.command)
                                || "file".equals(chat.command) || "group_file".equals(chat.command) || ("red_packets_cash".equals(chat.command) && "received".equals(chat.purpose))
                                || "house".equals(chat.command) || "group_house".equals(chat.command) || ("red_packets_cash".equals(chat.command) && "received".equals(chat.purpose))
                                || "house".equals(chat.command) || "group_house".equals(chat.command) || "batchInvite_ret".equals(chat.command) || "batchInviteCreate_ret".equals(chat.command)
                                || "kick_ret".equals(chat.command) || "exitgroup_ret".equals(chat.command) || "addbuddy_ret".equals(chat.command) || "modifygroup_ret".equals(chat.command)
                                || "setgrouppic_ret".equals(chat.command) || "deletegroup_ret".equals(chat.command) || "decoration_notice".equals(chat.command) || "group_chat".equals(chat.command)
                                || "notice".equals(chat.command) || "chat_recall_ret".equals(chat.command)
                                || "group_recall_ret".equals(chat.command) || "daibantixing".equals(chat.command)
                                || "invitegroup_ret".equals(chat.command) || "group_red_packets_cash".equals(chat.command)
                                || "group_batchchat".equals(chat.command) || "batchchat".equals(chat.command) || "red_packets_cash_ret".equals(chat.command) || "livechat".equals(chat.command)
                                || "group_red_packets_cash".equals(chat.command) || "group_red_packets_cash_ret".equals(chat.command)
                                || "setgrouplimit_ret".equals(chat.command)) {
                            // Example: the first message from user_key "a" gets id 2 and the first
                            // from "b" gets id 3; another message from "a" reuses id 2, so the
                            // system replaces the earlier notification for that conversation.
                            if (map.containsKey(chat.user_key)) {// 根据user_key对通知栏里的通知分类存储,使每个聊天消息都有各自的通知
                                notifyId = map.get(chat.user_key);
                            } else {
                                notifyKey++;
                                notifyId = notifyKey;  // 记录通知栏计数，通知编号递增
                                map.put(chat.user_key, notifyKey);
                            }
                            // The ticker text shown when the notification arrives is the agent
                            // name when there is one, and otherwise the "UserTitle" field of the
                            // JSON in msgContent.
                            if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                notifiChat = new Notification(R.drawable.solvivo_icon, chat.agentname, System.currentTimeMillis());
                            } else {
                                String usertitle = "";
                                try {
                                    // An empty msgContent or JSON that fails to parse leaves the
                                    // ticker empty instead of throwing.
                                    if (!TextUtils.isEmpty(chat.msgContent)) {
                                        JSONObject object = new JSONObject(chat.msgContent);
                                        usertitle = StringUtils.getJsonNodeString(object, "UserTitle");
                                    } else {
                                        usertitle = "";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    usertitle = "";
                                }
                                notifiChat = new Notification(R.drawable.solvivo_icon, usertitle, System.currentTimeMillis());
                            }
                            // notice() applies sound, vibration, auto-cancel and screen wake, and
                            // refreshes isNotifyOpen and isDaibanOpen. When the master switch is
                            // off, the method returns here and nothing is posted.
                            if (!notice(notifiChat)) {
                                return;
                            }
                            // The "message" flag tells the receiver to open the chat; the whole
                            // Chat goes along as an extra.
                            Intent openintent = new Intent(broadcast);
                            openintent.putExtra("message", chat);
                            openintent.putExtra("flag", "message");
                            // Using notifyId as the request code gives each conversation its own
                            // PendingIntent. FLAG_UPDATE_CURRENT puts the newest chat's extras
                            // into an existing one.
                            PendingIntent chatPending = PendingIntent.
                                    getBroadcast(mContext, notifyId, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
                            if ("group_chat".equals(chat.command) && isNotifyOpen) {
                                // Mentions are checked across the conversation's stored messages,
                                // not only the current one, and when found the "[有人@我]" prefix is
                                // added. The sender label prefers the group nickname, then the
                                // agent name, then the form field.
                                if (getAt(chat)) { // @ 人
                                    if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台", "[有人@我]" + chat.groupnickname + ":" + chat.message, chatPending);
                                    } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台", "[有人@我]" + chat.agentname + ":" + chat.message, chatPending);
                                    } else {
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台", "[有人@我]" + chat.form + ":" + chat.message, chatPending);
                                    }
                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    // When the message is only a URL and msgContent carries link
                                    // details, the parsed title is shown; this block repeats in
                                    // the fallback branch below.
                                    if (Tools.isOnlyUrl(chat.message) && !StringUtils.isNullOrEmpty(chat.msgContent)) {
                                        ParsedURLInfo parsedURLInfo = null;
                                        try {
                                            parsedURLInfo = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
                                        } catch (Exception e) {
                                            parsedURLInfo = new ParsedURLInfo();
                                            parsedURLInfo.title = chat.message;
                                        }
                                        String noticeMessage = null;
                                        // The title is shown with the "【链接】" prefix only when it
                                        // is non-empty and differs from the raw URL; otherwise the
                                        // URL itself is shown.
                                        if (!StringUtils.isNullOrEmpty(parsedURLInfo.title) && !parsedURLInfo.title.equals(chat.message)) {
                                            noticeMessage = "【链接】" + parsedURLInfo.title;
                                        } else {
                                            noticeMessage = chat.message;
                                        }
                                        if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                            notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                    chat.groupnickname + ":" + noticeMessage, chatPending);
                                        } else {
                                            notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                    chat.agentname + ":" + noticeMessage, chatPending);
                                        }
                                    } else {
                                        if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                            notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                    chat.groupnickname + ":" + chat.message, chatPending);
                                        } else {
                                            notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                    chat.agentname + ":" + chat.message, chatPending);
                                        }
                                    }
                                } else {
                                    // With no agent name, the form field labels the sender, and
                                    // the same link-title handling applies.
                                    if (Tools.isOnlyUrl(chat.message) && !StringUtils.isNullOrEmpty(chat.msgContent)) {
                                        ParsedURLInfo parsedURLInfo = null;
                                        try {
                                            parsedURLInfo = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
                                        } catch (Exception e) {
                                            parsedURLInfo = new ParsedURLInfo();
                                            parsedURLInfo.title = chat.message;
                                        }
                                        String noticeMessage = null;
                                        if (!StringUtils.isNullOrEmpty(parsedURLInfo.title) && !parsedURLInfo.title.equals(chat.message)) {
                                            noticeMessage = "【链接】" + parsedURLInfo.title;
                                        } else {
                                            noticeMessage = chat.message;
                                        }
                                        // Shows the form field as sender, with the link title in
                                        // place of the URL.
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                chat.form + ":" + noticeMessage, chatPending);
                                    } else {
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                chat.form + ":" + chat.message, chatPending);
                                    }
                                }
                            } else if ("group_img".equals(chat.command) && isNotifyOpen) {
                                // Group media messages use a fixed phrase after the sender label,
                                // and the label falls back from group nickname to agent name to
                                // form. The video, voice and chat-record branches below follow the
                                // same pattern.
                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.groupnickname + "发来一张图片", chatPending);
                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来一张图片", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来一张图片", chatPending);
                                }
                            } else if ("group_location".equals(chat.command) && isNotifyOpen) {
                                // Both branches show housetitle with a location tag, so the agent
                                // name does not change the text.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.housetitle + ": [位置]", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.housetitle + ": [位置]", chatPending);
                                }
                            } else if ("group_voice".equals(chat.command) && isNotifyOpen) {
                                // Group voice: same sender fallback as the image case.
                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.groupnickname + "发来一段语音", chatPending);
                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来一段语音", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来一段语音", chatPending);
                                }
                            } else if ("group_video".equals(chat.command) && isNotifyOpen) {
                                // Group video: same sender fallback.
                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.groupnickname + "发来一条视频", chatPending);
                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来一条视频", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来一条视频", chatPending);
                                }
                            } else if ("group_card".equals(chat.command) && isNotifyOpen) {
                                // Group card: the text uses housetitle in either branch.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.housetitle + " : [名片]", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.housetitle + " : [名片]", chatPending);
                                }
                            } else if ("group_file".equals(chat.command) && isNotifyOpen) {
                                // Group file: the text uses housetitle in either branch.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.housetitle + " : [文档]", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.housetitle + " : [文档]", chatPending);
                                }
                            } else if ("group_batchchat".equals(chat.command) && isNotifyOpen) {
                                // Group chat-record bundle: same sender fallback.
                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.groupnickname + "发来了一条聊天记录", chatPending);
                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来了一条聊天记录", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来了一条聊天记录", chatPending);
                                }
                            } else if ("img".equals(chat.command) && isNotifyOpen) {
                                // One-to-one messages from here on label the sender with the agent
                                // name, or with the form field when there is none.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来一张图片", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来一张图片", chatPending);
                                }
                            } else if ("location".equals(chat.command) && isNotifyOpen) {
                                // Location share, one-to-one.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "分享了一个位置信息", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "分享了一个位置信息", chatPending);
                                }
                            } else if ("batchchat".equals(chat.command) && isNotifyOpen) {
                                // Chat-record bundle, one-to-one.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来了一条聊天记录", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来了一条聊天记录", chatPending);
                                }
                            } else if ("video".equals(chat.command) && isNotifyOpen) {
                                // Video, one-to-one.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来一条视频", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来一条视频", chatPending);
                                }
                            } else if ("voice".equals(chat.command) && isNotifyOpen) {
                                // Voice, one-to-one.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来一段语音", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来一段语音", chatPending);
                                }
                            } else if ("livechat".equals(chat.command) && isNotifyOpen) {
                                // Returns without posting. notice() has already run, so its
                                // settings, including any screen wake, have already taken effect.
                                return;
                            } else if ("file".equals(chat.command) && isNotifyOpen) {
                                // File, one-to-one.
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来文档", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来文档", chatPending);
                                }
                            } else if ("card".equals(chat.command) && isNotifyOpen) {
                                // The card's display name is the part of the message before the
                                // first ";"; for example, "A;B" shows "A".
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "给你发送了" +
                                            chat.message.split(";")[0] + "的名片", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "给你发送了" +
                                            chat.message.split(";")[0] + "的名片", chatPending);
                                }
                            } else if (("batchInvite_ret".equals(chat.command)) || ("batchInviteCreate_ret".equals(chat.command)) || ("kick_ret".equals(chat.command))
                                    || ("exitgroup_ret").equals(chat.command) || ("addbuddy_ret").equals(chat.command) || ("deletegroup_ret").equals(chat.command)
                                    || ("modifygroup_ret").equals(chat.command) || ("setgrouppic_ret".equals(chat.command)) || ("invitegroup_ret").equals(chat.command)
                                    || ("batchkick_ret").equals(chat.command) || "setgrouplimit_ret".equals(chat.command)) {
                                // Group and buddy management replies are accepted by the whitelist
                                // but never posted. This branch does not depend on isNotifyOpen.
                                return;
                            } else if ("decoration_notice".equals(chat.command) && String.valueOf(ChatDbManager.NotifyTypeEnum.zxb_secretary).equals(chat.purpose) && isNotifyOpen) {
                                // The purpose is compared with the enum constant's name through
                                // String.valueOf. System messages and work alerts differ only in
                                // title.
                                notifiChat.setLatestEventInfo(mContext, "示例oa工作台--系统消息", " " + chat.message, chatPending);
                            } else if ("decoration_notice".equals(chat.command) && String.valueOf(ChatDbManager.NotifyTypeEnum.zxb_workAlert).equals(chat.purpose) && isNotifyOpen) {
                                // Work-alert variant of decoration_notice.
                                notifiChat.setLatestEventInfo(mContext, "示例oa工作台--提醒", " " + chat.message, chatPending);
                            } else if ("notice".equals(chat.command) && (String.valueOf(ChatDbManager.NotifyTypeEnum.tongzhi).equals(chat.purpose) || "voice_tongzhi".equals(chat.purpose) ||
                                    "url_tongzhi".equals(chat.purpose) || "liuchengcuiban".equals(chat.purpose) || "gongzi".equals(chat.purpose) || "gongzicuiban".equals(chat.purpose)) && isNotifyOpen) {
                                // Notices use their own intent with flag "notification" and the
                                // user_key. Its action and request code match chatPending, so this
                                // is the same PendingIntent, and FLAG_UPDATE_CURRENT swaps its
                                // extras for these.
                                Intent openintent1 = new Intent(broadcast);
                                openintent1.putExtra("message", chat);
                                openintent1.putExtra("userkey", chat.user_key);
                                openintent1.putExtra("flag", "notification");
                                PendingIntent chatPending1 = PendingIntent.getBroadcast(mContext, notifyId, openintent1, PendingIntent.FLAG_UPDATE_CURRENT);
                                // Reads "UserTitle" from the msgContent JSON the same way the
                                // ticker does, falling back to empty on any failure.
                                String usertitle = "";
                                try {
                                    if (!TextUtils.isEmpty(chat.msgContent)) {
                                        JSONObject object = new JSONObject(chat.msgContent);
                                        usertitle = StringUtils.getJsonNodeString(object, "UserTitle");
                                    } else {
                                        usertitle = "";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    usertitle = "";
                                }
                                // Joins the user title and housetitle when both exist, otherwise
                                // uses whichever exists, otherwise a generic notice text. For
                                // example, "U" with "Tchaosong" gives "U T".
                                String noticeMessag = "";
                                if (!TextUtils.isEmpty(usertitle) && !TextUtils.isEmpty(chat.housetitle)) {
                                    // The "chaosong" marker is removed from housetitle. This
                                    // changes the Chat object itself, not only the text shown.
                                    if (chat.housetitle.contains("chaosong")) {
                                        chat.housetitle = chat.housetitle.replace("chaosong", "");
                                    }
                                    noticeMessag = usertitle + " " + chat.housetitle;
                                } else if (TextUtils.isEmpty(usertitle) && !TextUtils.isEmpty(chat.housetitle)) {
                                    if (chat.housetitle.contains("chaosong")) {
                                        chat.housetitle = chat.housetitle.replace("chaosong", "");
                                    }
                                    noticeMessag = " " + chat.housetitle;
                                } else if (!TextUtils.isEmpty(usertitle) && TextUtils.isEmpty(chat.housetitle)) {
                                    noticeMessag = " " + usertitle;
                                } else {
                                    noticeMessag = " " + "你收到一条通知";
                                }
                                // Uses chatPending1, so a tap reaches the receiver with the
                                // "notification" flag.
                                notifiChat.setLatestEventInfo(mContext, "示例oa工作台--通知", noticeMessag, chatPending1);
                            } else if ("daibantixing".equals(chat.command) && "tixing".equals(chat.purpose)) {
                                // To-do reminders need purpose "tixing", the to-do switch on and
                                // typeid "1". They do not depend on isNotifyOpen; a to-do that
                                // fails these checks returns without posting.
                                if (isDaibanOpen && "1".equals(chat.typeid)) {
                                    Intent openintent1 = new Intent(broadcast);
                                    openintent1.putExtra("message", chat);
                                    openintent1.putExtra("userkey", chat.user_key);
                                    // projinfo must be a decimal integer, or Integer.parseInt
                                    // throws out of chatNotify. For example, "2" selects
                                    // MattersTodoProcess, while "1" or "0" selects
                                    // MattersTodoDetails.
                                    if (Integer.parseInt(chat.projinfo) > 1) {
                                        openintent1.putExtra("flag", "MattersTodoProcess");
                                    } else {
                                        openintent1.putExtra("flag", "MattersTodoDetails");
                                    }
                                    LogManagerControl.ShowLog("tscc", "intent=" + openintent1.toString(), "i");

                                    // Shares the request code and action with chatPending, so this
                                    // rewrites the same PendingIntent's extras with the to-do
                                    // flag.
                                    PendingIntent chatPending1 = PendingIntent.getBroadcast(mContext, notifyId, openintent1, PendingIntent.FLAG_UPDATE_CURRENT);
                                    // An empty message body is replaced with a generic to-do text.
                                    String noticeMessag = chat.message;
                                    if (TextUtils.isEmpty(noticeMessag)) {
                                        noticeMessag = " " + "你收到一条待办";
                                    }
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台--待办", noticeMessag, chatPending1);
                                } else {
                                    return;
                                }
                            } else if ("red_packets_cash".equals(chat.command) && isNotifyOpen) {
                                // Only red packets with purpose "received" are announced; the
                                // whitelist admits the rest of this command too.
                                if (!"received".equals(chat.purpose)) {
                                    return;
                                }
                                if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + "发来一个红包", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + "发来一个红包", chatPending);
                                }
                            } else if (("red_packets_cash_ret".equals(chat.command) || "group_red_packets_cash_ret".equals(chat.command)) && isNotifyOpen) {
                                // Red-packet receipts are accepted but never posted.
                                return;
                            } else if ("group_red_packets_cash".equals(chat.command) && isNotifyOpen) {
                                // A group red packet sent by the current user does not notify that
                                // user.
                                if (ChatInit.getImusername().equals(chat.form)) {
                                    return;
                                }
                                // Shows housetitle with a red-packet tag, or the tag alone when
                                // there is no housetitle.
                                if (!StringUtils.isNullOrEmpty(chat.housetitle)) {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.housetitle + " [红包]", chatPending);
                                } else {
                                    notifiChat.setLatestEventInfo(mContext, "示例oa工作台", "[红包]", chatPending);
                                }
                            } else {
                                // Plain chats, houses and other purposes land here. So does every
                                // command whose branch above required isNotifyOpen, when it is
                                // false, which makes this return the point where they are
                                // suppressed.
                                if (!isNotifyOpen) {
                                    return;
                                }
                                // Same sender fallback and link-title handling as the group_chat
                                // case, without the mention check.
                                if (!StringUtils.isNullOrEmpty(chat.groupnickname)) {
                                    if (Tools.isOnlyUrl(chat.message) && !StringUtils.isNullOrEmpty(chat.msgContent)) {
                                        ParsedURLInfo parsedURLInfo = null;
                                        try {
                                            parsedURLInfo = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
                                        } catch (Exception e) {
                                            parsedURLInfo = new ParsedURLInfo();
                                            parsedURLInfo.title = chat.message;
                                        }
                                        String noticeMessage = null;
                                        // Prefixes the link title only when it adds something
                                        // beyond the raw URL.
                                        if (!StringUtils.isNullOrEmpty(parsedURLInfo.title) && !parsedURLInfo.title.equals(chat.message)) {
                                            noticeMessage = "【链接】" + parsedURLInfo.title;
                                        } else {
                                            noticeMessage = chat.message;
                                        }
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                chat.groupnickname + ":" + noticeMessage, chatPending);
                                    } else {
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.groupnickname + ":" + chat.message, chatPending);
                                    }
                                } else if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                                    if (Tools.isOnlyUrl(chat.message) && !StringUtils.isNullOrEmpty(chat.msgContent)) {
                                        ParsedURLInfo parsedURLInfo = null;
                                        try {
                                            parsedURLInfo = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
                                        } catch (Exception e) {
                                            parsedURLInfo = new ParsedURLInfo();
                                            parsedURLInfo.title = chat.message;
                                        }
                                        String noticeMessage = null;
                                        if (!StringUtils.isNullOrEmpty(parsedURLInfo.title) && !parsedURLInfo.title.equals(chat.message)) {
                                            noticeMessage = "【链接】" + parsedURLInfo.title;
                                        } else {
                                            noticeMessage = chat.message;
                                        }
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                chat.agentname + ":" + noticeMessage, chatPending);
                                    } else {
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.agentname + ":" + chat.message, chatPending);
                                    }
                                } else {
                                    if (Tools.isOnlyUrl(chat.message) && !StringUtils.isNullOrEmpty(chat.msgContent)) {
                                        ParsedURLInfo parsedURLInfo = null;
                                        try {
                                            parsedURLInfo = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
                                        } catch (Exception e) {
                                            parsedURLInfo = new ParsedURLInfo();
                                            parsedURLInfo.title = chat.message;
                                        }
                                        String noticeMessage = null;
                                        if (!StringUtils.isNullOrEmpty(parsedURLInfo.title) && !parsedURLInfo.title.equals(chat.message)) {
                                            noticeMessage = "【链接】" + parsedURLInfo.title;
                                        } else {
                                            noticeMessage = chat.message;
                                        }
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台",
                                                chat.form + ":" + noticeMessage, chatPending);
                                    } else {
                                        notifiChat.setLatestEventInfo(mContext, "示例oa工作台", chat.form + ":" + chat.message, chatPending);
                                    }
                                }
                            }
                        }
                        // notifiChat stays null only for commands outside the whitelist.
                        if (notifiChat != null) {
                            // Posting with an id that is already shown replaces that notification,
                            // which keeps one entry per conversation.
                            notifiManager.notify(notifyId, notifiChat);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the "isRemind" switch, which defaults to true, from the "sp_chat_notify_set"
     * preferences.
     */
    private boolean allnotice() {
        SharedPreferences p = ChatInit.getMyapp().getSharedPreferences("sp_chat_notify_set", Context.MODE_PRIVATE);
        return p.getBoolean("isRemind", true);
    }

    @SuppressWarnings("deprecation")
    private boolean notice(Notification notification) {
        // The settings bean comes from SettingNotityManager; its isOpen field is the master switch
        // that chatNotify obeys through the return value.
        SettingNotityBean settingBean = SettingNotityManager.getInstance().getSettingNotityManager();
        // While the master switch is on, sound and vibration are mapped to the notification
        // defaults. When both are off, defaults is left unchanged, so the notification arrives
        // silent.
        if (settingBean.isOpen) {
            // Both sound and vibration on selects DEFAULT_ALL, which also includes the default
            // lights.
            if (settingBean.isSoundOn
                    && settingBean.isVibrateOn) {
                notification.defaults = Notification.DEFAULT_ALL;
            }
            // 声音
            else if (settingBean.isSoundOn
                    && !settingBean.isVibrateOn) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            // 震动
            else if (!settingBean.isSoundOn
                    && settingBean.isVibrateOn) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            // 自动取消
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // 唤醒屏幕
            if (settingBean.isWakeLockOn) {
                // Starts a background thread and does not wait for it to finish.
                wakeLock();
            }
        }
        // These two switches are copied even when the master switch is off, and chatNotify's
        // branches read them afterwards.
        isNotifyOpen = settingBean.isNoticeOpen;
        isDaibanOpen = settingBean.isDaibanOpen; // 待办
        // A false result makes chatNotify return before any text is set.
        return settingBean.isOpen;
    }

    // 唤醒屏幕
    private void wakeLock() {
        // Runs on its own thread because it sleeps for two seconds. Any exception is swallowed, so
        // a missing permission or service never reaches chatNotify.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyguardManager km = (KeyguardManager) ChatNotifyManager.mContext
                            .getSystemService(Context.KEYGUARD_SERVICE);
                    PowerManager pm = (PowerManager) ChatNotifyManager.mContext
                            .getSystemService(Context.POWER_SERVICE);
                    // Bright-screen lock with ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the
                    // screen on.
                    PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                            PowerManager.ACQUIRE_CAUSES_WAKEUP
                                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                            "agent");
                    // The lock is acquired only when the keyguard is showing; on an unlocked
                    // device nothing is held.
                    boolean isLocked = km.inKeyguardRestrictedInputMode();
                    if (isLocked) {
                        // With reference counting off, one release frees the lock no matter how
                        // many acquires came before.
                        mWakeLock.setReferenceCounted(false);
                        mWakeLock.acquire();
                    }
                    // The screen stays lit for about 2000 ms before the lock is released.
                    long time = 2000;
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                    }
                    // isHeld is false when the lock was never acquired, so the release runs only
                    // after an actual acquire.
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private boolean getAt(Chat chat) {
        // 查找该会话中 msgContent 含@自己或@all 且 state 为 1 的消息
        ChatDbManager chatManager = new ChatDbManager(mContext);
        // Returns true as soon as one stored message of the conversation qualifies, and false when
        // the list is empty or none qualifies.
        boolean flag = false;
        List<Chat> chats = new ArrayList<>();
        // Loads the stored messages of the conversation with this user_key from the chat database.
        chats = chatManager.getChatsList(chat.user_key);
        for (Chat chats1 : chats) {
            // Since && binds tighter than ||, this reads as two alternatives. A message qualifies
            // when its msgContent contains the own IM username followed by ",", or contains
            // "@all", and in either case also contains "}" and has state "1".
            if ((chats1.msgContent != null && chats1.msgContent.contains(ChatInit.getImusername() + ","))
                    && chats1.msgContent.contains("}") && "1".equals(chats1.state) ||
                    (chats1.msgContent != null && chats1.msgContent.contains("@all"))
                            && chats1.msgContent.contains("}") && "1".equals(chats1.state)) {
                // Stops the scan at the first match.
                flag = true;
                return flag;
            }
        }
        return flag;
    }

}

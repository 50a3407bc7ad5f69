/*
 * Appends JSON records of chat traffic and plain text lines to dated files in an imlog folder on
 * external storage. It also packs those logs, the chat database or a preferences file into
 * password-protected zip archives, uploads them and reports the result to the chat server. Sent
 * and received records are built up over several calls in two shared strings. writeJsonLog appends
 * a record and then empties whichever of those strings equals the content it wrote, so the next
 * call starts a fresh record. Each upload's callback feeds sendLogFIleToIm, which submits the
 * result on a background MyAsynckTask and shows a toast.
 */
package com.solvivo.zxchat.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.fileoption.FilePostUpload;
import com.solvivo.zxchat.service.ZXChat_ChatService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;

import nochump.util.extend.ZipFileWithPassword;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * imlog日志记录工具
 */

public class JsonLogUtils {

    /**
     * Pending outgoing record as JSON text; when null or empty, the next writeSendJson call starts
     * a new record holding sendtime and username.
     */
    private static String sendConString;
    /**
     * Pending incoming record with the same lifecycle as sendConString; it is reset only when
     * writeJsonLog writes exactly this text.
     */
    private static String receiveConString;
    /**
     * Storage root ending in a slash; every path below is built by appending a relative path to
     * it.
     */
    private static final String sdpath = Environment.getExternalStorageDirectory() + "/";

    /**
     * Merges one key/value into the pending send record and writes it to the daily log once it can
     * be flushed. Calls whose what starts with "get" are ignored, and a null what is recorded.
     */
    public static synchronized void writeSendJson(String key, String mContent, String what) {
        try {
            if (what == null || !what.startsWith("get")) {
                if (TextUtils.isEmpty(sendConString)) {
                    JSONObject jsonObj = new JSONObject();
                    long time = System.currentTimeMillis();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String date = simpleDateFormat.format(time);
                    jsonObj.put("sendtime", date);
                    jsonObj.put("username", ChatInit.getImusername());
                    sendConString = jsonObj.toString();

                }
                JSONObject jsonObj = new JSONObject(sendConString);
                jsonObj.put(key, mContent);
                sendConString = jsonObj.toString();
                // The test is a substring match on the serialized record, so the sendcontent key,
                // or any value containing that text, triggers the write.
                if (sendConString.contains("sendcontent")) {
                    writeJsonLog(sendConString, true);
                } else {
                    // mContent is stored as a string, and getBoolean accepts "true" or "false":
                    // key connectstatus with value "false" writes the record at once, while "true"
                    // keeps it pending. If the record has no connectstatus key, getBoolean throws,
                    // the catch only prints it, and the record stays pending.
                    if (!jsonObj.getBoolean("connectstatus")) {
                        writeJsonLog(sendConString, true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a one-off record holding a minute-precision time and the given key, without touching
     * the pending buffers.
     */
    public static void writeMessageReceiptJson(String key, String messageId) {
        try {
            JSONObject jsonObj = new JSONObject();
            long time = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = simpleDateFormat.format(time);
            jsonObj.put("time", date);
            jsonObj.put(key, messageId);
            writeJsonLog(jsonObj.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 要记录的内容
     *
     * @param content
     * @param isLogOrDb true 是log ，false 是db,
     */
    public static synchronized void writeJsonLog(String content, boolean isLogOrDb) {
        // Each call opens, appends and closes the file. When isLogOrDb is true, the target is
        // messagelog/yyyyMMdd_log.txt, so the log rolls over daily; otherwise it is db/db.txt.
        BufferedWriter writer = null;
        try {
            /* 构建FileWriter对象 */
            long time = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String date = simpleDateFormat.format(time);
            String mSavePath;
            File file;

            if (isLogOrDb) {
                mSavePath = sdpath + "Solvivo_home/imlog/messagelog";
                file = new File(mSavePath, date + "_log.txt");
            } else {
                mSavePath = sdpath + "Solvivo_home/imlog/db";
                file = new File(mSavePath, "db.txt");
            }

            // Creates the folder first, because FileWriter cannot create missing parent
            // directories.
            File filepath = new File(mSavePath);
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
            // Opens in append mode, so earlier records are kept. The line break is written before
            // the content, so each file begins with an empty line.
            writer = new BufferedWriter(new FileWriter(file, true));
            // 换行
            writer.newLine();
            writer.write(content);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so a buffer is cleared even if the write failed, and a record that
            // hit an IOException is dropped rather than kept for the next call.
            if (TextUtils.equals(content, sendConString)) {
                sendConString = "";
            }
            if (TextUtils.equals(content, receiveConString)) {
                receiveConString = "";
            }

        }
    }


    /**
     * 要记录的内容
     */
    public static void writeStringLog(String content) {
        // Appends a "yyyy-MM-dd HH:mm:ss|content" line to avsdk_yyyyMMdd_log.txt in messagelog.
        // The method is not synchronized and never touches the pending buffers.
        BufferedWriter writer = null;
        try {
            /* 构建FileWriter对象 */
            long time = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String date = simpleDateFormat.format(time);
            String mSavePath = sdpath + "Solvivo_home/imlog/messagelog";
            File file = new File(mSavePath, "avsdk_" + date + "_log.txt");
            File filepath = new File(mSavePath);
            if (!filepath.exists()) {
                filepath.mkdirs();
            }

            writer = new BufferedWriter(new FileWriter(file, true));
            // 换行
            writer.newLine();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowTime = formatter.format(time);
            writer.write(nowTime+"|" + content);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * mContent must be non-null. Only text containing command is parsed, and records whose command
     * value begins with "get" are skipped. Text that contains command but is not a JSON object
     * with that key throws a JSONException, which is printed, and nothing is recorded.
     */
    public static synchronized void writeReceiveJson(String key, String mContent) {

        try {
            if (mContent.contains("command")) {
                JSONObject object = new JSONObject(mContent);
                String mCommand = object.getString("command");
                if (mCommand.startsWith("get")) {
                    return;
                }
            } else {
                return;
            }

            if (TextUtils.isEmpty(receiveConString)) {
                JSONObject jsonObj = new JSONObject();
                long time = System.currentTimeMillis();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String date = simpleDateFormat.format(time);
                jsonObj.put("receivetime", date);
                jsonObj.put("username", ChatInit.getImusername());
                // Stores the connection flag as the string "true" or "false", taken when the
                // record is started rather than when it is written.
                jsonObj.put("connectstatus", ZXChat_ChatService.isConnect + "");
                receiveConString = jsonObj.toString();
            }
            JSONObject jsonObj = new JSONObject(receiveConString);
            jsonObj.put(key, mContent);
            receiveConString = jsonObj.toString();
            // The record stays pending, gathering keys from later calls, until the serialized text
            // contains receivecontent.
            if (receiveConString.contains("receivecontent")) {
                writeJsonLog(receiveConString, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Produces the same one-off record as writeMessageReceiptJson, with time and key.
     */
    public static void writeMessageReceiptJsonForService(String key, String messageId) {
        try {
            JSONObject jsonObj = new JSONObject();
            long time = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = simpleDateFormat.format(time);
            jsonObj.put("time", date);
            jsonObj.put(key, messageId);
            writeJsonLog(jsonObj.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密并上传日志
     *
     * @param context
     */
    public static void encryptLogUpload(final Context context) {


        // Deletes zip files lying directly in imlog from earlier runs; subfolders and their files
        // are left alone.
        File oldDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_home/imlog");
        File[] oldFiles = oldDir.listFiles();
        if (oldFiles != null) {
            for (File f : oldFiles) {
                if (f.isFile() && f.getName().endsWith(".zip")) {
                    f.delete();
                }
            }
        }

        long time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = simpleDateFormat.format(time);
        String mSavePath = sdpath + "Solvivo_home/imlog/messagelog";
        // Names the archive yyyyMMddHHmmss_log.zip and places it in imlog, outside the messagelog
        // folder it packs.
        String mSaveZipPath = sdpath + "Solvivo_home/imlog/" + date + "_log.zip";

        File file = new File(mSavePath);
        // Makes sure the source folder exists even if nothing has been logged yet.
        if (!file.exists()) {
            file.mkdirs();
        }
        ZipFileWithPassword.EncryptZipFile(file.getAbsolutePath(), mSaveZipPath, "123965");

        // The upload callback passes the server result and the success flag on to sendLogFIleToIm.
        // ChatInit.getUserInfo() must not be null here.
        FilePostUpload filePostUpload = new FilePostUpload(new FileBackDataI() {

            @Override
            public void onPostBack(String result, boolean isSucc, Object obj) {
                // 发送给im
                sendLogFIleToIm(context, result, isSucc);
            }
        }, ChatInit.getHttpHeaders(), ChatInit.getUserInfo().cityname);

        filePostUpload.execute("https://chat-upload.example/http/ChatPhoto", mSaveZipPath);
    }

    /**
     * 发送到im
     *
     * @param context
     * @param result
     * @param isSucc
     */
    public static void sendLogFIleToIm(final Context context, final String result, boolean isSucc) {
        // Only a successful upload's result is submitted to the chat server; a failure shows the
        // failure toast at once.
        if (isSucc) {
            MyAsynckTask myAsynckTask = new MyAsynckTask() {

                // Set in doInBack on the background thread and read in postTask after the handler
                // message. A null value shows the failure toast, 0 or 1 shows the success toast,
                // and any other value shows nothing.
                Integer logCode;

                @Override
                public void preTask() {

                }

                @Override
                public void postTask() {
                    if (logCode == null) {
                        Utils.showToast(context, "上传日志文件失败");
                    } else if (logCode == 1) {
                        Utils.showToast(context, "上传日志文件到im成功");
                    } else if (logCode == 0) {
                        Utils.showToast(context, "上传日志文件到im成功");
                    }
                }

                @Override
                public void doInBack() {
                    logCode = ChatInterfaceManager.subMitLogOrDb(result);
                    UtilsLog.e("logCode", logCode + "");
                }
            };

            myAsynckTask.execute();
        } else {
            Utils.showToast(context, "上传日志文件失败");
        }
    }


    /**
     * 加密并上传db
     *
     * @param context
     */
    public static void encryptDbUpload(final Context context) {
        // Follows the same steps as encryptLogUpload, but the archive and the old-zip cleanup both
        // live in the db folder; db.txt there is kept.
        String mSavePath = sdpath + "Solvivo_home/imlog/db";
        File file;
        file = new File(mSavePath);

        if (!file.exists()) {
            file.mkdirs();
        }

        File oldDir = new File(mSavePath);
        File[] oldFiles = oldDir.listFiles();
        if (oldFiles != null) {
            for (File f : oldFiles) {
                if (f.isFile() && f.getName().endsWith(".zip")) {
                    f.delete();
                }
            }
        }


        // The source is a single database file in the app's private data directory, not a folder.
        String DATABASES_DIR = "/data/data/cn.com.pelveno.fang_com/databases/solvivo_chat.db";

        long time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = simpleDateFormat.format(time);
        // The archive is written inside the db folder as yyyyMMddHHmmss_db.zip.
        String mSaveZipPath = mSavePath + "/" + date + "_db.zip";

        ZipFileWithPassword.EncryptZipFile(DATABASES_DIR, mSaveZipPath, "123965");

        FilePostUpload filePostUpload = new FilePostUpload(new FileBackDataI() {

            @Override
            public void onPostBack(String result, boolean isSucc, Object obj) {
                // 发送给im
                sendLogFIleToIm(context, result, isSucc);
            }
        }, ChatInit.getHttpHeaders(), ChatInit.getUserInfo().cityname);

        filePostUpload.execute("https://chat-upload.example/http/ChatPhoto", mSaveZipPath);

    }

    /**
     * 加密并上传配置文件
     *
     * @param context
     */
    public static void encryptConfigDataUpload(final Context context) {
        // Follows the same steps as encryptDbUpload, but with a config folder and a
        // shared-preferences XML file as the source.
        String mSavePath = sdpath + "Solvivo_home/imlog/config";
        File file;
        file = new File(mSavePath);

        if (!file.exists()) {
            file.mkdirs();
        }

        File oldDir = new File(mSavePath);
        File[] oldFiles = oldDir.listFiles();
        if (oldFiles != null) {
            for (File f : oldFiles) {
                if (f.isFile() && f.getName().endsWith(".zip")) {
                    f.delete();
                }
            }
        }


        String CONFIG_DIR = "/data/data/cn.com.pelveno.fang_com/shared_prefs/user_data.xml";

        long time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = simpleDateFormat.format(time);
        // Like the db archive, it is named yyyyMMddHHmmss_config.zip and kept in its own folder,
        // where the next upload deletes it.
        String mSaveZipPath = mSavePath + "/" + date + "_config.zip";

        ZipFileWithPassword.EncryptZipFile(CONFIG_DIR, mSaveZipPath, "123965");

        FilePostUpload filePostUpload = new FilePostUpload(new FileBackDataI() {

            @Override
            public void onPostBack(String result, boolean isSucc, Object obj) {
                // 发送给im
                sendLogFIleToIm(context, result, isSucc);
            }
        }, ChatInit.getHttpHeaders(), ChatInit.getUserInfo().cityname);

        filePostUpload.execute("https://chat-upload.example/http/ChatPhoto", mSaveZipPath);

    }

    /**
     * Deletes files on a new thread so the caller does not block. In each direct subfolder of
     * imlog it removes .txt and .zip files, and at the top level only .zip files; deeper folders
     * are untouched.
     */
    public static void clearLocaLogAndDbFile(final Context context) {
        new Thread() {
            @Override
            public void run() {
                File oldDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_home/imlog");
                File[] oldFiles = oldDir.listFiles();
                if (oldFiles != null) {
                    for (File f : oldFiles) {
                        if (f.isDirectory()) {
                            File[] oldFiles2 = f.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    File f = new File(dir, name);
                                    return f.isFile() && (name.endsWith(".txt") || name.endsWith(".zip"));
                                }
                            });
                            for (File temp : oldFiles2) {
                                temp.delete();
                            }
                        } else {
                            if (f.isFile() && f.getName().endsWith(".zip")) {
                                f.delete();
                            }
                        }
                    }
                }
                // Toasts must be shown on the main thread, so the success message is posted to the
                // main looper. It is shown whatever each delete returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(context, "清除缓存成功");
                    }
                });
            }
        }.start();

    }
}

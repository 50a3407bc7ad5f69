/*
 * Lets the user pick up to six previously sent documents (Word, Excel, PowerPoint, text, PDF) and
 * return them to the calling screen. onCreate shows a progress dialog and starts FileAsyncTask,
 * which reads sent-file chat records from ChatDbManager in the background and sorts them by
 * extension into five per-type lists. Its completion step binds the Word list to FileAdapter and
 * posts a message to the main-thread handler to dismiss the dialog. Tab clicks copy one type's
 * list into currentList and post a message that points the adapter at that list. Row taps toggle
 * entries in the shared al_check selection, which the confirm button returns as the "list" extra.
 */
package com.solvivo.zxchat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ChatFile;
import com.solvivo.zxchat.entity.PhoneFileInfo;
import com.solvivo.zxchat.manager.ChatDbManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChatFileUploadActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Dialog message codes share the handler switch with the GET_* tab codes (1 to 5), so every
     * code must stay distinct.
     */
    private static final int FINISH_DIALOG_MSG = 6;
    private static final int SHOW_DIALOG_MSG = 7;
    /**
     * Type keys stored in FileAdapter.fileType; getView compares against them to pick the row
     * icon.
     */
    private static final String FILE_WORD = "word";
    private static final String FILE_EXCEL = "excel";
    private static final String FILE_PPT = "ppt";
    private static final String FILE_TXT = "txt";
    private static final String FILE_PDF = "pdf";

    /**
     * Handler message codes, one per tab; each case swaps the adapter onto the matching list.
     */
    private static final int GET_WORD = 1;
    private static final int GET_EXCEL = 2;
    private static final int GET_PPT = 3;
    private static final int GET_TXT = 4;
    private static final int GET_PDF = 5;


    private ListView lv_file;
    private TextView tv_word, tv_excel, tv_ppt, tv_txt, tv_pdf, tv_confirm;
    private ImageView id_tab_line_iv1, id_tab_line_iv2, id_tab_line_iv3, id_tab_line_iv4, id_tab_line_iv5;

    /**
     * Per-type lists filled by getDataBaseFileList on the worker thread and read on the main
     * thread only after onPostExecute.
     */
    private ArrayList<PhoneFileInfo> al_word, al_excel, al_ppt, al_txt, al_pdf;
    /**
     * Copy of the visible tab's list, used to turn a tapped row position into a file; it matches
     * the adapter's list index by index because both are filled from the same per-type list.
     */
    private ArrayList<PhoneFileInfo> currentList;
    /**
     * Files selected across all tabs, matched by path; selections survive tab switches because
     * this list is never cleared.
     */
    private ArrayList<PhoneFileInfo> al_check;

    private RelativeLayout rl_chat_file_nodata;
    private ImageView iv_detail_back;
    private ChatDbManager chatDbManager;

    private Gson gson;
    private FileAdapter fileAdapter = null;

    private MyProgressDialog myProgressDialog;
    private AlertDialog modifygonggaoDialog;

    /**
     * Static list that getFileList replaces on each call; scanSDCard receives it but appends its
     * results to the per-type lists instead.
     */
    static ArrayList<PhoneFileInfo> fileList;

    /**
     * Safe to call when no dialog exists or it is already hidden.
     */
    private void finishDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Creates the progress dialog lazily once and reuses it, so the calls from onCreate and
     * onPreExecute show the same instance.
     */
    private void showDialog() {
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
        }
        myProgressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be found in initView and lists created in initData before listeners or the
        // async task touch them.
        setContentView(R.layout.zxchat_chat_fileupload);
        showDialog();
        initView();
        initData();
        registListener();
        // Highlights the Word tab up front to match the Word list that onPostExecute binds first.
        clickB1();


        FileAsyncTask myAsyncTask = new FileAsyncTask();
        myAsyncTask.execute();

    }


    /**
     * Binds every widget this activity uses; the tab labels are set in code, not taken from the
     * layout.
     */
    private void initView() {
        tv_word = (TextView) findViewById(R.id.tv_word);
        tv_excel = (TextView) findViewById(R.id.tv_excel);
        tv_ppt = (TextView) findViewById(R.id.tv_ppt);
        tv_txt = (TextView) findViewById(R.id.tv_txt);
        tv_pdf = (TextView) findViewById(R.id.tv_pdf);
        lv_file = (ListView) findViewById(R.id.lv_file);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        iv_detail_back = (ImageView) findViewById(R.id.iv_detail_back);
        id_tab_line_iv1 = (ImageView) findViewById(R.id.id_tab_line_iv1);
        id_tab_line_iv2 = (ImageView) findViewById(R.id.id_tab_line_iv2);
        id_tab_line_iv3 = (ImageView) findViewById(R.id.id_tab_line_iv3);
        id_tab_line_iv4 = (ImageView) findViewById(R.id.id_tab_line_iv4);
        id_tab_line_iv5 = (ImageView) findViewById(R.id.id_tab_line_iv5);
        rl_chat_file_nodata = (RelativeLayout) findViewById(R.id.rl_chat_file_nodata);

        tv_word.setText("WORD");
        tv_excel.setText("EXCEL");
        tv_ppt.setText("PPT");
        tv_txt.setText("TXT");
        tv_pdf.setText("PDF");
        lv_file.setVisibility(View.VISIBLE);

    }

    /**
     * Creates empty lists before the background load appends to them, and builds the Gson used to
     * parse each chat record's JSON content.
     */
    private void initData() {

        al_word = new ArrayList<PhoneFileInfo>();
        al_excel = new ArrayList<PhoneFileInfo>();
        al_ppt = new ArrayList<PhoneFileInfo>();
        al_txt = new ArrayList<PhoneFileInfo>();
        al_pdf = new ArrayList<PhoneFileInfo>();
        al_check = new ArrayList<PhoneFileInfo>();
        currentList = new ArrayList<PhoneFileInfo>();

        chatDbManager = new ChatDbManager(this);
        gson = new GsonBuilder().create();

    }

    /**
     * Loads the sent-file records off the main thread; onPreExecute and onPostExecute run on the
     * main thread around the background step.
     */
    public class FileAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Fills all five per-type lists; nothing is shown until the background step returns.
            getDataBaseFileList();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Fills currentList with the Word entries so row taps map onto the list the adapter is
            // bound to.
            currentList.clear();
            currentList.addAll(al_word);

            // The adapter holds al_word itself rather than a copy, so later tab switches just
            // repoint it with setList.
            fileAdapter = new FileAdapter(ChatFileUploadActivity.this, al_word, "word");
            lv_file.setAdapter(fileAdapter);
            fileAdapter.notifyDataSetChanged();

            // Dismisses the dialog through the handler rather than directly; both paths run on the
            // main thread.
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        }
    }

    /**
     * Built during field initialisation on the main thread, so its messages are handled on the UI
     * thread where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_WORD:

                    // Repoints the shared adapter at the Word list, and the empty-state view is
                    // shown when that list has no entries.
                    fileAdapter.setList(al_word);
                    fileAdapter.setType(FILE_WORD);
                    fileAdapter.notifyDataSetChanged();
                    if (al_word.size() > 0) {
                        rl_chat_file_nodata.setVisibility(View.GONE);
                    } else {
                        rl_chat_file_nodata.setVisibility(View.VISIBLE);
                    }

                    break;
                case GET_EXCEL:

                    fileAdapter.setList(al_excel);
                    fileAdapter.setType(FILE_EXCEL);
                    fileAdapter.notifyDataSetChanged();
                    if (al_excel.size() > 0) {
                        rl_chat_file_nodata.setVisibility(View.GONE);
                    } else {
                        rl_chat_file_nodata.setVisibility(View.VISIBLE);
                    }

                    break;
                case GET_PPT:
                    // The remaining tab cases repeat the same pattern: set list, set type key for
                    // icons, refresh, toggle the empty-state view.
                    fileAdapter.setList(al_ppt);
                    fileAdapter.setType(FILE_PPT);
                    fileAdapter.notifyDataSetChanged();
                    if (al_ppt.size() > 0) {
                        rl_chat_file_nodata.setVisibility(View.GONE);
                    } else {
                        rl_chat_file_nodata.setVisibility(View.VISIBLE);
                    }

                    break;
                case GET_TXT:
                    fileAdapter.setList(al_txt);
                    fileAdapter.setType(FILE_TXT);
                    fileAdapter.notifyDataSetChanged();
                    if (al_txt.size() > 0) {
                        rl_chat_file_nodata.setVisibility(View.GONE);
                    } else {
                        rl_chat_file_nodata.setVisibility(View.VISIBLE);
                    }

                    break;
                case GET_PDF:
                    fileAdapter.setList(al_pdf);
                    fileAdapter.setType(FILE_PDF);
                    fileAdapter.notifyDataSetChanged();
                    if (al_pdf.size() > 0) {
                        rl_chat_file_nodata.setVisibility(View.GONE);
                    } else {
                        rl_chat_file_nodata.setVisibility(View.VISIBLE);
                    }

                    break;


                case FINISH_DIALOG_MSG:
                    finishDialog();
                    break;
                case SHOW_DIALOG_MSG:
                    showDialog();
                    break;


                default:
                    break;
            }
        }
    };


    private void registListener() {

        // Position indexes currentList, and the row's ViewHolder comes from the view tag set in
        // getView, so the check icon can be flipped without redrawing the list.
        lv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getCheckList(currentList, position, (ViewHolder) view.getTag());
                // Refreshes the confirm label with the new selection count after each toggle.
                changeCount();
            }
        });

        tv_word.setOnClickListener(this);
        tv_excel.setOnClickListener(this);
        tv_ppt.setOnClickListener(this);
        tv_txt.setOnClickListener(this);
        tv_pdf.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        iv_detail_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_detail_back:
                finish();
                break;

            case R.id.tv_confirm:
                // Up to six selections are returned; a seventh opens a notice dialog instead. With
                // 7 selected, size 7 > 6, so the dialog branch runs and the activity stays open.
                if (al_check.size() <= 6) {
                    Intent intent = new Intent();
                    // The selected list goes back as a Serializable or Parcelable extra under the
                    // key "list", which the caller reads in onActivityResult.
                    intent.putExtra("list", al_check);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    //对话框来显示
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog layout's own confirm button routes back into this onClick through
                    // the tv_dialogconfirm case; the local name shadows the field of the same
                    // name.
                    View view = View.inflate(getApplicationContext(), R.layout.zxchat_chat_group_no_operate_gonggao, null);

                    TextView tv_confirm = (TextView) view.findViewById(R.id.tv_dialogconfirm);
                    TextView tv_dialogcontent = (TextView) view.findViewById(R.id.tv_dialogcontent);
                    tv_dialogcontent.setText("最多可同时发送6个文档");
                    tv_confirm.setOnClickListener(this);
                    // A new dialog is built on each over-limit tap and stored so the
                    // tv_dialogconfirm case can dismiss it.
                    modifygonggaoDialog = builder.create();
                    modifygonggaoDialog.setView(view);
                    modifygonggaoDialog.show();
                }

                break;
            case R.id.tv_word:
                // Each tab case updates the tab styling, copies its list into currentList, then
                // posts the handler message that swaps the adapter. Note the tab helpers: clickB3
                // styles PDF, clickB4 PPT and clickB5 TXT.
                clickB1();
                currentList.clear();
                currentList.addAll(al_word);
                lv_file.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(GET_WORD);
                break;
            case R.id.tv_excel:
                clickB2();
                currentList.clear();
                currentList.addAll(al_excel);
                lv_file.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(GET_EXCEL);
                break;
            case R.id.tv_pdf:
                clickB3();
                currentList.clear();
                currentList.addAll(al_pdf);
                lv_file.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(GET_PDF);
                break;
            case R.id.tv_ppt:
                clickB4();
                currentList.clear();
                currentList.addAll(al_ppt);
                lv_file.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(GET_PPT);
                break;
            case R.id.tv_txt:
                clickB5();
                currentList.clear();
                currentList.addAll(al_txt);
                lv_file.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(GET_TXT);
                break;
            case R.id.tv_dialogconfirm:
                // Reached only after the over-limit branch has created the dialog.
                if (modifygonggaoDialog.isShowing()) {
                    modifygonggaoDialog.dismiss();
                }
                break;


        }
    }


    /**
     * Renders one file row; dataList and fileType are replaced through setList and setType when
     * the tab changes.
     */
    public class FileAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Context context;
        private ArrayList<PhoneFileInfo> dataList = null;
        private String fileType;

        public FileAdapter(Context context, ArrayList<PhoneFileInfo> list, String type) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
            dataList = list;
            fileType = type;
        }

        public void setList(ArrayList<PhoneFileInfo> list) {
            dataList = list;
        }

        public void setType(String type) {
            fileType = type;
        }

        @Override
        public int getCount() {
            // Reads the current list directly, so it must not be null when the ListView asks for
            // its size.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // a new row view is inflated for every call
            if (null == viewHolder) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.zxchat_fileupload_list_child, parent, false);
                viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                viewHolder.tv_updateTime = (TextView) convertView.findViewById(R.id.tv_updateTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Size is stored as a byte count string; dividing by 1024 and formatting with up to
            // two decimals gives, for example, "1536" becomes 1.5, shown as "1.5k", and "2048"
            // becomes "2k".
            PhoneFileInfo file = dataList.get(position);
            String path = file.getPath();
            String title = file.getFileName();
            String updateTime = file.getUpdateTime();
            viewHolder.tv_title.setText(title);

            // A size string that is not a number makes parseDouble throw NumberFormatException.
            Double dSize = Double.parseDouble(file.getSize()) / Double.parseDouble("1024");
            String size = format(dSize);
            viewHolder.tv_size.setText(size + "k");

            viewHolder.tv_updateTime.setText(updateTime);
            // The icon follows the adapter's type key rather than each file's own extension, so
            // the whole list shares one icon.
            if (FILE_WORD.equals(fileType)) {
                viewHolder.iv_icon.setImageResource(R.drawable.sendfile_word);
            } else if (FILE_EXCEL.equals(fileType)) {
                viewHolder.iv_icon.setImageResource(R.drawable.sendfile_excel);
            } else if (FILE_PDF.equals(fileType)) {
                viewHolder.iv_icon.setImageResource(R.drawable.sendfile_pdf);
            } else if (FILE_PPT.equals(fileType)) {
                viewHolder.iv_icon.setImageResource(R.drawable.sendfile_ppt);
            } else if (FILE_TXT.equals(fileType)) {
                viewHolder.iv_icon.setImageResource(R.drawable.sendfile_txt);
            }

            // The check state is recomputed from al_check on each bind, so a row drawn again after
            // a tab switch shows the right mark.
            if (isContainFile(al_check, dataList.get(position).getPath())) {
                viewHolder.iv_check.setImageResource(R.drawable.zxchat_recordcheck_checktrue);
            } else {
                viewHolder.iv_check.setImageResource(R.drawable.zxchat_recordcheck_checkfalse);
            }

            return convertView;
        }
    }



    /**
     * Holds one row's views; it is set as the row's tag so the item click handler can update the
     * check icon directly.
     */
    private class ViewHolder {
        private ImageView iv_check;
        private ImageView iv_icon;
        private TextView tv_title, tv_size, tv_updateTime;
    }

    /**
     * Toggles one file in the selection: when al_check already holds an entry with the same path,
     * it is removed and the icon unchecked, otherwise the file is added and the icon checked.
     */
    private void getCheckList(ArrayList<PhoneFileInfo> list, int position, ViewHolder holder) {
        boolean checked = false;
        for (PhoneFileInfo file : al_check) {
            if (file.getPath().equals(list.get(position).getPath())) {
                checked = true;
            }
        }

        if (checked) {
            // Removal goes through ArrayList.remove(Object), which matches by equals on the tapped
            // instance rather than by the path compared above.
            al_check.remove(list.get(position));
            holder.iv_check.setImageResource(R.drawable.zxchat_recordcheck_checkfalse);
        } else {
            al_check.add(list.get(position));
            holder.iv_check.setImageResource(R.drawable.zxchat_recordcheck_checktrue);
        }
    }

    /**
     * Scans the whole list and returns true when any entry has exactly this path; an empty list
     * gives false.
     */
    private boolean isContainFile(ArrayList<PhoneFileInfo> list, String filePath) {
        boolean contains = false;
        for (PhoneFileInfo file : list) {
            if (file.getPath().equals(filePath)) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Shows the selection count on the confirm button when something is selected, and clears the
     * label and disables clicks when nothing is.
     */
    private void changeCount() {
        if (al_check.size() > 0) {
            tv_confirm.setText("确定（" + al_check.size() + "）");
            tv_confirm.setClickable(true);
        } else {
            tv_confirm.setText("");
            tv_confirm.setClickable(false);
        }
    }

    private void getDataBaseFileList() {
        // Each record's message field is used as the file path, sendtime as the displayed time,
        // and msgContent as JSON holding the file size and name.
        ArrayList<Chat> qr = chatDbManager.getSendFile();
        UtilsLog.d("ChatFileUploadActivity==getDataBaseFileList", qr.size() + "");
        for (int i = 0; i < qr.size(); i++) {
            Chat chat = qr.get(i);
            String path = chat.message;
            String sendtime = chat.sendtime;
            String content = chat.msgContent;
            // The content is parsed into ChatFile; malformed JSON makes Gson throw, and the
            // exception reaches doInBackground.
            String size = gson.fromJson(content, ChatFile.class).getSize();
            String fileName = gson.fromJson(content, ChatFile.class).getFilename();
            UtilsLog.d("ChatFileUploadActivity==fileName", fileName);
            // Names whose first dot is at index 0, or that contain no dot (index -1), are skipped.
            // For "a.b.docx" the index is 1, and the suffix after the last dot is "docx".
            int index = fileName.indexOf(".");
            if (index > 0) {
                //获取后缀文件名
                String type = fileName.substring(fileName.lastIndexOf(".") + 1);
                UtilsLog.d("ChatFileUploadActivity==type", type);

                //word
                if ("doc".equalsIgnoreCase(type) || "docx".equalsIgnoreCase(type)) {
                    PhoneFileInfo file = new PhoneFileInfo();
                    file.setFileName(fileName);
                    file.setPath(path);
                    file.setSize(size);
                    file.setUpdateTime(sendtime);
                    al_word.add(file);
                } else if ("ppt".equalsIgnoreCase(type) || "pptx".equalsIgnoreCase(type)) {
                    //ppt
                    PhoneFileInfo file = new PhoneFileInfo();
                    file.setFileName(fileName);
                    file.setPath(path);
                    file.setSize(size);
                    file.setUpdateTime(sendtime);
                    al_ppt.add(file);
                } else if ("xls".equalsIgnoreCase(type) || "xlsx".equalsIgnoreCase(type)) {
                    //excel
                    PhoneFileInfo file = new PhoneFileInfo();
                    file.setFileName(fileName);
                    file.setPath(path);
                    file.setSize(size);
                    file.setUpdateTime(sendtime);
                    al_excel.add(file);
                } else if ("pdf".equalsIgnoreCase(type)) {
                    //pdf
                    PhoneFileInfo file = new PhoneFileInfo();
                    file.setFileName(fileName);
                    file.setPath(path);
                    file.setSize(size);
                    file.setUpdateTime(sendtime);
                    al_pdf.add(file);
                } else if ("txt".equalsIgnoreCase(type)) {
                    //txt
                    PhoneFileInfo file = new PhoneFileInfo();
                    file.setFileName(fileName);
                    file.setPath(path);
                    file.setSize(size);
                    file.setUpdateTime(sendtime);
                    al_txt.add(file);
                }
            }
        }
    }


    /**
     * Recursively walks the directory at filePath; any exception from the walk is printed and
     * swallowed, then the static list is logged.
     */
    public void getFileList(String filePath) {

        fileList = new ArrayList<>();
        File f = new File(filePath);
        try {
            scanSDCard(f, fileList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilsLog.e("xxxx", fileList.toString());
    }

    /**
     * Depth-first walk: files with a matching extension are appended to the per-type lists, and
     * any child that is not a regular file is walked in turn. A null from listFiles, such as an
     * unreadable directory, ends that branch quietly.
     */
    private void scanSDCard(File dir, ArrayList<PhoneFileInfo> fileList) throws Exception {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File child = files[i];
                    if (child.isFile()) {

                        String fileName = child.getName();
                        String path = child.getAbsolutePath();

                        // The same extension rule as getDataBaseFileList, except that size comes
                        // from File.length in bytes and time is the raw lastModified value in
                        // epoch milliseconds, converted to a string.
                        int index = fileName.indexOf(".");
                        if (index > 0) {
                            //获取后缀文件名
                            String type = fileName.substring(fileName.lastIndexOf(".") + 1);
                            //word
                            if ("doc".equalsIgnoreCase(type) || "docx".equalsIgnoreCase(type)) {

                                PhoneFileInfo file = new PhoneFileInfo();
                                file.setFileName(fileName);
                                file.setPath(path);
                                file.setSize(String.valueOf(child.length()));
                                file.setUpdateTime(String.valueOf(child.lastModified()));
                                al_word.add(file);

                            } else if ("ppt".equalsIgnoreCase(type) || "pptx".equalsIgnoreCase(type)) {
                                //ppt
                                PhoneFileInfo file = new PhoneFileInfo();
                                file.setFileName(fileName);
                                file.setPath(path);
                                file.setSize(String.valueOf(child.length()));
                                file.setUpdateTime(String.valueOf(child.lastModified()));
                                al_ppt.add(file);

                            } else if ("xls".equalsIgnoreCase(type) || "xlsx".equalsIgnoreCase(type)) {
                                //excel
                                PhoneFileInfo file = new PhoneFileInfo();
                                file.setFileName(fileName);
                                file.setPath(path);
                                file.setSize(String.valueOf(child.length()));
                                file.setUpdateTime(String.valueOf(child.lastModified()));
                                al_excel.add(file);

                            } else if ("pdf".equalsIgnoreCase(type)) {
                                //pdf
                                PhoneFileInfo file = new PhoneFileInfo();
                                file.setFileName(fileName);
                                file.setPath(path);
                                file.setSize(String.valueOf(child.length()));
                                file.setUpdateTime(String.valueOf(child.lastModified()));
                                al_pdf.add(file);

                            } else if ("txt".equalsIgnoreCase(type)) {
                                //txt
                                PhoneFileInfo file = new PhoneFileInfo();
                                file.setFileName(fileName);
                                file.setPath(path);
                                file.setSize(String.valueOf(child.length()));
                                file.setUpdateTime(String.valueOf(child.lastModified()));
                                al_txt.add(file);

                            }
                        }


                    } else {
                        scanSDCard(child, fileList);
                    }
                }
            }
        }

    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros: 0.9765625 gives "0.98" and 2.0
     * gives "2".
     */
    private String format(Double d) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(d);

    }

    /**
     * 改变选项的颜色和显示下划线
     */
    private void clickB1() {

        // Shows only the first underline and gives the Word label the selected color; the other
        // four labels get the shared muted color.
        id_tab_line_iv1.setVisibility(View.VISIBLE);
        id_tab_line_iv2.setVisibility(View.GONE);
        id_tab_line_iv3.setVisibility(View.GONE);
        id_tab_line_iv4.setVisibility(View.GONE);
        id_tab_line_iv5.setVisibility(View.GONE);

        tv_word.setTextColor(Color.parseColor("#ffff0000"));
        tv_excel.setTextColor(Color.parseColor("#83868F"));
        tv_ppt.setTextColor(Color.parseColor("#83868F"));
        tv_txt.setTextColor(Color.parseColor("#83868F"));
        tv_pdf.setTextColor(Color.parseColor("#83868F"));
    }

    private void clickB2() {

        // Selects the Excel tab: second underline shown, Excel label highlighted.
        id_tab_line_iv1.setVisibility(View.GONE);
        id_tab_line_iv2.setVisibility(View.VISIBLE);
        id_tab_line_iv3.setVisibility(View.GONE);
        id_tab_line_iv4.setVisibility(View.GONE);
        id_tab_line_iv5.setVisibility(View.GONE);

        tv_word.setTextColor(Color.parseColor("#83868F"));
        tv_excel.setTextColor(Color.parseColor("#ffff0000"));
        tv_ppt.setTextColor(Color.parseColor("#83868F"));
        tv_txt.setTextColor(Color.parseColor("#83868F"));
        tv_pdf.setTextColor(Color.parseColor("#83868F"));
    }

    private void clickB3() {

        // Selects the PDF tab: third underline shown, PDF label highlighted.
        id_tab_line_iv1.setVisibility(View.GONE);
        id_tab_line_iv2.setVisibility(View.GONE);
        id_tab_line_iv3.setVisibility(View.VISIBLE);
        id_tab_line_iv4.setVisibility(View.GONE);
        id_tab_line_iv5.setVisibility(View.GONE);

        tv_word.setTextColor(Color.parseColor("#83868F"));
        tv_excel.setTextColor(Color.parseColor("#83868F"));
        tv_ppt.setTextColor(Color.parseColor("#83868F"));
        tv_txt.setTextColor(Color.parseColor("#83868F"));
        tv_pdf.setTextColor(Color.parseColor("#ffff0000"));
    }

    private void clickB4() {

        // Selects the PPT tab: fourth underline shown, PPT label highlighted.
        id_tab_line_iv1.setVisibility(View.GONE);
        id_tab_line_iv2.setVisibility(View.GONE);
        id_tab_line_iv3.setVisibility(View.GONE);
        id_tab_line_iv4.setVisibility(View.VISIBLE);
        id_tab_line_iv5.setVisibility(View.GONE);

        tv_word.setTextColor(Color.parseColor("#83868F"));
        tv_excel.setTextColor(Color.parseColor("#83868F"));
        tv_ppt.setTextColor(Color.parseColor("#ffff0000"));
        tv_txt.setTextColor(Color.parseColor("#83868F"));
        tv_pdf.setTextColor(Color.parseColor("#83868F"));
    }

    private void clickB5() {

        // Selects the TXT tab: fifth underline shown, TXT label highlighted.
        id_tab_line_iv1.setVisibility(View.GONE);
        id_tab_line_iv2.setVisibility(View.GONE);
        id_tab_line_iv3.setVisibility(View.GONE);
        id_tab_line_iv4.setVisibility(View.GONE);
        id_tab_line_iv5.setVisibility(View.VISIBLE);

        tv_word.setTextColor(Color.parseColor("#83868F"));
        tv_excel.setTextColor(Color.parseColor("#83868F"));
        tv_ppt.setTextColor(Color.parseColor("#83868F"));
        tv_txt.setTextColor(Color.parseColor("#ffff0000"));
        tv_pdf.setTextColor(Color.parseColor("#83868F"));
    }


}

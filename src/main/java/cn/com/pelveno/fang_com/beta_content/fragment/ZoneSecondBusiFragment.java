/*
 * Builds, in code, a screen of matters to handle as a vertical list of rows, one cell per matter,
 * each cell showing the matter's menu name and its count. onCreateView walks the groups in order
 * and lays out every group except the last two cells per row through generateSubItem. It lays out
 * the last group three cells per row through generateDepartItem, and drawLine adds separator views
 * between rows and between groups. A cell whose count is above zero and whose menu ID is non-empty
 * gets that ID as its view ID and this fragment as its click listener. onClick then finds the item
 * with that ID again and opens MattersTodoProcessActivity from the host activity. The static
 * mExecuteItemBean serves as the cursor over items in both the layout pass and the click search.
 */
package cn.com.pelveno.fang_com.beta_content.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.MattersTodoProcessActivity;
import cn.com.pelveno.fang_com.beta_content.generalleader_ui.GeneralZoneSecondBusinessActivity;
import cn.com.pelveno.fang_com.beta_content.iwidgets.CoustomerTextViewColor;
import cn.com.pelveno.fang_com.login.protocol.ExecuteItemBean;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MobileMetrics;
import cn.com.pelveno.fang_com.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 描述:事项办理右侧第二级界面
 */
public class ZoneSecondBusiFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The fields below are filled by getInstance and, from its arguments bundle, again in onCreate,
     * so a fragment that the system recreates with the no-argument constructor has them too.
     */
    private Context 				     mContext;            // 上下文
    /**
     * Receives every row and separator; onCreateView sets it, and drawLine appends to it, so
     * drawLine must not run before onCreateView has found this view.
     */
    private LinearLayout 			     mRootContainerLayout;   // 主布局线性容器
    private static final String          TAG = "ZoneSecondBusiFragment"; // 标签
    /**
     * Set from the outer list size in onCreateView; onClick loops over this many groups, so while
     * it is 0 a click scans nothing.
     */
    private int 			             mGroupNum = 0;      // 分组总数
    /**
     * Static, so one value is shared by every instance of this class; the layout and click loops
     * overwrite it with each item they read, and afterwards it holds the last item read.
     */
    static ExecuteItemBean 		         mExecuteItemBean = null; // 需要办理的事项实体对象
    /**
     * The outer list holds the groups in display order, and the last group is the one laid out
     * three per row; onCreateView reads its size without a null check, so it must be set before
     * the view is built.
     */
    private List<List<ExecuteItemBean>>  mDepartMsgBean;  // 分组事项的实体列表
    private String                       mTypeCode;   // 类型代码
    /**
     * Used only in onClick, as the first part of the title string handed to the next screen.
     */
    private String                       mServiceTypeId;
    private String                       mMenuName;     // 菜单名称
    private String                       mMatterType;   // 事项类型
    /**
     * 获取用于显示事项待办的二级界面
     * @param currentServiceTypeId 服务类型ID
     * @param currentTypeCode  类型区分代码
     * @param menuName 当前菜单名称
     * @param matterType 事项类型
     * @return 类型为fragment
     */
    public static ZoneSecondBusiFragment getInstance(Context context, List<List<ExecuteItemBean>> departMsgBean, String currentTypeCode,
                                                     String currentServiceTypeId, String menuName, String matterType){
        // Fields are set directly here and also packed into the arguments bundle below; onCreate
        // later reads them back from that bundle.
        ZoneSecondBusiFragment fragment = new ZoneSecondBusiFragment();
        fragment.mServiceTypeId  = currentServiceTypeId;
        fragment.mTypeCode = currentTypeCode;  // 类型区分代码
        fragment.mDepartMsgBean = departMsgBean;
        // The context given here is replaced by getActivity() in onCreate, so the host activity is
        // what later calls use.
        fragment.mContext = context;
        fragment.mMenuName = menuName;
        fragment.mMatterType = matterType;
        Bundle bundle = new Bundle();
        // Bundle.putSerializable needs a Serializable, so the list is cast; if the caller's list
        // type does not implement Serializable, this cast throws ClassCastException.
        bundle.putSerializable("departMsgBean", (Serializable) departMsgBean);
        bundle.putString("typeCode", currentTypeCode);
        bundle.putString("serviceTypeId", currentServiceTypeId);
        bundle.putString("menuName", menuName);
        bundle.putString("matterType", matterType);
        fragment.setArguments(bundle);
        return fragment;
    }

    static {
        // Runs once when the class is loaded, so the shared field starts non-null until a layout
        // or click loop assigns a list item to it.
        if (mExecuteItemBean == null){
            mExecuteItemBean = new ExecuteItemBean();
        }
    }
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * then comes back only through the arguments read in onCreate.
     */
    public ZoneSecondBusiFragment() {

    }

    /**
     * The cast from Serializable to a list of lists is unchecked because of type erasure, so wrong
     * element types surface later as ClassCastException when items are read.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity becomes the context for views and inflaters, and onClick casts it to
        // Activity to start the next screen.
        mContext = getActivity();
        Bundle mBundle = getArguments();
        // Without arguments the fields keep whatever getInstance set; a fragment built only with
        // the constructor then has null fields here.
        if (null != mBundle) {
            mDepartMsgBean = (List<List<ExecuteItemBean>>) mBundle.getSerializable("departMsgBean");
            mTypeCode = mBundle.getString("typeCode");
            mServiceTypeId = mBundle.getString("serviceTypeId");
            mMenuName = mBundle.getString("menuName");
            mMatterType = mBundle.getString("matterType");
        }
    }

    /**
     * Only forwards to the superclass; nothing in this class depends on this step.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManagerControl.ShowLog(TAG, "调用onCreateView()方法", "V");
        // Inflating with a null parent drops the layout_ attributes of the XML root, and the
        // container that receives rootView supplies its own parameters.
        View rootView = inflater.inflate(R.layout.zone_second_business_depart, null);
        mRootContainerLayout = (LinearLayout) rootView.findViewById(R.id.depart_msg_ui); // 添加总的线性布局
        mRootContainerLayout.setBackgroundColor(getResources().getColor(R.color.white_color)); // 设置白色背景
        mRootContainerLayout.setOrientation(LinearLayout.VERTICAL); // 设置垂直显示
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 设置总的线性容器自适应宽高
        mRootContainerLayout.setLayoutParams(linearLayoutParams);

        String thirdMsgNum = "";
        String thirdTypeCode = "";
        String thirdMenuName = "";
        // Throws NullPointerException if the group list is null, since nothing checks it first.
        mGroupNum = mDepartMsgBean.size(); // 拿到分组总数
        // With zero groups only the inflated layout is returned, with no rows, separators or end
        // log.
        if (mGroupNum != 0){
            for (int i = 0; i < mGroupNum; i++){ // 遍历
                List<ExecuteItemBean> _departMsgBean = mDepartMsgBean.get(i); // 获取每个分部的信息
                // An empty middle group is skipped. An empty last group returns rootView at once
                // and the end log is skipped.
                int size = _departMsgBean.size();
                // Number of rows this group needs: three items per row in the last group, two per
                // row in the others, rounded up.
                int generateCount = 0;
                String firstMsgNum = "";
                String firstTypeCode = "";
                String firstMenuName = "";
                String secondMsgNum = "";
                String secondTypeCode = "";
                String secondMenuName = "";
                // The last group is laid out three per row; for 7 items generateCount is 7 / 3 + 1
                // = 3 rows.
                if (i == (mGroupNum - 1) ){
                    int mGeneralSubGroupNum = _departMsgBean.size();  // 获得子项总数
                    if (mGeneralSubGroupNum == 0)
                        return rootView;  // 此种情况的出现时木有事项信息
                    /** 计算要显示的子项 */
                    if ( (mGeneralSubGroupNum % 3) != 0 )   // 不能整除
                        generateCount = (mGeneralSubGroupNum / 3) + 1;
                    else                                 // 正好可以整除
                        generateCount = mGeneralSubGroupNum / 3;

                    // More than one row: every row except the last takes three consecutive items
                    // from j, and the last row takes what is left from the end of the list.
                    if (generateCount > 1) {  // 1.大于一组的情况
                        // Index of the first item of the next full row; it moves by 3 after each
                        // full row.
                        int j = 0;
                        for (int m = 0; m < generateCount; m++) {
                            // The last row's shape comes from size % 3: 0 takes the last three
                            // items, 2 the last two, 1 the last one. For size 7 the rows are items
                            // 0 to 2, 3 to 5, then item 6 alone.
                            if (m == (generateCount - 1)) {
                                /** 画每组最后的一个事项 */
                                if (mGeneralSubGroupNum % 3 == 0){
                                    mExecuteItemBean = _departMsgBean.get(size - 3);
                                    firstMsgNum = mExecuteItemBean.getNum();
                                    firstTypeCode = mExecuteItemBean.getMenuId();
                                    firstMenuName = mExecuteItemBean.getMenuName();
                                    mExecuteItemBean = _departMsgBean.get(size - 2);
                                    secondMsgNum = mExecuteItemBean.getNum();
                                    secondTypeCode = mExecuteItemBean.getMenuId();
                                    secondMenuName = mExecuteItemBean.getMenuName();
                                    mExecuteItemBean = _departMsgBean.get(size - 1);
                                    thirdMsgNum = mExecuteItemBean.getNum();
                                    thirdTypeCode = mExecuteItemBean.getMenuId();
                                    thirdMenuName = mExecuteItemBean.getMenuName();
                                    // All three cells are filled, so this row has three clickable
                                    // candidates.
                                    mRootContainerLayout.addView(generateDepartItem(mContext,firstMsgNum,
                                            firstTypeCode,firstMenuName, secondMsgNum,secondTypeCode,secondMenuName,
                                            thirdMsgNum, thirdTypeCode,thirdMenuName));

                                }else if (mGeneralSubGroupNum % 3 == 2){
                                    mExecuteItemBean = _departMsgBean.get(size - 2);
                                    firstMsgNum = mExecuteItemBean.getNum();
                                    firstTypeCode = mExecuteItemBean.getMenuId();
                                    firstMenuName = mExecuteItemBean.getMenuName();
                                    mExecuteItemBean = _departMsgBean.get(size - 1);
                                    secondMsgNum = mExecuteItemBean.getNum();
                                    secondTypeCode = mExecuteItemBean.getMenuId();
                                    secondMenuName = mExecuteItemBean.getMenuName();
                                    // Empty strings for the third cell leave it blank with no
                                    // listener, but it still takes its third of the screen width,
                                    // so the two cells stay in the same columns as in full rows.
                                    mRootContainerLayout.addView(generateDepartItem(mContext,firstMsgNum,
                                            firstTypeCode,firstMenuName,secondMsgNum,secondTypeCode,secondMenuName,
                                            "", "",""));
                                }else{
                                    mExecuteItemBean = _departMsgBean.get(size - 1);
                                    firstMsgNum = mExecuteItemBean.getNum();
                                    firstTypeCode = mExecuteItemBean.getMenuId();
                                    firstMenuName = mExecuteItemBean.getMenuName();
                                    // Only the first cell has content; generateDepartItem still
                                    // adds empty second and third cells after it.
                                    mRootContainerLayout.addView(generateDepartItem(mContext,firstMsgNum,
                                            firstTypeCode,firstMenuName,"","","",
                                            "", "",""));
                                }
                                // A straight line closes the last row of the last group.
                                drawLine(R.layout.self_horizontal_straight_line_view);


                            } else { /** 画每组前面的事项 */
                                // Bounds j before items j, j + 1 and j + 2 are read, so a full row
                                // never indexes past the list.
                                if (j > (size - 1))  // 当j大于最后一个数组的角标时，退出循环
                                    break;

                                mExecuteItemBean = _departMsgBean.get(j);
                                firstMsgNum = mExecuteItemBean.getNum();
                                firstTypeCode = mExecuteItemBean.getMenuId();
                                firstMenuName = mExecuteItemBean.getMenuName();
                                mExecuteItemBean = _departMsgBean.get(j + 1);
                                secondMsgNum = mExecuteItemBean.getNum();
                                secondTypeCode = mExecuteItemBean.getMenuId();
                                secondMenuName = mExecuteItemBean.getMenuName();
                                mExecuteItemBean = _departMsgBean.get(j + 2);
                                thirdMsgNum = mExecuteItemBean.getNum();
                                thirdTypeCode = mExecuteItemBean.getMenuId();
                                thirdMenuName = mExecuteItemBean.getMenuName();

                                // A full row of three items starting at j.
                                mRootContainerLayout.addView(generateDepartItem(mContext, firstMsgNum,
                                        firstTypeCode, firstMenuName, secondMsgNum, secondTypeCode, secondMenuName,
                                        thirdMsgNum, thirdTypeCode, thirdMenuName));
                                // The same straight line separates each full row from the next
                                // inside the last group.
                                drawLine(R.layout.self_horizontal_straight_line_view);
                                // Moves to the first item of the next three.
                                j = j+3;
                            }

                        }
                    } else {
                        /** 2.总共只有1组的情况 */
                        if (mGeneralSubGroupNum == 3){
                            // With a single row the last group holds 1, 2 or 3 items, since 4 or
                            // more would give at least two rows; items are then read from index 0.
                            mExecuteItemBean = _departMsgBean.get(0);
                            firstMsgNum = mExecuteItemBean.getNum();
                            firstTypeCode = mExecuteItemBean.getMenuId();
                            firstMenuName = mExecuteItemBean.getMenuName();
                            mExecuteItemBean = _departMsgBean.get(1);
                            secondMsgNum = mExecuteItemBean.getNum();
                            secondTypeCode = mExecuteItemBean.getMenuId();
                            secondMenuName = mExecuteItemBean.getMenuName();
                            mExecuteItemBean = _departMsgBean.get(2);
                            thirdMsgNum = mExecuteItemBean.getNum();
                            thirdTypeCode = mExecuteItemBean.getMenuId();
                            thirdMenuName = mExecuteItemBean.getMenuName();
                            mRootContainerLayout.addView(generateDepartItem(mContext, firstMsgNum,
                                    firstTypeCode, firstMenuName, secondMsgNum, secondTypeCode, secondMenuName,
                                    thirdMsgNum, thirdTypeCode, thirdMenuName));
                        }else if (mGeneralSubGroupNum == 2){
                            mExecuteItemBean = _departMsgBean.get(0);
                            firstMsgNum = mExecuteItemBean.getNum();
                            firstTypeCode = mExecuteItemBean.getMenuId();
                            firstMenuName = mExecuteItemBean.getMenuName();
                            mExecuteItemBean = _departMsgBean.get(1);
                            secondMsgNum = mExecuteItemBean.getNum();
                            secondTypeCode = mExecuteItemBean.getMenuId();
                            secondMenuName = mExecuteItemBean.getMenuName();
                            mRootContainerLayout.addView(generateDepartItem(mContext, firstMsgNum,
                                    firstTypeCode, firstMenuName, secondMsgNum, secondTypeCode, secondMenuName,
                                        "", "","") );
                        }else {
                            mExecuteItemBean = _departMsgBean.get(0);
                            firstMsgNum = mExecuteItemBean.getNum();
                            firstTypeCode = mExecuteItemBean.getMenuId();
                            firstMenuName = mExecuteItemBean.getMenuName();
                            mRootContainerLayout.addView(generateDepartItem(mContext,firstMsgNum,
                                    firstTypeCode,firstMenuName,"","","",
                                    "",	"",""));
                        }
                        // One straight line follows the single row, as after the last row of a
                        // larger last group.
                        drawLine(R.layout.self_horizontal_straight_line_view);
                    }
                } else {
                    /** 画中间除了最后一次之前的事项 */
                    if (size == 0)
                        continue; // 这个时候木有子项了
                    /** 计算要显示的子项 */
                    if ((size % 2) != 0 )
                        generateCount = (size / 2) + 1;
                    else
                        generateCount = size / 2;

                    // Groups before the last are laid out two per row; for size 5 generateCount is
                    // 5 / 2 + 1 = 3, giving rows 0 and 1, 2 and 3, then 4 alone.
                    if (generateCount > 1) { // 1.1.大于一行显示除最后一行之前的情况
                        int j = 0;
                        for (int m = 0; m < generateCount; m++) {
                            // Last row of a middle group: an even size takes the last two items,
                            // an odd size the last one.
                            if (m == (generateCount - 1)) {
                                /** 1.1.1画每行最后的一个事项 */
                                if (size % 2 == 0){
                                    mExecuteItemBean = _departMsgBean.get(size - 2);
                                    firstMsgNum = mExecuteItemBean.getNum();
                                    firstTypeCode = mExecuteItemBean.getMenuId();
                                    firstMenuName = mExecuteItemBean.getMenuName();
                                    mExecuteItemBean = _departMsgBean.get(size - 1);
                                    secondMsgNum = mExecuteItemBean.getNum();
                                    secondTypeCode = mExecuteItemBean.getMenuId();
                                    secondMenuName = mExecuteItemBean.getMenuName();
                                    // After this row comes the group separator: the
                                    // self_horizontal_thick_line layout when this group is second
                                    // to last and so sits just above the three-column group,
                                    // otherwise the 5dip version.
                                    mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,
                                            firstTypeCode, firstMenuName, secondMsgNum, secondTypeCode, secondMenuName));

                                    /** 判断当前分组项是否为倒数第二组，是的话画一条粗一些的线 */
                                    if ( (i == (mGroupNum - 2)) )
                                        drawLine(R.layout.self_horizontal_thick_line);
                                    else
                                        drawLine(R.layout.self_horizontal_thick_line_5dip);

                                }else{
                                    mExecuteItemBean = _departMsgBean.get(size - 1);
                                    firstMsgNum = mExecuteItemBean.getNum();
                                    firstTypeCode = mExecuteItemBean.getMenuId();
                                    firstMenuName = mExecuteItemBean.getMenuName();
                                    // A single-item row leaves the second cell blank but still
                                    // half the screen wide.
                                    mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,
                                            firstTypeCode, firstMenuName, "", "", ""));
                                    /** 判断当前分组项是否为倒数第二组，是的话画一条粗一些的线 */
                                    if ( (i == (mGroupNum - 2)) )
                                        drawLine(R.layout.self_horizontal_thick_line);
                                    else
                                        drawLine(R.layout.self_horizontal_thick_line_5dip);
                                }

                            } else { /** 1.1.2画每组前面的事项 */
                                // Bounds j before items j and j + 1 are read.
                                if (j > (size - 1))  // 当j大于最后一个数组的角标时，退出循环
                                    break;

                                mExecuteItemBean = _departMsgBean.get(j);
                                firstMsgNum = mExecuteItemBean.getNum();
                                firstTypeCode = mExecuteItemBean.getMenuId();
                                firstMenuName = mExecuteItemBean.getMenuName();
                                mExecuteItemBean = _departMsgBean.get(j + 1);
                                secondMsgNum = mExecuteItemBean.getNum();
                                secondTypeCode = mExecuteItemBean.getMenuId();
                                secondMenuName = mExecuteItemBean.getMenuName();
                                // A full row of two items starting at j.
                                mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,
                                        firstTypeCode, firstMenuName, secondMsgNum, secondTypeCode, secondMenuName));
                                // Rows inside a middle group are divided by the interval line,
                                // unlike the thick lines used between groups.
                                drawLine(R.layout.self_horizontal_interval_line_view);
                                // Moves to the first item of the next pair.
                                j = j + 2;
                            }

                        }
                    } else {  /** 1.2.只显示一行的情况 */
                        // Here size is 1 or 2. Size 0 was skipped earlier, and size 3 or more makes
                        // generateCount greater than 1.
                        if (size == 2){
                            // A two-item group fills both cells of its only row.
                            mExecuteItemBean = _departMsgBean.get(0);
                            firstMsgNum = mExecuteItemBean.getNum();
                            firstTypeCode = mExecuteItemBean.getMenuId();
                            firstMenuName = mExecuteItemBean.getMenuName();

                            mExecuteItemBean = _departMsgBean.get(1);
                            secondMsgNum = mExecuteItemBean.getNum();
                            secondTypeCode = mExecuteItemBean.getMenuId();
                            secondMenuName = mExecuteItemBean.getMenuName();
                            mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,
                                    firstTypeCode, firstMenuName, secondMsgNum, secondTypeCode, secondMenuName));

                        }else if (size == 1){
                            // A one-item group fills only the first cell; the second cell is added
                            // blank.
                            mExecuteItemBean = _departMsgBean.get(0);
                            firstMsgNum = mExecuteItemBean.getNum();
                            firstTypeCode = mExecuteItemBean.getMenuId();
                            firstMenuName = mExecuteItemBean.getMenuName();

                            mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,
                                    firstTypeCode, firstMenuName, "", "", ""));
                        }
                        // The single-row case uses the same rule as multi-row groups: thick line
                        // above the last group, 5dip line between earlier groups.
                        if (i == (mGroupNum - 2) )
                            drawLine(R.layout.self_horizontal_thick_line);
                        else
                            drawLine(R.layout.self_horizontal_thick_line_5dip);
                    }
                }
            }
            // Reached only when the last group is not empty.
            LogManagerControl.ShowLog(TAG, "二级页面，结束时间System.currentTimeMillis()为"
                    + System.currentTimeMillis(), "V");
        }
        // Reached when there are no groups or every group has been laid out.
        return rootView;
    }
    /**
     * 画XML文件上面已设计好的线条
     * @param _layoutId   布局文件的ID号
     */
    private void drawLine(int _layoutId){
        // Uses mContext, so it needs onCreate to have run first; a new view is inflated on every
        // call because one view can have only one parent.
        LayoutInflater layoutInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lineOnLayoutId = layoutInflate.inflate(_layoutId, null); // 拿到布局文件
        mRootContainerLayout.addView(lineOnLayoutId); // 将线条添加到主布局
    }

    /**
     * 用于构建每行的三个事项（线性布局）
     * @return 返回类型为LinearLayout，每行的三个事项包括竖向的线条
     */
    private LinearLayout generateDepartItem(Context   context,  String firstMsgNum, String firstTypeCode, String firstMenuName,
                                            String secondMsgNum, String secondTypeCode, String secondMenuName,
                                            String thirdMsgNum,  String thirdTypeCode, String thirdMenuName){
        // Builds one horizontal row of three cells, each a third of the screen wide, with vertical
        // lines between them; a cell passed empty strings is added blank.
        LogManagerControl.ShowLog(TAG, "调用generateDepartItem()方法,每次画3个分部", "V");
        LogManagerControl.ShowLog(TAG, "firstMenuName=" + firstMenuName + ",secondMenuName=" + secondMenuName + ",thirdMenuName=" + thirdMenuName, "V");
        LinearLayout departItemLayout = new LinearLayout(context); // 每行的三项事项（线性布局）
        departItemLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 设置线性布局自适应宽高
        departItemLayout.setLayoutParams(linearLayoutParams);

        /** 第一个分部布局 */
        LinearLayout firstLayout = new LinearLayout(context); // 1个独立的分部（线性布局）
        firstLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
        // The width comes from MobileMetrics and is divided as an int, so on a 1080-pixel-wide
        // screen each cell is 360 pixels.
        LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 3,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 宽度为屏幕的三分之一
        firstLayout.setLayoutParams(firstLayoutParams);
        // View.setPadding takes pixels, so these gaps do not scale with screen density.
        firstLayout.setPadding(40,25,5,21);
        // The cell is clickable only when the count parses to a value above 0 and the type code is
        // non-empty; a non-numeric count or code makes Integer.parseInt throw
        // NumberFormatException and stops the view from being built. The type code becomes the
        // view ID that onClick matches.
        if ( !StringUtils.isEmpty(firstMsgNum) ){
            if ( Integer.parseInt(firstMsgNum) > 0 ){
                if (!StringUtils.isEmpty(firstTypeCode)){
                    firstLayout.setId(Integer.parseInt(firstTypeCode));
                    firstLayout.setOnClickListener(this);
                }
            }
        }
        TextView tv_fir_msg = new TextView(context);
        // The name TextView of the first cell is always added, and is only given text, size and
        // colour when the name is non-empty.
        if (!(firstMenuName == null) && !("".equals(firstMenuName))){
            tv_fir_msg.setText(firstMenuName); // 设置永远不变的前段说明信息
            tv_fir_msg.setTextSize(12); //设置字体12Sp
            tv_fir_msg.setTextColor(mContext.getResources().getColor(R.color.black_color_555555));}
        firstLayout.addView(tv_fir_msg);

        TextView tv_fir_msgNum_tag = new TextView(context);
        tv_fir_msgNum_tag.setPadding(5, 0, 0, 0);
        // 三列布局的标志位
        String itemTag = "3";
        CoustomerTextViewColor.setTextViewColor(context, tv_fir_msgNum_tag, firstMsgNum, itemTag); // 设置基本颜色
        firstLayout.addView(tv_fir_msgNum_tag);
        departItemLayout.addView(firstLayout); // 添加第一个分部线性布局

        /** 画第一条竖着的线条 */
        LinearLayout lineLayout_first = new LinearLayout(context);
        LinearLayout.LayoutParams firstLayoutParams_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLayout_first.setLayoutParams(firstLayoutParams_line);
        // Each separator is its own inflated view, because the same view cannot be added to two
        // parents.
        LayoutInflater layoutInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lineOnLayoutId = layoutInflate.inflate(R.layout.self_vertical_line_view, null); // 拿到竖着的线条布局文件
        // Top and bottom padding keep the vertical line shorter than the row it divides.
        lineOnLayoutId.setPadding(0, 18, 0, 10); // 设置上下左右空隙
        lineLayout_first.addView(lineOnLayoutId);
        departItemLayout.addView(lineLayout_first);

        /** 第二个分部布局 */
        LinearLayout secondLayout = new LinearLayout(context);  // 2个独立的分部（线性布局）
        secondLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
        LinearLayout.LayoutParams secondLayoutParams = new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 3,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 宽度为屏幕的三分之一
        secondLayout.setLayoutParams(secondLayoutParams);
        secondLayout.setPadding(10,25,0,21);
        // The second cell gets content and a possible listener only when its name is non-empty;
        // otherwise the empty layout is still added so the third cell keeps its column.
        if ( !StringUtils.isEmpty(secondMenuName) ){
            if (!StringUtils.isEmpty(secondMsgNum)){
                if ( (Integer.parseInt(secondMsgNum) > 0) ){
                    if (!StringUtils.isEmpty(secondTypeCode)){
                        secondLayout.setId(Integer.parseInt(secondTypeCode));
                        secondLayout.setOnClickListener(this);
                    }
                }
            }
            TextView text_sec_msg = new TextView(context);
            text_sec_msg.setText(secondMenuName); // 设置永远不变的前段说明信息
            text_sec_msg.setTextSize(12); //设置字体12Sp
            text_sec_msg.setTextColor(mContext.getResources().getColor(R.color.black_color_555555));
            secondLayout.addView(text_sec_msg);
            TextView tv_sec_msgNum_tag = new TextView(context);
            tv_sec_msgNum_tag.setPadding(5, 0, 0, 0);
            CoustomerTextViewColor.setTextViewColor(context, tv_sec_msgNum_tag, secondMsgNum, itemTag); // 设置基本颜色
            secondLayout.addView(tv_sec_msgNum_tag);
        }
        departItemLayout.addView(secondLayout); // 添加第二个分部线性布局

        /** 画第二条竖着的线条 */
        LinearLayout lineLayout_second = new LinearLayout(context);
        LinearLayout.LayoutParams secondLayoutParams_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLayout_second.setLayoutParams(secondLayoutParams_line);
        LayoutInflater layoutInflate_second = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lineOnLayoutId_second = layoutInflate_second.inflate(R.layout.self_vertical_line_view, null); // 拿到竖着的线条布局文件
        lineOnLayoutId_second.setPadding(0, 18, 0, 10); // 设置上下左右空隙
        lineLayout_second.addView(lineOnLayoutId_second);
        departItemLayout.addView(lineLayout_second);

        /** 第三个分部布局 ,由于可能没有第三个，所有这个分部可能缺失 */
        LinearLayout thirdLayout = new LinearLayout(context);  // 3个独立的分部（线性布局）
        thirdLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
        LinearLayout.LayoutParams thirdLayoutParams = new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 3,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 宽度为屏幕的三分之一
        thirdLayout.setLayoutParams(thirdLayoutParams);
        thirdLayout.setPadding(10,25,0,21);

        if ( !StringUtils.isEmpty(thirdMenuName) ){
            // The && short-circuits, so Integer.parseInt runs only on a non-empty count.
            if ((!StringUtils.isEmpty(thirdMsgNum)) && (Integer.parseInt(thirdMsgNum) > 0)){
                if ( (!StringUtils.isEmpty(thirdTypeCode)) ){
                    thirdLayout.setId(Integer.parseInt(thirdTypeCode));
                    thirdLayout.setOnClickListener(this);
                }
            }
            TextView text_thi_msg = new TextView(context);
            text_thi_msg.setText(thirdMenuName); // 设置永远不变的前段说明信息
            text_thi_msg.setTextSize(12); //设置字体12Sp
            text_thi_msg.setTextColor(mContext.getResources().getColor(R.color.black_color_555555));
            thirdLayout.addView(text_thi_msg);
            TextView tv_thi_msgNum_tag = new TextView(context);
            tv_thi_msgNum_tag.setPadding(5, 0, 0, 0);
            CoustomerTextViewColor.setTextViewColor(context, tv_thi_msgNum_tag, thirdMsgNum, itemTag); // 设置基本颜色
            thirdLayout.addView(tv_thi_msgNum_tag);
        }

        // Added even when empty, so every three-column row has the same five children.
        departItemLayout.addView(thirdLayout); // 添加第三个分部线性布局
        return departItemLayout;
    }
    /**
     * 用于构建每行的两个事项（线性布局）
     * @return 返回类型为LinearLayout，每行的两个事项包括竖向的线条
     */
    private LinearLayout generateSubItem(Context context, String firstMsgNum, String firstTypeCode, String firstMenuName,String secondMsgNum,
                                         String secondTypeCode, String secondMenuName){
        // Builds one horizontal row of two cells, each half the screen wide, with one vertical
        // line between them, using 14 sp text where the three-column builder uses 12 sp.
        LogManagerControl.ShowLog(TAG, "调用generateSubItem()方法,每次画2个分部", "V");
        LogManagerControl.ShowLog(TAG, "firstMenuName=" + firstMenuName + ",secondMenuName=" + secondMenuName, "V");
        LinearLayout subItemLayout = new LinearLayout(context); // 每行的两项事项（线性布局）
        subItemLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
        LinearLayout.LayoutParams item_ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 设置线性布局自适应宽高
        subItemLayout.setLayoutParams(item_ll_params);

        /** 第一个分部布局 */
        LinearLayout firstLayout = new LinearLayout(context); // 第1个独立的分部（线性布局）
        firstLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
        // Half of the screen width from MobileMetrics, divided as an int; 1080 pixels gives 540
        // per cell.
        LinearLayout.LayoutParams fir_first_item_ll_params = new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 宽度为屏幕的一半
        firstLayout.setLayoutParams(fir_first_item_ll_params);
        firstLayout.setPadding(40,24,5,24);
        // Same rule as in the three-column builder: count above 0 and a non-empty type code, which
        // becomes the view ID read by onClick.
        if ( !StringUtils.isEmpty(firstMsgNum) ){
            if ( Integer.parseInt(firstMsgNum) > 0 ){
                if (!StringUtils.isEmpty(firstTypeCode)){
                    firstLayout.setId(Integer.parseInt(firstTypeCode));
                    firstLayout.setOnClickListener(this);
                }
            }
        }
        TextView tv_fir_msg = new TextView(context);
        if (!(firstMenuName == null) && !("".equals(firstMenuName))){
            tv_fir_msg.setText(firstMenuName); // 设置永远不变的前段说明信息
            tv_fir_msg.setTextSize(14); //设置字体14Sp
            tv_fir_msg.setTextColor(mContext.getResources().getColor(R.color.black_color_555555));
        }
        firstLayout.addView(tv_fir_msg);

        TextView tv_fir_msgNum_tag = new TextView(context);
        tv_fir_msgNum_tag.setPadding(5, 0, 0, 0);
        // 两列布局的标志位
        String itemTag = "2";
        // The count view of the first cell is always added, with column tag "2".
        CoustomerTextViewColor.setTextViewColor(context, tv_fir_msgNum_tag, firstMsgNum, itemTag); // 设置基本颜色
        firstLayout.addView(tv_fir_msgNum_tag);
        subItemLayout.addView(firstLayout); // 添加第一个分部线性布局

        /** 画竖着的线条 */
        LinearLayout lineLayout_connect = new LinearLayout(context);
        lineLayout_connect.setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
        LinearLayout.LayoutParams conn_item_ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineLayout_connect.setLayoutParams(conn_item_ll_params);
        LayoutInflater layoutInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lineOnLayoutId = layoutInflate.inflate(R.layout.self_vertical_line_view, null); // 拿到竖着的线条布局文件
        // The padding differs from the three-column separator (22 and 12 instead of 18 and 10) to
        // match the taller two-column cells.
        lineOnLayoutId.setPadding(0, 22, 0, 12); // 设置上下左右空隙
        lineLayout_connect.addView(lineOnLayoutId);
        subItemLayout.addView(lineLayout_connect);

        /** 第二个分部布局 */
        LinearLayout secondLayout = new LinearLayout(context);  // 第2个独立的分部（线性布局）
        secondLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置水平排列
        LinearLayout.LayoutParams sec_first_item_ll_params = new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 宽度为屏幕的一半
        secondLayout.setLayoutParams(sec_first_item_ll_params);
        secondLayout.setPadding(40,24,0,24);
        // As in the three-column builder, an empty second name leaves a blank half-width cell with
        // no listener.
        if ( !StringUtils.isEmpty(secondMenuName) ){
            if (!StringUtils.isEmpty(secondMsgNum)){
                if ( (Integer.parseInt(secondMsgNum) > 0) ){
                    if (!StringUtils.isEmpty(secondTypeCode)){
                        secondLayout.setId(Integer.parseInt(secondTypeCode));
                        secondLayout.setOnClickListener(this);
                    }
                }
            }
            TextView text_sec_msg = new TextView(context);
            text_sec_msg.setText(secondMenuName); // 设置永远不变的前段说明信息
            text_sec_msg.setTextSize(14); //设置字体14Sp
            text_sec_msg.setTextColor(mContext.getResources().getColor(R.color.black_color_555555));
            secondLayout.addView(text_sec_msg);
            TextView tv_sec_msgNum_tag = new TextView(context);
            tv_sec_msgNum_tag.setPadding(5, 0, 0, 0);
            CoustomerTextViewColor.setTextViewColor(context, tv_sec_msgNum_tag, secondMsgNum, itemTag); // 设置基本颜色
            secondLayout.addView(tv_sec_msgNum_tag);
        }
        subItemLayout.addView(secondLayout); // 添加第二个分部线性布局
        return subItemLayout;
    }

    /**
     * 处理点击事件，进入事项办理页面
     * @param view 每个点击的事项
     */
    @Override
    public void onClick(View view) {
        // The ID was set from the item's menu ID when the cell was built; only cells given this
        // listener reach here, and each of those had an ID set.
        int id = view.getId();
        LogManagerControl.ShowLog(TAG,"当前控件的ID为view.getId()=" + view.getId(),"V");
        // Walks every group and item to find those whose menu ID parses to the clicked view's ID.
        if (mGroupNum > 0){
            for (int i =0; i < mGroupNum; i++){
                List<ExecuteItemBean> departMsg = mDepartMsgBean.get(i);
                int size = departMsg.size(); // 该分组有size个事项
                if (size > 0){
                    for (int j = 0; j < size; j++) {
                        // Overwrites the shared static cursor, so after a match it holds the
                        // clicked item.
                        mExecuteItemBean = departMsg.get(j);
                        String typeId = mExecuteItemBean.getMenuId(); // 拿到每个事项的菜单ID
                        if (typeId != null && !("".equals(typeId))){
                            // Integer.parseInt runs for every item with a non-empty menu ID before
                            // the match is known, so a non-numeric ID in any group throws
                            // NumberFormatException here.
                            if (id == Integer.parseInt(typeId)){ // 点击的控件的ID等于事项的菜单ID
                                Intent mIntent = new Intent();
                                Bundle bundle = new Bundle();

                                bundle.putString("flag", "1");
                                StringBuilder sBuilder = new StringBuilder();
                                // The title joins the service type ID, the menu ID and "1" with
                                // underscores; service type "12" and menu ID "305" give
                                // "12_305_1".
                                sBuilder.append(mServiceTypeId).append("_").append(typeId).append("_").append("1");

                                String title = sBuilder.toString();

                                bundle.putString("title", title);
                                // The menu ID is passed under "companyid" as well as inside the
                                // title.
                                bundle.putString("companyid", typeId);
                                bundle.putString("typecode", mTypeCode); // 类型代码
                                bundle.putString("menuName",mMenuName); // 菜单名称
                                bundle.putString("matterType",mMatterType); // 事项类型
                                mIntent.putExtras(bundle);
                                // The host activity starts the screen with startActivityForResult,
                                // so the result goes to that activity's onActivityResult under the
                                // request code from GeneralZoneSecondBusinessActivity, not to this
                                // fragment.
                                mIntent.setClass(mContext, MattersTodoProcessActivity.class);
                                ((Activity) mContext).startActivityForResult(mIntent, GeneralZoneSecondBusinessActivity.GENERALZONESECONDBUSINESS_ACTIVITY_BACK_CODE);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                // Leaves only the loop over the current group; the outer loop
                                // still goes on through the later groups.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Left empty; cells report clicks through onClick, since no adapter view here uses this
     * listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}

/*
 * Shows a modal agreement dialog whose confirm button is enabled and turns red only while the
 * agree checkbox is ticked. The constructor first inflates the layout and sizes the window, then
 * finds the views and wires the checkbox and close icon. Callers attach their confirm handler
 * through setConfirmClickListener after construction. Tapping outside does not close the dialog;
 * the close icon does.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.com.pelveno.fang_com.R;

/**
 * 阅读钱包服务协议
 */

public class WalletServiceAgreementDialog extends Dialog {


    private CheckBox cb_agree;
    private Button btn_confirm;
    private ImageView iv_close;
    private Context mContext;

    //勾选框监听器
    CheckBox.OnCheckedChangeListener click = new CheckBox.OnCheckedChangeListener() {

        // Reads the state from cb_agree rather than the isChecked argument; for this one checkbox
        // both agree. The button color and enabled state always change together.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (cb_agree.isChecked()) {
                btn_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.red_background_df3031));
                btn_confirm.setEnabled(true);
            } else {
                btn_confirm.setBackgroundColor(mContext.getResources().getColor(R.color.button_not_get_verification_code_b3b6be));
                btn_confirm.setEnabled(false);
            }
        }
    };
    public WalletServiceAgreementDialog(Context context) {
        super(context, R.style.actionSheetdialog);
        this.mContext = context;
        // init must run first, because the view lookups below use findViewById, which finds
        // nothing before setContentView has run.
        init(R.layout.dialog_wallet_service_agreement);

        setWalletServiceAgreementDialog();
    }

    /**
     * 设置其他属性
     * @param id
     */
    private void init(int id) {
        this.setContentView(id);
        this.setCanceledOnTouchOutside(false);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;

        float density = dm.density;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();    //获取对话框当前的参数值
        // For a 1080 by 1920 pixel screen this gives a window 972 pixels wide and 1632 pixels
        // tall, since the casts truncate.
        lp.width = (int) (deviceWidth * 0.9);                            //宽度为屏幕宽度的90%
        lp.height = (int) (deviceHeight * 0.85);                         //高度为屏幕高度的85%
        dialogWindow.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);  //设置提示框的位置
        // With TOP gravity, y is an offset in pixels down from the top edge.
        lp.y = 62;                                                       //设置纵坐标的位置
        lp.windowAnimations = 0; //不使用窗口弹出动画
        // Assigning replaces every flag already on the window with dim-behind alone, and dimAmount
        // then sets the dimming to 60 percent.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.6f;
        lp.format = PixelFormat.TRANSPARENT;
        dialogWindow.setAttributes(lp);
    }


    private void setWalletServiceAgreementDialog() {

        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        iv_close = (ImageView) findViewById(R.id.iv_close);


        //---- 调用同意协议按钮监听，改变确认协议背景
        cb_agree.setOnCheckedChangeListener(click);


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Works only after the constructor has run, since btn_confirm is set there. The listener fires
     * only while the button is enabled, which is while the box is ticked.
     */
    public  void setConfirmClickListener(View.OnClickListener listener){
        btn_confirm.setOnClickListener(listener);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}

/*
 * Builds a dialog with no title bar from a Builder. The dialog holds a centered title, an optional
 * caller-supplied content view and up to two equal-width buttons. create() assembles the whole
 * layout in code. The buttons only call their listeners with the dialog and the button constant
 * and never dismiss it, so closing the dialog is up to the listener.
 */
package com.solvivo.zxchat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 修改群名片的对话框：标题、编辑内容、取消和确定按钮。按钮点击后不自动关闭，由回调决定
 */
public class ModifyCardDialog extends Dialog {

	public ModifyCardDialog(Context context) {
		super(context);
	}

	/**
	 * The setters only store values, and every setter returns this so calls can be chained.
	 * Nothing is built until create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public ModifyCardDialog create() {
			// The variable is final so that the button click handlers can pass this dialog to the
			// listeners.
			final ModifyCardDialog dialog = new ModifyCardDialog(context);
			// The title bar has to be removed before setContentView, because Android rejects
			// window features that are requested after content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			float density = context.getResources().getDisplayMetrics().density;
			// 16 dp is converted to pixels: at a density of 2 this is 32 px of padding on every
			// side.
			int padding = (int) (16 * density);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(padding, padding, padding, padding);

			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			titleView.setTextColor(Color.parseColor("#333333"));
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView);

			if (contentView != null) {
				// A view can have only one parent, so the content view is detached from any
				// earlier parent. This also lets create() be called again with the same view.
				if (contentView.getParent() != null) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// A button is added only when its text was set. When both are set, the negative button
			// is on the left.
			if (negativeButtonText != null) {
				Button negative = new Button(context);
				negative.setText(negativeButtonText);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If no listener was given, clicking does nothing and the dialog stays
						// open.
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
				// A width of 0 with weight 1 makes the buttons split the row equally.
				buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			if (positiveButtonText != null) {
				Button positive = new Button(context);
				positive.setText(positiveButtonText);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
				buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}
	}
}

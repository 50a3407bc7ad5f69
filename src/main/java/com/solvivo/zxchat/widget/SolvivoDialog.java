/*
 * Assembles a themed dialog from stored settings. The Builder setters record the title, message,
 * icon, button texts with their listeners, an optional content view and cancelability, and
 * create() inflates the frame layout and fills it from those fields. Setters may be called in any
 * order, since nothing is read until create(), and show() is create() followed by Dialog.show().
 * Button clicks only forward to the given listeners with the dialog and a DialogInterface button
 * constant; nothing here dismisses the dialog on a click.
 */
package com.solvivo.zxchat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

public class SolvivoDialog extends Dialog {

	public SolvivoDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SolvivoDialog(Context context, int theme) {
		super(context, theme);
	}

	public SolvivoDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private OnClickListener mPositiveButtonListener;
		private OnClickListener mNegativeButtonListener;
		private View mContentView;
		private Integer mIconId;
		/**
		 * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called;
		 * it is applied at the end of create().
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * Returns void, unlike the other setters, so it cannot sit inside a chained call.
		 */
		public void setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			// getText returns a CharSequence; the cast works only when the resource holds plain
			// String text, not styled text.
			this.mTitle = (String) mContext.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param messageId
		 * @return
		 */
		public Builder setMessage(int messageId) {
			// Same cast rule as setTitle(int): the resource must hold plain, unstyled text.
			this.mMessage = (String) mContext.getText(messageId);
			return this;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		/**
		 * Set the Dialog icon from resource
		 * 
		 * @param iconId
		 * @return
		 */
		public Builder setIcon(int iconId) {
			this.mIconId = iconId;
			return this;
		}

		/**
		 * Set the Dialog view
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.mContentView = v;
			return this;
		}

		/**
		 * Set the Dialog view
		 * 
		 * @param contentViewId
		 * @return
		 */
		public Builder setContentView(int contentViewId) {
			// Inflated with no parent, so layout_ attributes on its root are ignored; when no
			// message is set, create() gives it MATCH_PARENT width, WRAP_CONTENT height and
			// margins.
			this.mContentView = LayoutInflater.from(mContext).inflate(
					contentViewId, null);
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.mPositiveButtonText = (String) mContext
					.getText(positiveButtonText);
			this.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.mPositiveButtonText = positiveButtonText;
			this.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.mNegativeButtonText = (String) mContext
					.getText(negativeButtonText);
			this.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.mNegativeButtonText = negativeButtonText;
			this.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * create the solvivo dialog object
		 * 
		 * @return
		 */
		public SolvivoDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final SolvivoDialog dialog = new SolvivoDialog(mContext,
					R.style.zxchat_Theme_Light_Dialog);
			View layout = inflater.inflate(R.layout.zxchat_solvivo_dialog_frame,
					null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			ImageView iv_icon = (ImageView) layout.findViewById(R.id.iv_icon);
			// Without an icon id, the icon view keeps whatever visibility the frame layout gives
			// it.
			if (mIconId != null) {
				iv_icon.setImageResource(mIconId);
				iv_icon.setVisibility(View.VISIBLE);
			}

			((TextView) layout.findViewById(R.id.tv_title)).setText(mTitle);
			ViewGroup ll_viewgroup = (ViewGroup) layout
					.findViewById(R.id.ll_viewgroup);
			View v_content = inflater.inflate(
					R.layout.zxchat_solvivo_dialog_content, null);
			// Added before the message and body lookups below, so those findViewById calls on
			// layout also reach views inside this inflated content.
			ll_viewgroup.addView(v_content);
			// The button layout depends on which texts are set. Both texts give btn_ok as positive
			// and btn_cancel as negative, one text uses btn_cancel alone, and none hides the whole
			// ll_button row. A null listener leaves that button with no click handler.
			if (mPositiveButtonText != null && mNegativeButtonText != null) {
				// two buttons
				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				btn_ok.setText(mPositiveButtonText);
				if (mPositiveButtonListener != null) {
					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mPositiveButtonListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
				Button btn_cancel = (Button) layout
						.findViewById(R.id.btn_cancel);
				btn_cancel.setText(mNegativeButtonText);
				if (mNegativeButtonListener != null) {
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {

				if (mPositiveButtonText != null || mNegativeButtonText != null) {
					// one button
					((Button) layout.findViewById(R.id.btn_ok))
							.setVisibility(View.GONE);
					// With a single text, the visible button is always btn_cancel. It reports
					// BUTTON_POSITIVE when only the positive text is set, else BUTTON_NEGATIVE.
					Button btn_cancel = (Button) layout
							.findViewById(R.id.btn_cancel);
					if (mNegativeButtonText == null) {
						btn_cancel.setText(mPositiveButtonText);
						if (mPositiveButtonListener != null) {
							btn_cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									mPositiveButtonListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
						}
					} else {
						btn_cancel.setText(mNegativeButtonText);
					}
					// Registered after the positive branch, so a non-null negative listener
					// replaces any positive listener set on btn_cancel above.
					if (mNegativeButtonListener != null) {
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								mNegativeButtonListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
					}
				} else {
					// no bottom button
					layout.findViewById(R.id.ll_button).setVisibility(
							View.GONE);
				}
			}
			// A message takes priority: when both a message and a content view are set, only the
			// message is shown and the content view is never attached.
			if (mMessage != null) {
				TextView tv_message = (TextView) layout
						.findViewById(R.id.tv_message);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(mMessage);
			} else if (mContentView != null) {
				LinearLayout ll_message = (LinearLayout) layout
						.findViewById(R.id.ll_body);
				// Clears ll_body's inflated children so the custom view replaces them rather than
				// sitting beside them.
				ll_message.removeAllViews();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so this is 10 px above and 5 px below regardless of
				// screen density.
				layoutParams.setMargins(0, 10, 0, 5);
				// A view can have only one parent, so calling create() twice on a builder holding
				// the same content view throws IllegalStateException on the second add.
				ll_message.addView(mContentView, layoutParams);
			}
			dialog.setContentView(layout);
			dialog.setCancelable(this.mCancelable);
			return dialog;
		}

		public SolvivoDialog show() {
			SolvivoDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}

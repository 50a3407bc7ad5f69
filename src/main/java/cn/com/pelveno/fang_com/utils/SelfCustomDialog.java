/*
 * Builds a dialog in code: a white vertical layout holding a centered title, the bitmap scaled to
 * the width, and one button. Builder setters only store values and create assembles the views, so
 * setters called after create don't affect that dialog.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带标题、一张图片和确定按钮的对话框（查看大图）
 */
public class SelfCustomDialog extends Dialog {

	public SelfCustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private Bitmap bitmap;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public SelfCustomDialog create() {
			// Final so the click listener below can reach it.
			final SelfCustomDialog dialog = new SelfCustomDialog(context);
			// Must run before setContentView, because requesting a window feature after content is
			// set throws.
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			// 12 dp in px, used as the layout padding and as the space above and below the image.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(padding, padding, padding, padding);

			TextView titleView = new TextView(context);
			// A null title or button text shows as empty.
			titleView.setText(title);
			titleView.setTextColor(Color.BLACK);
			titleView.setTextSize(18);
			titleView.setGravity(Gravity.CENTER);
			layout.addView(titleView);

			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(bitmap);
			// Lets the image's height follow the bitmap's aspect ratio at full width.
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(0, padding, 0, padding);
			layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			Button button = new Button(context);
			button.setText(positiveButtonText);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener receives the dialog with BUTTON_POSITIVE and must dismiss
					// it itself; without a listener, the button just dismisses.
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			layout.addView(button);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}

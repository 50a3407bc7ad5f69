/*
 * Stand-in for BJCA AnySign's signature API. There is no BJCA service or evidence recorder here:
 * showInputDialog opens a handwriting dialog (CanvasView) for a signature slot; on "确定" the inked
 * signature goes to the listeners, and the slot counts as signed. getUploadDataGram gives the
 * stand-in's own data gram, a JSON text: appId, businessNo, templateType, templateSha256 (hex) and
 * signatures [{id, signer {name, id}, keyword, image (PNG, Base64)}]. Nothing is encrypted.
 */
package cn.org.bjca.anysign.android.R2.api;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R2.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R2.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R2.api.Interface.SignatureAPIInterface;
import cn.org.bjca.anysign.android.R2.api.view.CanvasView;

public class SignatureAPI implements SignatureAPIInterface {
	private final Activity activity;
	private final String appId;
	private final List<SignatureObj> objs = new ArrayList<SignatureObj>();
	private final Map<Integer, Bitmap> signatures = new LinkedHashMap<Integer, Bitmap>();
	private int templateType;
	private byte[] template;
	private String businessNo;
	private boolean committed;
	private OnSignatureResultListener resultListener;
	private RecordStatusListener recordListener;

	public SignatureAPI(Activity activity, String channel, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	@Override
	public void setTemplate(int templateType, byte[] template, String businessNo) {
		this.templateType = templateType;
		this.template = template;
		this.businessNo = businessNo;
	}

	@Override
	public void addSignatureObj(SignatureObj obj) {
		objs.add(obj);
	}

	@Override
	public void commit() {
		committed = true;
	}

	@Override
	public void setOnSignatureResultListener(OnSignatureResultListener listener) {
		resultListener = listener;
	}

	@Override
	public void setRecordStatusListener(RecordStatusListener listener) {
		recordListener = listener;
	}

	private SignatureObj obj(int id) {
		for (SignatureObj o : objs) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	@Override
	public void showInputDialog(final int id) {
		SignatureObj o = obj(id);
		if (o == null) {
			throw new IllegalArgumentException("no signature object " + id);
		}
		final Dialog dialog = new Dialog(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(activity);
		title.setText(o.Signer != null && o.Signer.name != null ? o.Signer.name + " 请签名" : "请签名");
		root.addView(title);
		final CanvasView canvas = new CanvasView(activity);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
				activity.getResources().getDisplayMetrics());
		root.addView(canvas, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		LinearLayout buttons = new LinearLayout(activity);
		Button clear = button(buttons, "清除"), cancel = button(buttons, "取消"), ok = button(buttons, "确定");
		root.addView(buttons);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canvas.clear();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (resultListener != null) {
					resultListener.onDialogCancel(id);
				}
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap signature = canvas.getSignature();
				if (signature == null) {
					return;
				}
				signatures.put(id, signature);
				dialog.dismiss();
				if (recordListener != null) {
					recordListener.onStopRecording(id);
				}
				if (resultListener != null) {
					resultListener.onSignatureResult(id, signature);
					resultListener.onDialogDismiss(id);
					resultListener.onBufferSaved(true);
				}
			}
		});
		dialog.setContentView(root);
		dialog.show();
		if (recordListener != null) {
			recordListener.onStartRecording(id);
		}
	}

	private Button button(LinearLayout row, String text) {
		Button b = new Button(activity);
		b.setText(text);
		row.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	@Override
	public boolean isReadyToUpload() {
		if (!committed || signatures.isEmpty()) {
			return false;
		}
		for (SignatureObj o : objs) {
			if (o.nessesary && !signatures.containsKey(o.id)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Object getUploadDataGram() {
		if (!isReadyToUpload()) {
			return null;
		}
		try {
			JSONObject gram = new JSONObject();
			gram.put("appId", appId);
			gram.put("businessNo", businessNo);
			gram.put("templateType", templateType);
			gram.put("templateSha256", template == null ? "" : sha256(template));
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, Bitmap> e : signatures.entrySet()) {
				SignatureObj o = obj(e.getKey());
				JSONObject s = new JSONObject();
				s.put("id", o.id);
				if (o.Signer != null) {
					s.put("signer", new JSONObject().put("name", o.Signer.name).put("id", o.Signer.id));
				}
				if (o.rule != null && o.rule.kwRule != null) {
					s.put("keyword", o.rule.kwRule.keyword);
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				e.getValue().compress(Bitmap.CompressFormat.PNG, 100, png);
				s.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
				list.put(s);
			}
			gram.put("signatures", list);
			return gram.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sha256(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

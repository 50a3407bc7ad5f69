/* Stand-in for BJCA AnySign's API and listener types. */
package cn.org.bjca.anysign.android.R2.api;

import android.graphics.Bitmap;
import android.location.Location;

public final class Interface {
	private Interface() {
	}

	public interface SignatureAPIInterface {
		void setTemplate(int templateType, byte[] template, String businessNo);

		void addSignatureObj(SignatureObj obj);

		void commit();

		void showInputDialog(int id);

		void setOnSignatureResultListener(OnSignatureResultListener listener);

		void setRecordStatusListener(RecordStatusListener listener);

		boolean isReadyToUpload();

		Object getUploadDataGram();
	}

	public interface OnSignatureResultListener {
		void onSignatureResult(int data_type, Bitmap signature);

		void onDialogCancel(int data_type);

		void onDialogDismiss(int data_type);

		void onBufferSaved(boolean status);

		void onDataDeleted(int data_type, boolean status);
	}

	public abstract static class RecordStatusListener {
		public abstract void onStartRecording(int data_type);

		public abstract void onStopRecording(int data_type);

		public abstract void onGeoRequestTimeout(int recordid, int data_type);

		public abstract void onGeoProviderDisabled(int data_type, int requestId, String provider);

		public abstract void onGeoObtained(int data_type, int requestId, Location location);

		public abstract void onDataSaved(int status, Object obj, BioType bioType);

		/** Returning true keeps the recorded data from the SDK; by default it is kept by the SDK. */
		public boolean onInterceptRecordedData(Object buffer, Object eventLog, BioType bioType) {
			return false;
		}
	}
}

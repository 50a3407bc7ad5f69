/* Stand-in for BJCA AnySign's kinds of biometric evidence (none is recorded here). */
package cn.org.bjca.anysign.android.R2.api;

public enum BioType {
	PHOTO, SOUND, VIDEO
}

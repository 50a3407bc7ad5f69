/*
 * Reads the device's active network state into static fields and builds the common request
 * headers. init classifies the connection from its type and access point name, decides whether a
 * system proxy applies, and stores a display name in conn_mode through getApnName, while
 * isConnectionFast rates the link speed. getHeads and getHeadsNoZip lazily cache the device id and
 * app version in static fields and return a fresh header map on each call. All state is static and
 * shared, so its values reflect the most recent init call.
 */
package cn.com.pelveno.fang_com.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @说明: 获取手机联网的参数和设置
 * 
 */
public class Apn {
	/**
	 * Holds one of the TYPE_ constants. init overwrites it, and getApnName turns it into a display
	 * string.
	 */
	public static int M_APN_TYPE = 5; //apn 联网的代理类型  0 : unkown ,1 : net ,2: 3g net,3: 3g wap ,4: wap ,5: wifi

	/**
	 * Only written when init reaches proxy mode, so after a Wi-Fi run it keeps whatever the last
	 * proxy-mode run stored.
	 */
	public static String M_APN_PROXY = null; //  - 代理ip

    public static int M_APN_PORT = 80; //代理port

    /**
     * Only set when a non-empty proxy host is found, otherwise it keeps its previous value.
     */
    public static byte M_PROXY_TYPE = 0; //代理类型 0 移动，1 电信。

    public static boolean M_USE_PROXY = false; // 是否使用代理

    public static boolean is3gOrWifiNetTyp = false; // 是否是3G或Wi-Fi 快速网络

    public static String base64MacAdrress = "";
    
    public static String APN_CMWAP  = "cmwap";  // 移动
    public static String APN_CMNET     = "cmnet";   // 移动
    public static String APN_3GWAP  = "3gwap";  // 移动
    public static String APN_3GNET = "3gnet";  // 移动
    public static String APN_UNIWAP = "uniwap"; // 联通
    public static String APN_UNINET = "uninet"; // 联通
    public static String APN_CTWAP  = "ctwap";  // 电信
    public static String APN_CTNET  = "ctnet";  // 电信
    private static final String PROXY_CTWAP   = "10.0.0.200"; // 电信 的 代理

    public static final byte PROXY_TYPE_CM  = 0;	//移动
    public static final byte PROXY_TYPE_CT  = 1;	//电信

    // 设备标识的类型
    public static final int DEVICE_IMEI = 0;
    public static final int DEVICE_MODEL = 1;	// 设备MODEL

    // 网络类型
    public static final int TYPE_UNKNOWN	= 0;					// 未知
    public static final int TYPE_NET = 1;							// 普通net
    public static final int TYPE_3G_NET = 2;							// 3G net
    public static final int TYPE_3G_WAP = 3;							// 3G wap
    public static final int TYPE_WAP = 4;							// 普通wap
    public static final int TYPE_WIFI = 5;							// Wi-Fi
    
    public static final String APN_UNKNOWN  = "N/A";  // unkown
    public static final String APN_NET      = "Net";   // 普通net
    public static final String APN_3G_NET = "3GNet"; // 3G net
    public static final String APN_3G_WAP = "3GWap"; // 3G wap
    public static final String APN_WAP      = "Wap";   // 普通wap
    public static final String APN_WIFI     = "Wifi";  // Wi-Fi


    public static String version = "";
   
 // 调用请求时 需要添加到header里的公共参数
    public static String imei = "";             //设备唯一标示
    public static String conn_mode = "";        //网络类型
    public static int ispos = 0;                //是否强制显示老版本首页
    public static String model = Build.MODEL;   // android 手机设备的型号 -- 如三星 s4ture
    public static String isfirstpublish = "";   // android 首页得到的是否是添加的动态
    public static String wirelessCheckCode = "";
    
	public static Map<String, String> getHeads() {
		Context context = AppAplication.getSelf();
		Map<String, String> headers = new HashMap<String, String>();

		// Lazily caches the device id. If the lookup yields null or empty text, the header is left
		// out and the lookup is retried on the next call.
		if (StringUtils.isNullOrEmpty(imei))
			imei = Utils.getDeviceId(context);
		if (!StringUtils.isNullOrEmpty(imei))
			headers.put("imei", imei); // 设备唯一标识

		if (StringUtils.isNullOrEmpty(version))
			version = Utils.versionName(context);
		if (!StringUtils.isNullOrEmpty(version))
			headers.put("version", version);// 版本号

		// These four headers are always present, whatever the imei and version lookups returned.
		headers.put("from", "Android"); // 表明是安卓客户端
		headers.put("oa_flag", "1"); // 平台来源：1(安卓客户端)
		headers.put("notEncode", "notEncode");
		headers.put("isoa", "isoa"); // 是否是OA

		// A new map on each call, so callers can add entries without affecting other requests.
		return headers;
	}

	/**
	 * Builds exactly the same headers as getHeads, with the same caching of imei and version.
	 */
	public static Map<String, String> getHeadsNoZip() {
		Context context = AppAplication.getSelf();
		Map<String, String> headers = new HashMap<String, String>();

		if (StringUtils.isNullOrEmpty(imei))
			imei = Utils.getDeviceId(context);
		if (!StringUtils.isNullOrEmpty(imei))
			headers.put("imei", imei); // 设备唯一标识
		if (StringUtils.isNullOrEmpty(version))
			version = Utils.versionName(context);
		if (!StringUtils.isNullOrEmpty(version))
			headers.put("version", version);// 版本号

		headers.put("from", "Android"); // 表明是安卓客户端
		headers.put("oa_flag", "1"); // 平台来源：1(安卓客户端)
		headers.put("notEncode", "notEncode");
		headers.put("isoa", "isoa"); // 是否是OA

		return headers;
	}
	// 为一些全局参数赋值
	public static void init(){
		  
			Context context = AppAplication.getSelf();
			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			   // Runs before the try block, so a failure here reaches the caller, while failures
			   // further down are only printed.
			   NetworkInfo info = cManager.getActiveNetworkInfo();
			  
			try {
				
				imei  = Utils.getDeviceId(context);
				model =Build.MODEL;
				
                M_APN_TYPE = TYPE_UNKNOWN;
                
                is3gOrWifiNetTyp = false;
                String type = null;
                // -1 stands for no active network. With null info, both netType and type keep
                // their defaults, which leads to TYPE_UNKNOWN and then to the proxy check below.
                int netType = -1;
                if(info != null){
	                is3gOrWifiNetTyp = isConnectionFast(info.getType(), info.getSubtype());
	                netType = info.getType();
	                type = info.getExtraInfo();
	                if (type == null) { //取不到接入点名称。
	                    M_APN_TYPE = TYPE_UNKNOWN;
	                } else {
	                    // Normalised so the contains checks match, e.g. " CMWAP " becomes "cmwap".
	                    type = type.trim().toLowerCase();
	                }
                }
                // Wi-Fi skips the APN and proxy handling, so M_APN_PROXY and M_APN_PORT are not
                // updated.
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    M_APN_TYPE = TYPE_WIFI;
                    M_USE_PROXY = false;
                } else {
                    if (type == null) {
                        M_APN_TYPE = TYPE_UNKNOWN;
                    } else if (type.contains(APN_CMWAP) || type.contains(APN_UNIWAP) || type.contains(APN_CTWAP)) { // [cmwap,uniwap,ctwap]
                        M_APN_TYPE = TYPE_WAP;
                    } else if (type.contains(APN_3GWAP)) { // [3gwap 三网通用的wap]
                        M_APN_TYPE = TYPE_3G_WAP;
                    } else if (type.contains(APN_CMNET) || type.contains(APN_UNINET) || type.contains(APN_CTNET)) { // [cmnet,uninet,ctnet]
                        M_APN_TYPE = TYPE_NET;
                    } else if (type.contains(APN_3GNET)) { // [3g net]
                        M_APN_TYPE = TYPE_3G_NET;
                    } else {
                        M_APN_TYPE = TYPE_UNKNOWN;// 未知的接入点
                    }

                    M_USE_PROXY = false;
                    // Only TYPE_WAP and TYPE_UNKNOWN enter this branch, and the proxy host decides
                    // the final type. For example, APN "cmwap" with no default host ends as
                    // TYPE_NET with M_USE_PROXY false and conn_mode "Net". With a host set, it
                    // stays TYPE_WAP and uses the proxy.
                    if (isProxyMode(M_APN_TYPE)) {
                        M_APN_PROXY = Proxy.getDefaultHost();
                        M_APN_PORT  = Proxy.getDefaultPort();
                        if (M_APN_PROXY != null) {
                            M_APN_PROXY = M_APN_PROXY.trim();
                        }
                        if (M_APN_PROXY == null || "".equals(M_APN_PROXY)) {
                            M_USE_PROXY = false;
                            M_APN_TYPE = TYPE_NET; // [无代理，按 net 通道处理]
                        } else {
                            M_USE_PROXY = true;
                            M_APN_TYPE = TYPE_WAP; // [有代理，按 wap 通道处理]
                            // Any proxy host other than the PROXY_CTWAP address is treated as
                            // PROXY_TYPE_CM.
                            if (PROXY_CTWAP.equals(M_APN_PROXY)) {
                                M_PROXY_TYPE = PROXY_TYPE_CT; //电信
                            } else {
                                M_PROXY_TYPE = PROXY_TYPE_CM; //移动
                            }
                        }
                    }
                }
				// Skipped if an exception is thrown above, which leaves conn_mode at its earlier
				// value.
				conn_mode = Apn.getApnName(M_APN_TYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}	
	}
    /**
     * @param apnType apn状态.
     * @return 是否使用代理模式 (cmwap,ctwap)
     */
    private static boolean isProxyMode(int apnType) {
        // Treats an unknown access point like a wap one, so init asks the system for a proxy in
        // both cases.
        return TYPE_WAP == apnType || TYPE_UNKNOWN == apnType;
    }
 
    
    /**
     * @return apn的名称.
     */
    public static String getApnName(int apnStatus) {
        String apnName = Apn.APN_UNKNOWN; // N/A
        // Values without a case, such as TYPE_UNKNOWN or any out-of-range number, keep the
        // default. For example, 5 gives "Wifi" and 0 gives "N/A".
        switch (apnStatus) {
        case Apn.TYPE_NET:
            apnName = Apn.APN_NET;
            break;
        case Apn.TYPE_3G_NET:
            apnName = Apn.APN_3G_NET;
            break;
        case Apn.TYPE_3G_WAP:
            apnName = Apn.APN_3G_WAP;
            break;
        case Apn.TYPE_WAP:
            apnName = Apn.APN_WAP;
            break;
        case Apn.TYPE_WIFI:
            apnName = Apn.APN_WIFI;
            break;
        }
        return apnName;
    }
    
        
    /**
         * 判断当前网络是否为快速网络 (Wi-Fi 或部分3G)
         * @param type 网络类型
         * @param subType 网络子类型
         * @return 是否为快速网络
         */
        public static boolean isConnectionFast(int type, int subType){
            // Wi-Fi always counts as fast, and this branch also prints a line to standard output
            // on each call.
            if(type==ConnectivityManager.TYPE_WIFI){
                System.out.println("CONNECTED VIA WIFI");
                return true;
            }else if(type==ConnectivityManager.TYPE_MOBILE){
                // Only the EVDO, HSDPA, HSPA, HSUPA and UMTS subtypes count as fast. Any subtype
                // without a case, LTE included, falls to the default and returns false.
                switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:      return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:       return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:       return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:     return true; // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:     return true; // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:       return false; // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:      return true; // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:       return true; // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:      return true; // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:       return true; // ~ 400-7000 kbps
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return false;
                }
            }else{
            // Any other network type, such as Ethernet or Bluetooth, rates as slow.
            return false;
            }
        }

}

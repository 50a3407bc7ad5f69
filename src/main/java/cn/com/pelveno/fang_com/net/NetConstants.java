/*
 * Abstract base that supplies shared request constants and two overridable hooks whose defaults do
 * nothing: getContentByString returns null and close is empty.
 */
package cn.com.pelveno.fang_com.net;

import java.io.IOException;
import java.io.InputStream;

public abstract class NetConstants {
	public static final String METHOD = "method";
	public static final boolean HTTP_METHOD_GET = false;
	
    public static final String ENCODING = "UTF-8";
    public static final String ENCODING_GBK = "GBK";
    
    public static final String MD = "eO=vprX-~(b&PpUUy{)De\u547cc#\u5ce6tMgWQ\u5927-!z9\u5e62pn}V8A\u4e2dFncf\u5321wd2+s~L!9m63+Yq*k<";
    public static final String LIVE_MD = "eBE>UR*/P~m,PIY\u89d214PN(rltuRW&>]Ly\u6bcf6,ilG=[ZlL?\";Mz.\u6b22P6>`9;|%\u731c,y{W5";
    
    /**
     * 获取请求报文内容，默认返回 null。
     */
    public String getContentByString(InputStream is) throws IOException{
    	// Callers must handle null, since subclasses that do not override this never read the
    	// stream.
    	return null;
    }
    
    /**
     * 关闭连接，默认不做处理。
     */
    public void close(){
    	
    }
}

/*
 * Response wrapper that adds one AllQABean payload to BaseBean through getData and setData.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class QADetailsBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {
    private AllQABean data;

    public AllQABean getData() {
        return data;
    }

    public void setData(AllQABean data) {
        this.data = data;
    }
}

/*
 * Response wrapper that adds one ProducesDataBean payload, holding a default id and a product
 * list, to BaseBean.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class FeedbackProduceBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {
    private ProducesDataBean data;

    public ProducesDataBean getData() {
        return data;
    }

    public void setData(ProducesDataBean data) {
        this.data = data;
    }
}

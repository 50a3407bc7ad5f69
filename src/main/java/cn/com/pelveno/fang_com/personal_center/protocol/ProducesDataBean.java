/*
 * Holds a default id and a list of ProducesListBean entries. Because the class is Serializable,
 * writing it with Java serialization also requires the list and every element in it to be
 * serializable, or the write fails with NotSerializableException.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.io.Serializable;
import java.util.List;

public class ProducesDataBean implements Serializable {

    private String defaultid;
    private List<ProducesListBean> productlist;

    public String getDefaultid() {
        return defaultid;
    }

    public void setDefaultid(String defaultid) {
        this.defaultid = defaultid;
    }

    public List<ProducesListBean> getProductlist() {
        return productlist;
    }

    public void setProductlist(List<ProducesListBean> productlist) {
        this.productlist = productlist;
    }
}

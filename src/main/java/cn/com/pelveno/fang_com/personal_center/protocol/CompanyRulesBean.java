/*
 * Holds a reply with error, code and message text and a Data object of document details. Data
 * keeps its list entries as a raw Gson JsonArray rather than typed objects, so a caller that wants
 * typed rows must convert each element itself, for example into the Datas class. Both nested
 * classes are non-static, and every scalar value is a String.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import com.google.gson.JsonArray;

public class CompanyRulesBean {
    
    private String error;
    /**
     * code is text here; compare with equals rather than ==.
     */
    private String code;
    private String message;
    /**
     * null until set; check it before calling getData().getDatas().
     */
    private Data data;
    
    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public Data getData() {
        return data;
    }
    public void setData(Data data) {
        this.data = data;
    }
    
    /**
     * Non-static inner class: direct construction needs an enclosing CompanyRulesBean, as in
     * outer.new Data().
     */
    public class Data {
        private String fawenjigou;
        private String shouwenjigou;
        private String docno;
        /**
         * picUrl and docUrl are stored as given; nothing checks their form.
         */
        private String picUrl;
        private String fabuDate;
        private String doctopic;
        private String topShow;
        private String docUrl;
        private String chaosongren;
        /**
         * Kept as a Gson JsonArray, so elements are untyped JsonElement values; reading one needs
         * getAsJsonObject() or a Gson conversion, and the getter returns the same array object, so
         * changes made through it affect this bean.
         */
        private JsonArray datas;
        private String effectivedate;
        /**
         * total is text; Integer.parseInt on it throws NumberFormatException when it is null or
         * not a whole number.
         */
        private String total;
        public String getShouwenjigou() {
            return shouwenjigou;
        }
        public void setShouwenjigou(String shouwenjigou) {
            this.shouwenjigou = shouwenjigou;
        }
        public String getDocno() {
            return docno;
        }
        public void setDocno(String docno) {
            this.docno = docno;
        }
        public String getPicUrl() {
            return picUrl;
        }
        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }
        public String getFabuDate() {
            return fabuDate;
        }
        public void setFabuDate(String fabuDate) {
            this.fabuDate = fabuDate;
        }
        public String getDoctopic() {
            return doctopic;
        }
        public void setDoctopic(String doctopic) {
            this.doctopic = doctopic;
        }
        public String getTopShow() {
            return topShow;
        }
        public void setTopShow(String topShow) {
            this.topShow = topShow;
        }
        public String getDocUrl() {
            return docUrl;
        }
        public void setDocUrl(String docUrl) {
            this.docUrl = docUrl;
        }
        public String getChaosongren() {
            return chaosongren;
        }
        public void setChaosongren(String chaosongren) {
            this.chaosongren = chaosongren;
        }
        public String getFawenjigou() {
            return fawenjigou;
        }
        public void setFawenjigou(String fawenjigou) {
            this.fawenjigou = fawenjigou;
        }
        public String getEffectivedate() {
            return effectivedate;
        }
        public void setEffectivedate(String effectivedate) {
            this.effectivedate = effectivedate;
        }
        public JsonArray getDatas() {
            return datas;
        }
        public void setDatas(JsonArray datas) {
            this.datas = datas;
        }
        public String getTotal() {
            return total;
        }
        public void setTotal(String total) {
            this.total = total;
        }
    }
    
    
    /**
     * Also a non-static inner class; it is not the type of any field in this file, and Data.datas
     * holds untyped JSON instead.
     */
    public class Datas {
        /**
         * Field names mix cases (DOCCONTENT beside unreadSign and createdate); a reader that maps
         * JSON keys by field name needs the keys spelled in the same case.
         */
        private String unreadSign;
        private String DOCCONTENT;
        private String BROWSENUM;
        private String DOCID;
        private String DOCSENDER;
        private String DOCSTATUS;
        private String DOCTITLE;
        /**
         * EFFECTIVEDATE here and effectivedate in Data are separate fields in separate classes;
         * nothing copies one into the other.
         */
        private String EFFECTIVEDATE;
        private String SENDTOINFO;
        /**
         * createdate and expirationdate are unchecked text; nothing here ensures one comes before
         * the other.
         */
        private String createdate;
        private String expirationdate;
        public String getUnreadSign() {
            return unreadSign;
        }
        public void setUnreadSign(String unreadSign) {
            this.unreadSign = unreadSign;
        }
        public String getDOCCONTENT() {
            return DOCCONTENT;
        }
        public void setDOCCONTENT(String DOCCONTENT) {
            this.DOCCONTENT = DOCCONTENT;
        }
        public String getBROWSENUM() {
            return BROWSENUM;
        }
        public void setBROWSENUM(String BROWSENUM) {
            this.BROWSENUM = BROWSENUM;
        }
        public String getDOCID() {
            return DOCID;
        }
        public void setDOCID(String DOCID) {
            this.DOCID = DOCID;
        }
        public String getDOCSENDER() {
            return DOCSENDER;
        }
        public void setDOCSENDER(String DOCSENDER) {
            this.DOCSENDER = DOCSENDER;
        }
        public String getDOCSTATUS() {
            return DOCSTATUS;
        }
        public void setDOCSTATUS(String DOCSTATUS) {
            this.DOCSTATUS = DOCSTATUS;
        }
        public String getDOCTITLE() {
            return DOCTITLE;
        }
        public void setDOCTITLE(String DOCTITLE) {
            this.DOCTITLE = DOCTITLE;
        }
        public String getEFFECTIVEDATE() {
            return EFFECTIVEDATE;
        }
        public void setEFFECTIVEDATE(String EFFECTIVEDATE) {
            this.EFFECTIVEDATE = EFFECTIVEDATE;
        }
        public String getSENDTOINFO() {
            return SENDTOINFO;
        }
        public void setSENDTOINFO(String SENDTOINFO) {
            this.SENDTOINFO = SENDTOINFO;
        }
        public String getCreatedate() {
            return createdate;
        }
        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }
        public String getExpirationdate() {
            return expirationdate;
        }
        public void setExpirationdate(String expirationdate) {
            this.expirationdate = expirationdate;
        }
        
    }
}

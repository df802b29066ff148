/*
 * Parses the WeChat pay order reply into an order number plus a nested PaySignBean whose seven
 * strings carry the signed request fields. Unlike the Alipay reply, pay_sign here is an object
 * rather than a string, so the two replies need separate classes. Gson fills the fields by name
 * and leaves absent ones null.
 */
package com.obvalia.haowen.app.entitys;

import com.google.gson.annotations.SerializedName;

// Gson reply of the WeChat pay order calls: data.pay_sign holds the PayReq fields.
public class WXPayBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String order_no;
        /**
         * pay_sign is a JSON object here; a string in its place would make Gson fail to parse the
         * reply.
         */
        private PaySignBean pay_sign;

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public PaySignBean getPay_sign() {
            return pay_sign;
        }

        public void setPay_sign(PaySignBean pay_sign) {
            this.pay_sign = pay_sign;
        }
    }

    public static class PaySignBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * package is a Java keyword, so the field is named packageX and SerializedName maps it to
         * the JSON key package. Without the annotation, Gson would look for packageX and leave the
         * field null.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        /**
         * timestamp is kept as a string, as sent, so no numeric conversion happens here.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}

package com.obvalia.haowen.app.entitys;

// Gson reply of the Alipay order calls: data.pay_sign is the signed order string for PayTask.payV2.
public class ALPayBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String order_no;
        private String pay_sign;

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getPay_sign() {
            return pay_sign;
        }

        public void setPay_sign(String pay_sign) {
            this.pay_sign = pay_sign;
        }
    }
}

/*
 * Holds the balance statement as a list of entries, each with a description, a creation time, an
 * amount and two int codes. Gson fills them by field name, and getData() is null when the reply
 * lacks data.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the balance statement.
public class YuEBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String explain;
        private String create_time;
        /**
         * money is a raw string, so summing entries needs an explicit parse of each value.
         */
        private String money;
        /**
         * type and pay_type are server-defined ints that are not interpreted here; an absent key
         * reads 0.
         */
        private int type;
        private int pay_type;

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPay_type() {
            return pay_type;
        }

        public void setPay_type(int pay_type) {
            this.pay_type = pay_type;
        }
    }
}

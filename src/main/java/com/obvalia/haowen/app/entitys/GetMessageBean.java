/*
 * Holds the consultation rows returned for a user as a list. getData() is null when the reply has
 * no data key, so a caller reading the first row must check for that and for an empty list.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of api/v1/chat/content: state of the consultation with a user.
public class GetMessageBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * status and type are ints, so a missing key reads as 0, not null.
         */
        private int status;
        private String by_uid;
        private int type;
        private String order_no;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getBy_uid() {
            return by_uid;
        }

        public void setBy_uid(String by_uid) {
            this.by_uid = by_uid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }
    }
}

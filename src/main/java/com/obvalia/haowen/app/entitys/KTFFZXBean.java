/*
 * Carries the paid consultation settings both ways: Gson parses the list from replies, and
 * DataBean objects are written back with the same key names. For that reason topic_id, topic_name,
 * describe and price must keep these spellings.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the paid consultation settings; DataBean is also sent back as JSON.
public class KTFFZXBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String describe;
        private String topic_name;
        private String topic_id;
        /**
         * price is kept as the string the server sends. Any arithmetic on it needs an explicit
         * parse, which throws on an empty or null value.
         */
        private String price;

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getTopic_name() {
            return topic_name;
        }

        public void setTopic_name(String topic_name) {
            this.topic_name = topic_name;
        }

        public String getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(String topic_id) {
            this.topic_id = topic_id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}

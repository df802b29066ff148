/*
 * Models one row per order in the order list replies. A row carries goods_id, topic_name and price
 * at the top level, and nests teach and goods as the same TeachBean and GoodsBean types that
 * OrderBean uses. Gson fills them by field name, so a row that lacks one of the nested objects
 * leaves it null.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the order lists (consultation, tutoring, goods).
public class OrderListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String id;
        private String goods_id;
        private String topic_name;
        private String price;
        /**
         * pay_status is an int and reads 0 when absent.
         */
        private int pay_status;
        /**
         * comment is typed Object, so Gson keeps whatever JSON value arrives in its generic form,
         * such as a map for an object. Callers can only test it for null or inspect its runtime
         * type.
         */
        private Object comment;
        private OrderBean.TeachBean teach;
        private OrderBean.GoodsBean goods;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getTopic_name() {
            return topic_name;
        }

        public void setTopic_name(String topic_name) {
            this.topic_name = topic_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getPay_status() {
            return pay_status;
        }

        public void setPay_status(int pay_status) {
            this.pay_status = pay_status;
        }

        public Object getComment() {
            return comment;
        }

        public void setComment(Object comment) {
            this.comment = comment;
        }

        public OrderBean.TeachBean getTeach() {
            return teach;
        }

        public void setTeach(OrderBean.TeachBean teach) {
            this.teach = teach;
        }

        public OrderBean.GoodsBean getGoods() {
            return goods;
        }

        public void setGoods(OrderBean.GoodsBean goods) {
            this.goods = goods;
        }
    }
}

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
        private int pay_status;
        private Object comment;
        private TeachBean teach;
        private GoodsBean goods;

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

        public TeachBean getTeach() {
            return teach;
        }

        public void setTeach(TeachBean teach) {
            this.teach = teach;
        }

        public GoodsBean getGoods() {
            return goods;
        }

        public void setGoods(GoodsBean goods) {
            this.goods = goods;
        }
    }

    public static class TeachBean {

        private String disciplines_name;
        private String price;

        public String getDisciplines_name() {
            return disciplines_name;
        }

        public void setDisciplines_name(String disciplines_name) {
            this.disciplines_name = disciplines_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    public static class GoodsBean {

        private String content;
        private String price;
        private String cover_img01;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCover_img01() {
            return cover_img01;
        }

        public void setCover_img01(String cover_img01) {
            this.cover_img01 = cover_img01;
        }
    }
}

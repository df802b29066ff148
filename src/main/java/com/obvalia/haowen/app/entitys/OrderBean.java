/*
 * Models one order's detail as a flat DataBean plus three nested objects: teach, goods and
 * comment. Gson fills each one by field name, and a nested object the reply does not contain stays
 * null, so readers must null-check teach, goods and comment before reading them. OrderListBean
 * reuses TeachBean and GoodsBean, so their fields also govern how the order lists are parsed.
 */
package com.obvalia.haowen.app.entitys;

// Gson reply of one order's detail.
public class OrderBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String topic_name;
        /**
         * price appears here and also in TeachBean and GoodsBean, each as a raw string; the caller
         * picks which one a screen shows.
         */
        private String price;
        private String order_no;
        private String create_time;
        /**
         * start_time and over_time are kept as raw strings alongside create_time; nothing here
         * parses or orders them.
         */
        private String start_time;
        private String over_time;
        /**
         * pay_type and pay_status are ints, so a missing key reads as 0. Their values are defined
         * by the server and are not interpreted in this class.
         */
        private int pay_type;
        private int pay_status;
        private TeachBean teach;
        private GoodsBean goods;
        private CommentBean comment;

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

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getOver_time() {
            return over_time;
        }

        public void setOver_time(String over_time) {
            this.over_time = over_time;
        }

        public int getPay_type() {
            return pay_type;
        }

        public void setPay_type(int pay_type) {
            this.pay_type = pay_type;
        }

        public int getPay_status() {
            return pay_status;
        }

        public void setPay_status(int pay_status) {
            this.pay_status = pay_status;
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

        public CommentBean getComment() {
            return comment;
        }

        public void setComment(CommentBean comment) {
            this.comment = comment;
        }
    }

    /**
     * The nested teach object. It is shared with OrderListBean.DataBean, so adding or renaming a
     * field here changes how both replies are parsed.
     */
    public static class TeachBean {

        private String phases_name;
        private String disciplines_name;
        private String price;

        public String getPhases_name() {
            return phases_name;
        }

        public void setPhases_name(String phases_name) {
            this.phases_name = phases_name;
        }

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

    /**
     * The nested goods object, also shared with OrderListBean.DataBean.
     */
    public static class GoodsBean {

        /**
         * cover_img01 must match the JSON key exactly, digits included, for Gson to fill it.
         */
        private String cover_img01;
        private String content;
        private String price;

        public String getCover_img01() {
            return cover_img01;
        }

        public void setCover_img01(String cover_img01) {
            this.cover_img01 = cover_img01;
        }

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
    }

    /**
     * The nested comment object; it stays null when the reply has none.
     */
    public static class CommentBean {

        private String comment_content;
        /**
         * score is a string, so it must be parsed before use as a number.
         */
        private String score;

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}

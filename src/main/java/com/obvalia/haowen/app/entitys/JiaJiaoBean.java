/*
 * Holds a response envelope of status, result code, message and a list of items. The nested
 * DataBean is a separate class from the top-level entitys.DataBean; inside this file the simple
 * name means this nested one. Its nested UserinfoBean, AttentionBean and EducationBean mirror
 * those in entitys.DataBean field by field, but are distinct types, so instances cannot be passed
 * where the other class's type is expected. Items are read and written through getters and
 * setters, while the nested user classes use public fields.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

public class JiaJiaoBean {

    private String return_status;
    /**
     * An int, so it reads 0 when never set.
     */
    private int result_code;
    private String message;
    private List<DataBean> data;

    public String getReturn_status() {
        return return_status;
    }

    public void setReturn_status(String return_status) {
        this.return_status = return_status;
    }

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Each item with its price, scores, counters and the owner's user record; counters default to
     * 0 and strings to null when unset.
     */
    public static class DataBean {

        private String id;
        private String disciplines_name;
        private String phases_name;
        /**
         * Kept as a String, so any arithmetic needs parsing by the caller.
         */
        private String price;
        private String describe;
        private int comment_num;
        private int quiz_num;
        private String score;
        private String consult_price;
        /**
         * A single String here, unlike the list of education entries in the top-level DataBean.
         */
        private String education;
        private String user_id;
        /**
         * Stored as a plain int with no range check in this class.
         */
        private int sold_status;
        private String method_type;
        private UserinfoBean userinfo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDisciplines_name() {
            return disciplines_name;
        }

        public void setDisciplines_name(String disciplines_name) {
            this.disciplines_name = disciplines_name;
        }

        public String getPhases_name() {
            return phases_name;
        }

        public void setPhases_name(String phases_name) {
            this.phases_name = phases_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public int getQuiz_num() {
            return quiz_num;
        }

        public void setQuiz_num(int quiz_num) {
            this.quiz_num = quiz_num;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getConsult_price() {
            return consult_price;
        }

        public void setConsult_price(String consult_price) {
            this.consult_price = consult_price;
        }

        public String getEducation() {
            return education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public int getSold_status() {
            return sold_status;
        }

        public void setSold_status(int sold_status) {
            this.sold_status = sold_status;
        }

        public String getMethod_type() {
            return method_type;
        }

        public void setMethod_type(String method_type) {
            this.method_type = method_type;
        }

        /**
         * Returns the nested record itself, so edits through it change this item.
         */
        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserinfoBean userinfo) {
            this.userinfo = userinfo;
        }

    }
    /**
     * Same fields as entitys.DataBean.UserinfoBean, but a separate class; its attention field
     * refers to the AttentionBean declared in this file.
     */
    public static class UserinfoBean {
        public String user_id;
        public String nickname;
        public String headimgurl;
        public int sex;
        public String signature;
        public int is_auth;
        public String topic_tab;
        public AttentionBean attention;
    }

    public static class AttentionBean {
        public String id;
        public String user_id;
        public String by_uid;
    }

    /**
     * Same shape as entitys.DataBean.EducationBean, but a separate class.
     */
    public static class EducationBean {
        public String education;
        public String school;
        public String specialty;
        public String specialty02;
        public String terr;
        public String terr02;
    }
}

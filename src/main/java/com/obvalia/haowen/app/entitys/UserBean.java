/*
 * Models one user's profile as a single DataBean holding scalar profile fields, a few int
 * counters, and education and job lists. The lists are typed with Educations.DataBean and
 * Professions.DataBean, so the same entry types serve this reply and the separate education and
 * job calls. Gson fills every field by name: missing string keys stay null, missing int keys read
 * 0, and missing lists stay null rather than empty.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the user info calls (own profile and a user's home page).
public class UserBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String user_id;
        private String nickname;
        private String headimgurl;
        private String signature;
        private String identity;
        private String self_description;
        /**
         * wall and topic_tab are single strings as sent; nothing here splits or decodes them.
         */
        private String wall;
        private String topic_tab;
        /**
         * sex and is_auth are ints whose values come from the server. This class does not
         * interpret them, and an absent key reads 0.
         */
        private int sex;
        private int is_auth;
        /**
         * quiz_num, attent_num and bar_num are counters parsed as ints. An absent key reads 0,
         * which looks the same as a real zero.
         */
        private int quiz_num;
        private int attent_num;
        private int bar_num;
        /**
         * score is a string, not a number, so it must be parsed before any arithmetic.
         */
        private String score;
        /**
         * attention is typed Object, so Gson keeps whatever JSON value arrives in its generic
         * form. Callers can only null-check it or inspect its runtime type.
         */
        private Object attention;
        /**
         * education and jobs stay null when the reply omits them, so iterate over them only after
         * a null check.
         */
        private List<Educations.DataBean> education;
        private List<Professions.DataBean> jobs;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getIdentity() {
            return identity;
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }

        public String getSelf_description() {
            return self_description;
        }

        public void setSelf_description(String self_description) {
            this.self_description = self_description;
        }

        public String getWall() {
            return wall;
        }

        public void setWall(String wall) {
            this.wall = wall;
        }

        public String getTopic_tab() {
            return topic_tab;
        }

        public void setTopic_tab(String topic_tab) {
            this.topic_tab = topic_tab;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getIs_auth() {
            return is_auth;
        }

        public void setIs_auth(int is_auth) {
            this.is_auth = is_auth;
        }

        public int getQuiz_num() {
            return quiz_num;
        }

        public void setQuiz_num(int quiz_num) {
            this.quiz_num = quiz_num;
        }

        public int getAttent_num() {
            return attent_num;
        }

        public void setAttent_num(int attent_num) {
            this.attent_num = attent_num;
        }

        public int getBar_num() {
            return bar_num;
        }

        public void setBar_num(int bar_num) {
            this.bar_num = bar_num;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public Object getAttention() {
            return attention;
        }

        public void setAttention(Object attention) {
            this.attention = attention;
        }

        public List<Educations.DataBean> getEducation() {
            return education;
        }

        public void setEducation(List<Educations.DataBean> education) {
            this.education = education;
        }

        public List<Professions.DataBean> getJobs() {
            return jobs;
        }

        public void setJobs(List<Professions.DataBean> jobs) {
            this.jobs = jobs;
        }
    }
}

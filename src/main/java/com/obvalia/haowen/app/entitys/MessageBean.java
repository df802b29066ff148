/*
 * Models a message list in which each DataBean carries the fields of every message kind, plus an
 * optional UserinfoBean for the sender. Gson fills DataBean by field name from the list replies,
 * while the overview rows build DataBean objects directly through the setters, so both paths must
 * agree on which fields a row uses. Keys a reply lacks stay null for strings and 0 for ints.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the message lists; DataBean is also built by hand for the overview rows.
public class MessageBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * number is an int, so a row built by hand or parsed without this key reads 0.
         */
        private int number;
        private String title;
        private String content;
        private String send_time;
        private String explain;
        private String bar_title;
        /**
         * msg_type is an int whose values come from the server; nothing in this class interprets
         * them.
         */
        private int msg_type;
        private String message;
        private String create_time;
        /**
         * userinfo is a nested JSON object and stays null when the message has none. Callers must
         * check it before reading the nickname or avatar.
         */
        private UserinfoBean userinfo;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSend_time() {
            return send_time;
        }

        public void setSend_time(String send_time) {
            this.send_time = send_time;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public String getBar_title() {
            return bar_title;
        }

        public void setBar_title(String bar_title) {
            this.bar_title = bar_title;
        }

        public int getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(int msg_type) {
            this.msg_type = msg_type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserinfoBean userinfo) {
            this.userinfo = userinfo;
        }
    }

    /**
     * The sender's nickname and avatar URL, parsed from the nested userinfo object.
     */
    public static class UserinfoBean {

        private String nickname;
        private String headimgurl;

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
    }
}

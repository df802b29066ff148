/*
 * Models the message overview as three parallel summaries (system, bar and consultation), each a
 * MsgBean that pairs an unread count with a NewMsgBean holding the latest item. Gson fills them by
 * field name and leaves any absent section null. Readers must null-check each MsgBean and its
 * new_msg before use.
 */
package com.obvalia.haowen.app.entitys;

// Gson reply of the message overview: unread count and newest message per kind.
public class Message2Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The three summaries share one MsgBean type, so code that draws one overview row can
         * handle all three kinds the same way.
         */
        private MsgBean system_msg;
        private MsgBean bar_msg;
        private MsgBean consult_msg;

        public MsgBean getSystem_msg() {
            return system_msg;
        }

        public void setSystem_msg(MsgBean system_msg) {
            this.system_msg = system_msg;
        }

        public MsgBean getBar_msg() {
            return bar_msg;
        }

        public void setBar_msg(MsgBean bar_msg) {
            this.bar_msg = bar_msg;
        }

        public MsgBean getConsult_msg() {
            return consult_msg;
        }

        public void setConsult_msg(MsgBean consult_msg) {
            this.consult_msg = consult_msg;
        }
    }

    public static class MsgBean {

        /**
         * unread_count is an int: an absent key reads as 0, which looks the same as having no
         * unread messages.
         */
        private int unread_count;
        private NewMsgBean new_msg;

        public int getUnread_count() {
            return unread_count;
        }

        public void setUnread_count(int unread_count) {
            this.unread_count = unread_count;
        }

        public NewMsgBean getNew_msg() {
            return new_msg;
        }

        public void setNew_msg(NewMsgBean new_msg) {
            this.new_msg = new_msg;
        }
    }

    public static class NewMsgBean {

        private String title;
        /**
         * send_time and create_time are separate keys kept as raw strings; nothing here parses or
         * compares them as dates.
         */
        private String send_time;
        private String explain;
        private String create_time;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}

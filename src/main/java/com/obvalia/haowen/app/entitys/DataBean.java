/*
 * Holds one record of posts, users and topics as plain public fields, with nested holders for the
 * author, the caller's attention, praise and collect links, consult items, education entries and
 * user lists.
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

public class DataBean {
    public String content;
    public String create_time;
    public String link;
    public String id;
    public String img01;
    public String img02;
    public String img03;
    public String title;
    public String user_id;
    public String cover_img01;
    /**
     * A field absent from the source stays null, and an absent int field stays 0.
     */
    public UserinfoBean userinfo;
    /**
     * Uses String ids, while PraiseBean and CollectBean below use int ids.
     */
    public AttentionBean attention;
    public PraiseBean praise;
    public CollectBean collect;
    public int praise_num;
    public int collect_num;
    public int attent_num;
    public String topic_id;
    public String topic_name;
    public String comment_content;
    public int comment_num;
    public String nickname;
    public String headimgurl;
    public String score;


    public String allscore;
    public int quiz_num;
    public String price;
    public String self_description;
    public List<ConsultBean> consult;
    public String describe;
    public String topic_label;
    public int bar_num;
    public int sex;
    public String wall;
    public int is_auth;
    public String identity;
    /**
     * A list of entries here, whereas JiaJiaoBean.DataBean keeps education as a single String.
     */
    public List<EducationBean> education;
    public String signature;
    public String vocation;
    public List<UsersBean> users;
    public int browse_num;
    public int count;
    public String topic_tab;

    public static class UserinfoBean {
        public String user_id;
        public String nickname;
        public String headimgurl;
        public int sex;
        public String signature;
        public int is_auth;
        public String topic_tab;
        /**
         * Nested inside the user record as well as held at the top level of DataBean.
         */
        public AttentionBean attention;
    }

    public static class AttentionBean {
        public String id;
        public String user_id;
        public String by_uid;
    }

    public static class PraiseBean {
        public int id;
        public int t_id;
        public int user_id;
    }

    public static class CollectBean {
        public int id;
        public int t_id;
        public int user_id;
    }

    public static class ConsultBean {
        public String id;
        public String topic_name;
        public String topic_id;
        public String price;
        public int comment_num;
        public int quiz_num;
        public String describe;
        public String score;
    }

    public static class EducationBean {
        public String education;
        public String school;
        public String specialty;
        public String specialty02;
        public String terr;
        public String terr02;
    }

    public static class UsersBean {
        public String user_id;
        public String nickname;
        public String headimgurl;
    }

}

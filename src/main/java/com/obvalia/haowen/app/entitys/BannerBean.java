/*
 * Holds the parsed home banner list. Gson matches each field name to its JSON key, so pic and
 * banner_url must keep their snake_case spelling. A reply without data leaves getData() returning
 * null, not an empty list.
 */
package com.obvalia.haowen.app.entitys;

import java.util.ArrayList;

// Gson reply of the home banner: data[] {pic, banner_url}.
public class BannerBean {

    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String pic;
        private String banner_url;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }
    }
}

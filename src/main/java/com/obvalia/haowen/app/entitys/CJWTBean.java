/*
 * Holds the parsed FAQ entries, an id and a title each. Gson fills the fields by their names, so
 * renaming one silently leaves it null. A reply with no data key gives null from getData().
 */
package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the FAQ list.
public class CJWTBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

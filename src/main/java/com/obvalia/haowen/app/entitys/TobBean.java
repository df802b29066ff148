package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply whose data is a list of names (tabs, hot searches).
public class TobBean {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}

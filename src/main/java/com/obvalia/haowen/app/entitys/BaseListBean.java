package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply whose data is a list of DataBean (all list pages).
public class BaseListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }
}

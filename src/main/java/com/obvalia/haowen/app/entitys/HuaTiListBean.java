package com.obvalia.haowen.app.entitys;

import java.util.List;

// Gson reply of the topic lists: data is a list of DataBean.
public class HuaTiListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }
}

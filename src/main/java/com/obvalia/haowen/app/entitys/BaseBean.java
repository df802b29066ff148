package com.obvalia.haowen.app.entitys;

// Gson reply whose data is one DataBean (post / goodthing detail).
public class BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
}

package com.obvalia.haowen.app.views.gdxz;

import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;

// Rows of the 授课方式 picker: shows method_type.
// Each row's tag is its XueLiBean.DataBean, which onScrolled's callers read back.
public class MyViewProvider4 extends ScrollPickerAdapter.ViewProvider<XueLiBean.DataBean> {

    @Override
    protected String getText(XueLiBean.DataBean item) {
        return item.getMethod_type();
    }
}

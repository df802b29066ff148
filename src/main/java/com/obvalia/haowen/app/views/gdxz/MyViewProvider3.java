package com.obvalia.haowen.app.views.gdxz;

import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;

// Rows of the 学科 picker: shows disciplines_name.
// Each row's tag is its XueLiBean.DataBean, which onScrolled's callers read back.
public class MyViewProvider3 extends ScrollPickerAdapter.ViewProvider<XueLiBean.DataBean> {

    @Override
    protected String getText(XueLiBean.DataBean item) {
        return item.getDisciplines_name();
    }
}

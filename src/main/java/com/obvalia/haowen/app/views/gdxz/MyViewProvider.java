package com.obvalia.haowen.app.views.gdxz;

import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;

// Rows of the 阶段 picker (also used for 学历): shows phases_name, or education when the item has no phase.
// Each row's tag is its XueLiBean.DataBean, which onScrolled's callers read back.
public class MyViewProvider extends ScrollPickerAdapter.ViewProvider<XueLiBean.DataBean> {

    @Override
    protected String getText(XueLiBean.DataBean item) {
        return item.getPhases_name() != null && !item.getPhases_name().isEmpty() ? item.getPhases_name() : item.getEducation();
    }
}

// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout: the 2.0.5 RefreshLayout under the 1.x name.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}

/*
 * Shows the activity_xieyi layout and nothing more: no listeners, no state and no network calls.
 */
package com.obvalia.haowen.app.ui.login;

import android.os.Bundle;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;

public class XieYiActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
    }
}

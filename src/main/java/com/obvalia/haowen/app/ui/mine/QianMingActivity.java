/*
 * Static screen with a back button and a go button, both of which simply close it.
 */
package com.obvalia.haowen.app.ui.mine;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;

public class QianMingActivity extends BaseActivity {

    private LinearLayout rootview;
    private TextView biaoqian,miaoshu;
    private QianMingActivity context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qianming);
        context = this;
        initView();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        // Back and go both call finish, so either one returns to the previous screen.
        findViewById(R.id.back).setOnClickListener(view -> finish());
        biaoqian = findViewById(R.id.biaoqian);
        miaoshu = findViewById(R.id.miaoshu);
        findViewById(R.id.go).setOnClickListener(view -> finish());
        biaoqian.setOnClickListener(v -> {

            });


    }
}

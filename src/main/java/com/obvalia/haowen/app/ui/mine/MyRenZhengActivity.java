/*
 * Shows two verification entries and a back button. Both entries open `XinXiActivity`, which tells
 * them apart only by the "type" extra, 1 for xueli and 2 for zhiye.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;

public class MyRenZhengActivity extends BaseActivity {

    private MyRenZhengActivity context;
    private LinearLayout xueli, zhiye, rootview;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_renzheng);
        // Kept so the click lambdas can build intents with this activity as the context.
        context = this;
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.xueli).setOnClickListener(view -> {
            // `XinXiActivity` must read "type" as an int, because `putExtra` stores 1 and 2 as
            // ints.
            startActivity(new Intent(context, XinXiActivity.class).putExtra("type", 1));
        });
        findViewById(R.id.zhiye).setOnClickListener(view -> {
            startActivity(new Intent(context, XinXiActivity.class).putExtra("type", 2));
        });
        rootview = findViewById(R.id.rootview);
    }
}

/*
 * Form screen for a tutoring request, with school, course, method and price fields, a description
 * input and a submit button. Every field and button registers this activity as its click listener,
 * but onClick has a case only for back, which closes the screen.
 */
package com.obvalia.haowen.app.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;

public class ShenQingJJActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    /**
     * These text views are registered for clicks in initView and are otherwise only held.
     */
    private TextView school,kecheng,fangshi,jiage,go;
    private EditText miaoshu;
    private LinearLayout rootview;
    private ShenQingJJActivity context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenqing_jiajiao);
        context = this;
        initView();
    }
    /**
     * Looks up all the form views and routes their clicks to onClick.
     */
    private void initView() {
        back = findViewById(R.id.back);
        school = findViewById(R.id.school);
        kecheng = findViewById(R.id.kecheng);
        miaoshu = findViewById(R.id.miaoshu);
        fangshi = findViewById(R.id.fangshi);
        jiage = findViewById(R.id.jiage);
        go = findViewById(R.id.go);
        rootview = findViewById(R.id.rootview);
        back.setOnClickListener(this);
        school.setOnClickListener(this);
        kecheng.setOnClickListener(this);
        fangshi.setOnClickListener(this);
        jiage.setOnClickListener(this);
        go.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {

        // Only back matches a case; clicks on school, kecheng, fangshi, jiage or go fall through
        // the switch with no effect.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }

    }
}

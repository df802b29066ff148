/*
 * Edits a single text passed in the "str" extra. The go button puts the edited text back under
 * "str" with result code 100 and finishes. The back button finishes without setting a result, so
 * the caller receives RESULT_CANCELED.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;

public class ZiShuActivity extends BaseActivity {
    private EditText edit;
    private TextView go;
    private String str;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zishu);
        str=getIntent().getStringExtra("str");
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener( v -> {
                finish();
        });
        edit=findViewById(R.id.edit);
        go=findViewById(R.id.go);
        go.setOnClickListener( v-> {
                // The launching intent is reused for the result, so any other extras it carried
                // travel back to the caller as well.
                Intent intent = getIntent();
                intent.putExtra("str",edit.getText().toString());
                setResult(100, intent);
                finish();
        });
        // Prefills the field only when a non-empty text was passed; otherwise the layout's initial
        // state stays.
        if (!TextUtils.isEmpty(str)){
            edit.setText(str);
        }
    }
}

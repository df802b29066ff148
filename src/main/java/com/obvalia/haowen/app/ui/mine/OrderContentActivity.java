/*
 * Shows the details of one order and lets the user rate it with one to five stars and a text
 * comment. onCreate reads the order id, a goods id and a category number (0, 1 or 2) from the
 * launching intent, binds the views in initView, then initData fetches the order from the endpoint
 * picked by that number and fills the views in its response callback. Star taps in onClick store
 * the chosen rating in dengji and repaint the five star images. submit posts that rating and the
 * text to a comment endpoint for the same category and closes the screen on success. Every request
 * reads the shared fields number and id, so they are set in onCreate before any request starts.
 */
package com.obvalia.haowen.app.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.OrderBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderContentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so the anonymous network callbacks can pass it as the Context for
     * toasts, preferences and Glide.
     */
    private OrderContentActivity context;
    private ImageView back;
    private TextView fabu;
    private ImageView img;
    private TextView name;
    private TextView price;
    private TextView bianhao;
    private TextView time;
    private TextView paytype;
    private LinearLayout zxscll;
    private TextView zxsc;
    private TextView type;
    private ImageView img1,img2,img3,img4,img5;
    private LinearLayout rootview;
    private TextView pingjia,pingjia2;
    private EditText edit;
    /**
     * Order id from the intent, appended to the fetch and delete URLs and sent as order_id when a
     * comment is posted.
     */
    private String id;
    private String goodid;
    /**
     * Category selector from the intent, defaulting to 0 when the extra is absent; it picks the
     * fetch, delete and comment endpoints and which fields are shown.
     */
    private int number;

    /**
     * Star rating the user has picked, 1 to 5; 0 means no star has been tapped yet and makes
     * submit refuse to send.
     */
    private int dengji=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_content);
        context = this;
        id = getIntent().getStringExtra("id");
        goodid = getIntent().getStringExtra("goodid");
        number = getIntent().getIntExtra("number",0);
        // initView must run before initData because the response callback writes into the view
        // fields it assigns.
        initView();
        initData();
    }

    /**
     * Chooses the order endpoint from number, fetches the order with the stored token and fills
     * the screen from the JSON reply; a number outside 0 to 2 keeps the first endpoint.
     */
    private void initData() {
        String url ="https://api.app.example/api/v1/user/getconsultorder/";
        if(number==0){
            url ="https://api.app.example/api/v1/user/getconsultorder/";
        }else if(number==1){
            url ="https://api.app.example/api/v1/user/getfamilyteachorder/";
        }else if(number==2){
            url ="https://api.app.example/api/v1/user/getgoodsorder/";
        }

        // The token is read from shared preferences under SV.TOKEN and the id is appended to the
        // path, so number 1 with id "42" requests .../getfamilyteachorder/42.
        OkHttpUtils.get().url(url+id).addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String s, int i) {
                super.onResponse(s, i);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when result_code is missing, so such a reply takes the error
                    // branch and shows the message field as a toast.
                    int result_code = jsonObject.optInt("result_code");
                    if(result_code==200){
                        // Once the code is 200, Gson parses the same body a second time into
                        // OrderBean for typed access.
                        OrderBean orderBean = new Gson().fromJson(s, OrderBean.class);
                        if(orderBean.getData()!=null){
                            OrderBean.DataBean dataBean = orderBean.getData();
                            if(number==0) {//话题咨询的订单
                                // The time-range row is hidden in every category, so the text set
                                // into zxsc below is not visible.
                                zxscll.setVisibility(View.GONE);
                                img.setVisibility(View.GONE);
                                // Each field is written only when its value is non-empty, so an
                                // empty value leaves whatever text the layout already shows.
                                if (!TextUtils.isEmpty(dataBean.getTopic_name())) {
                                    name.setText(dataBean.getTopic_name());
                                }
                                if (!TextUtils.isEmpty(dataBean.getPrice())) {
                                    price.setText("￥" + dataBean.getPrice());
                                }
                                if (!TextUtils.isEmpty(dataBean.getOrder_no())) {
                                    bianhao.setText(dataBean.getOrder_no());
                                }
                                if (!TextUtils.isEmpty(dataBean.getCreate_time())) {
                                    time.setText(dataBean.getCreate_time());
                                }
                                // The time range is shown only when both ends are present, joined
                                // as "start--end".
                                if (!TextUtils.isEmpty(dataBean.getStart_time()) && !TextUtils.isEmpty(dataBean.getOver_time())) {
                                    zxsc.setText(dataBean.getStart_time() + "--" + dataBean.getOver_time());
                                }
                            }else if(number==1){//家教辅导的订单
                                zxscll.setVisibility(View.GONE);
                                img.setVisibility(View.GONE);
                                // The name is built as phase and discipline separated by a space,
                                // and is set only when the discipline name is non-empty.
                                if (!TextUtils.isEmpty(dataBean.getTeach().getDisciplines_name())) {
                                    name.setText(dataBean.getTeach().getPhases_name()+" "+dataBean.getTeach().getDisciplines_name());
                                }
                                if (!TextUtils.isEmpty(dataBean.getPrice())) {
                                    price.setText("￥" + dataBean.getPrice());
                                }
                                if (!TextUtils.isEmpty(dataBean.getOrder_no())) {
                                    bianhao.setText(dataBean.getOrder_no());
                                }
                                if (!TextUtils.isEmpty(dataBean.getCreate_time())) {
                                    time.setText(dataBean.getCreate_time());
                                }
                            }else if(number==2){//好物的订单
                                zxscll.setVisibility(View.GONE);
                                // Only the goods category shows the image, loaded by Glide from
                                // the first cover URL.
                                img.setVisibility(View.VISIBLE);
                                if(!TextUtils.isEmpty(dataBean.getGoods().getCover_img01())){
                                    Glide.with(context).load(dataBean.getGoods().getCover_img01()).into(img);
                                }
                                if (!TextUtils.isEmpty(dataBean.getGoods().getContent())) {
                                    name.setText(dataBean.getGoods().getContent());
                                }
                                // For goods the price comes from the nested goods object rather
                                // than from the order itself.
                                if (!TextUtils.isEmpty(dataBean.getGoods().getPrice())) {
                                    price.setText("￥" + dataBean.getGoods().getPrice());
                                }
                                if (!TextUtils.isEmpty(dataBean.getOrder_no())) {
                                    bianhao.setText(dataBean.getOrder_no());
                                }
                                if (!TextUtils.isEmpty(dataBean.getCreate_time())) {
                                    time.setText(dataBean.getCreate_time());
                                }
                            }
                            // Maps the numeric pay type to a display label; any code that no
                            // branch matches leaves paytype with its layout text.
                            if(dataBean.getPay_type()==1){
                                paytype.setText("支付宝");
                            }else if(dataBean.getPay_type()==2){
                                paytype.setText("微信");
                            }else if(dataBean.getPay_type()==3){
                                paytype.setText("余额");
                            }else if(dataBean.getPay_type()==3){
                                paytype.setText("苹果内购");
                            }
                            // Pay status 0, 1 and 2 map to unpaid, paid and refunded labels; any
                            // other value leaves the layout text.
                            if(dataBean.getPay_status()==0){
                                type.setText("未支付");
                            }else if(dataBean.getPay_status()==1){
                                type.setText("已支付");
                            }else if(dataBean.getPay_status()==2){
                                type.setText("已退款");
                            }
                            // An existing comment switches the screen to read-only: the saved text
                            // and stars are shown and the input box and send button are hidden;
                            // without one the input controls are shown.
                            if(dataBean.getComment()!=null){
                                if (!TextUtils.isEmpty(dataBean.getComment().getComment_content())) {
                                    pingjia2.setText(dataBean.getComment().getComment_content());
                                }
                                pingjia.setText("我的评价");
                                setUI(dataBean.getComment().getScore());
                                pingjia2.setVisibility(View.VISIBLE);
                                edit.setVisibility(View.GONE);
                                fabu.setVisibility(View.GONE);
                            }else{
                                pingjia.setText("评价：");
                                pingjia2.setVisibility(View.GONE);
                                edit.setVisibility(View.VISIBLE);
                                fabu.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds every view by id and routes the back button, the send button and the five star images
     * to this activity's onClick.
     */
    private void initView() {
        back = findViewById(R.id.back);
        fabu = findViewById(R.id.fabu);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        price = findViewById(R.id.price);
        bianhao = findViewById(R.id.bianhao);
        time = findViewById(R.id.time);
        paytype = findViewById(R.id.paytype);
        zxscll = findViewById(R.id.zxscll);
        zxsc = findViewById(R.id.zxsc);
        type = findViewById(R.id.type);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        img5 = findViewById(R.id.img5);
        rootview = findViewById(R.id.rootview);
        pingjia = findViewById(R.id.pingjia);
        pingjia2 = findViewById(R.id.pingjia2);
        edit = findViewById(R.id.edit);

        back.setOnClickListener(this);
        fabu.setOnClickListener(this);

        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Tapping star N sets dengji to N and shows the filled image on stars 1 to N and the empty
        // one on the rest; tapping img3 gives dengji 3 with three filled stars.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.fabu:
                submit();
                break;
            case R.id.img1:
                dengji = 1;
                img1.setImageResource(R.mipmap.ic_shoucang2);
                img2.setImageResource(R.mipmap.ic_shoucang1);
                img3.setImageResource(R.mipmap.ic_shoucang1);
                img4.setImageResource(R.mipmap.ic_shoucang1);
                img5.setImageResource(R.mipmap.ic_shoucang1);
                break;
            case R.id.img2:
                dengji = 2;
                img1.setImageResource(R.mipmap.ic_shoucang2);
                img2.setImageResource(R.mipmap.ic_shoucang2);
                img3.setImageResource(R.mipmap.ic_shoucang1);
                img4.setImageResource(R.mipmap.ic_shoucang1);
                img5.setImageResource(R.mipmap.ic_shoucang1);
                break;
            case R.id.img3:
                dengji = 3;
                img1.setImageResource(R.mipmap.ic_shoucang2);
                img2.setImageResource(R.mipmap.ic_shoucang2);
                img3.setImageResource(R.mipmap.ic_shoucang2);
                img4.setImageResource(R.mipmap.ic_shoucang1);
                img5.setImageResource(R.mipmap.ic_shoucang1);
                break;
            case R.id.img4:
                dengji  =4;
                img1.setImageResource(R.mipmap.ic_shoucang2);
                img2.setImageResource(R.mipmap.ic_shoucang2);
                img3.setImageResource(R.mipmap.ic_shoucang2);
                img4.setImageResource(R.mipmap.ic_shoucang2);
                img5.setImageResource(R.mipmap.ic_shoucang1);
                break;
            case R.id.img5:
                dengji = 5;
                img1.setImageResource(R.mipmap.ic_shoucang2);
                img2.setImageResource(R.mipmap.ic_shoucang2);
                img3.setImageResource(R.mipmap.ic_shoucang2);
                img4.setImageResource(R.mipmap.ic_shoucang2);
                img5.setImageResource(R.mipmap.ic_shoucang2);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the stars of a saved comment by checking the score text for each digit 1 to 5 in
     * ascending order; every match repaints all five images, so the highest digit present wins,
     * e.g. "3" fills three stars and "4.5" fills five; text with none of these digits leaves the
     * images unchanged.
     */
    private void setUI(String score) {
        if(score.contains("1")){
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang1);
            img3.setImageResource(R.mipmap.ic_shoucang1);
            img4.setImageResource(R.mipmap.ic_shoucang1);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        }
        if(score.contains("2")){
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang2);
            img3.setImageResource(R.mipmap.ic_shoucang1);
            img4.setImageResource(R.mipmap.ic_shoucang1);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        }
        if(score.contains("3")){
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang2);
            img3.setImageResource(R.mipmap.ic_shoucang2);
            img4.setImageResource(R.mipmap.ic_shoucang1);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        }
        if(score.contains("4")){
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang2);
            img3.setImageResource(R.mipmap.ic_shoucang2);
            img4.setImageResource(R.mipmap.ic_shoucang2);
            img5.setImageResource(R.mipmap.ic_shoucang1);
        }
        if(score.contains("5")){
            img1.setImageResource(R.mipmap.ic_shoucang2);
            img2.setImageResource(R.mipmap.ic_shoucang2);
            img3.setImageResource(R.mipmap.ic_shoucang2);
            img4.setImageResource(R.mipmap.ic_shoucang2);
            img5.setImageResource(R.mipmap.ic_shoucang2);
        }
    }

    /**
     * Deletes the order with a GET to the delete endpoint for this category, chosen the same way
     * as in initData; only a non-200 reply gives feedback, as a toast with the server message.
     */
    private void deleteData(){
        String url ="https://api.app.example/api/v1/user/delconsultorder/";
        if(number==0){
            url ="https://api.app.example/api/v1/user/delconsultorder/";
        }else if(number==1){
            url ="https://api.app.example/api/v1/user/delfamilyteachorder/";
        }else if(number==2){
            url ="https://api.app.example/api/v1/user/delgoodsorder/";
        }

        OkHttpUtils.get().url(url+id).addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String s, int i) {
                super.onResponse(s, i);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int result_code = jsonObject.optInt("result_code");
                    if(result_code!=200){
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the input before any request: an empty trimmed comment and then a missing star rating
     * each show a toast and return early.
     */
    private void submit(){
        String url = "https://api.app.example/api/v1/comment/putbyconsult";
        String comment_content = edit.getText().toString().trim();
        if(TextUtils.isEmpty(comment_content)){
            Toast.makeText(this, "请输入您的评价", Toast.LENGTH_SHORT).show();
            return;
        }
        if(dengji==0){
            Toast.makeText(this, "请设置评价星级", Toast.LENGTH_SHORT).show();
            return;
        }

        // The comment endpoint follows number the same way as the fetch endpoint; other values
        // keep the first endpoint.
        if (number == 0){//话题咨询
            url = "https://api.app.example/api/v1/comment/putbyconsult";
        }else if(number==1){//家教辅导
            url = "https://api.app.example/api/v1/comment/putbyfamilyteach";
        }else if(number==2){//好物
            url = "https://api.app.example/api/v1/comment/putbygoods";
        }
        // The rating is sent as its decimal string, e.g. dengji 4 is sent as "4", together with
        // the trimmed comment text.
        PostFormBuilder post = OkHttpUtils.post().url(url).addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("score", dengji + "")
                .addParams("comment_content", comment_content);
        // order_id is added only when number is 0, 1 or 2; for any other value the form is sent
        // without it.
        if(number==0){
            post.addParams("order_id", id);
        }else if(number==1){
            post.addParams("order_id", id);
        }else if(number==2){
            post.addParams("order_id", id);
        }

        post.build().execute(new StrCallback() {
            @Override
            public void onResponse(String s, int i) {
                super.onResponse(s, i);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int result_code = jsonObject.optInt("result_code");
                    // A 200 reply closes the screen, so the user returns to the previous one
                    // instead of seeing the read-only view; any other code shows the server
                    // message.
                    if(result_code==200){
                        finish();
                    }else{
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Builds the app's popup windows for choosing a payment method, confirming a payment, picking an
 * item from a scrolling list, and sharing. Each create method inflates a layout and wraps it in a
 * focusable PopupWindow that dismisses on outside taps and uses the same animation style. It then
 * wires the caller's click listeners and returns the window without showing it. The newest window
 * of each kind is kept in a field so that dismissAllPop and isShowing can act on it, and
 * createSelectWindow and createPriceWindow share one slot. setData relabels the latest payment
 * window, and backgroundAlpha dims the activity window behind a popup.
 */
package com.obvalia.haowen.app.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.views.gdxz.MyViewProvider;
import com.obvalia.haowen.app.views.gdxz.MyViewProvider3;
import com.obvalia.haowen.app.views.gdxz.MyViewProvider4;
import com.obvalia.haowen.app.views.gdxz.MyViewProvider5;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.obvalia.haowen.app.views.gdxz.view.ScrollPickerView;

import java.util.List;

/**
 * 管理弹窗
 */
public class PopWindowManager {

    /**
     * Each field holds only the latest window from its create method, and building another
     * replaces the reference, so dismissAllPop and isShowing reach only that latest one.
     * selectWindow is shared by createSelectWindow and createPriceWindow, so whichever of them ran
     * last owns it.
     */
    private PopupWindow shareWindow, paySelectWindow, payWindow, selectWindow;


    /**
     * Each slot is dismissed and then nulled, so a second call does nothing and isShowing reports
     * false until a create method fills a slot again.
     */
    public void dismissAllPop() {
        if (paySelectWindow != null) {
            paySelectWindow.dismiss();
            paySelectWindow = null;
        }
        if (payWindow != null) {
            payWindow.dismiss();
            payWindow = null;
        }
        if (selectWindow != null) {
            selectWindow.dismiss();
            selectWindow = null;
        }


        if (shareWindow != null) {
            shareWindow.dismiss();
            shareWindow = null;
        }
    }

    /**
     * Checks the slots in turn and returns true as soon as one is non-null and showing; an empty
     * slot counts as not showing, so with all four null this returns false.
     */
    public boolean isShowing() {
        if (paySelectWindow != null && paySelectWindow.isShowing()) {
            return true;
        } else if (payWindow != null &&payWindow.isShowing()) {
            return true;
        } else if (selectWindow != null &&selectWindow.isShowing()) {
            return true;
        }
        return shareWindow != null && shareWindow.isShowing();
    }

    /**
     *zfb 支付
     * ic_select_yes
     * ic_select_no
     */
    public PopupWindow createPaySelectWindow(Activity context, int payType, View.OnClickListener onZfbListener, View.OnClickListener onWxListener, View.OnClickListener onYeListener){
        // payType marks the chosen method: 1 Alipay icon, 2 WeChat icon, 3 balance icon. Any other
        // value keeps the layout's own images. The window is returned unshown; the caller shows
        // it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_pay_select, null);
        // Built non-focusable and then made focusable; with focus the popup takes key events such
        // as back, and with outside touch enabled a tap outside dismisses it.
        paySelectWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        paySelectWindow.setFocusable(true);
        // 设置允许在外点击消失
        paySelectWindow.setOutsideTouchable(true);
        paySelectWindow.setAnimationStyle(R.style.AnimationBottomFade200);

        // The three icons are both the tap targets and the selection marks, so the listeners go on
        // the same views that payType recolours below.
        ImageView zfb = contentView.findViewById(R.id.zfb);
        ImageView wx = contentView.findViewById(R.id.wx);
        ImageView ye = contentView.findViewById(R.id.ye);
        zfb.setOnClickListener(onZfbListener);
        wx.setOnClickListener(onWxListener);
        ye.setOnClickListener(onYeListener);

        if (payType == 1){
            zfb.setImageResource(R.mipmap.ic_select_yes);
            wx.setImageResource(R.mipmap.ic_select_no);
            ye.setImageResource(R.mipmap.ic_select_no);
        }else if (payType == 2){
            zfb.setImageResource(R.mipmap.ic_select_no);
            wx.setImageResource(R.mipmap.ic_select_yes);
            ye.setImageResource(R.mipmap.ic_select_no);
        }else if (payType == 3){
            zfb.setImageResource(R.mipmap.ic_select_no);
            wx.setImageResource(R.mipmap.ic_select_no);
            ye.setImageResource(R.mipmap.ic_select_yes);
        }

        return paySelectWindow;
    }

    /**
     * Set by createPayWindow and reused by setData; they point at the views of the most recent
     * payment window, so setData needs createPayWindow to have run first.
     */
    private TextView name;
    private  ImageView img;

    /**
     * payType uses the same 1/2/3 mapping as createPaySelectWindow. amount is shown as given after the yuan
     * sign, e.g. "9.90" becomes "¥9.90". Tapping the method name fires onZfbListener.
     */
    public PopupWindow createPayWindow(Activity context,int payType, String amount, View.OnClickListener onGoListener, View.OnClickListener onZfbListener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_pay, null);
        // Unlike the method picker, which wraps its content, this window spans the full width.
        payWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        payWindow.setFocusable(true);
        // 设置允许在外点击消失
        payWindow.setOutsideTouchable(true);
        payWindow.setAnimationStyle(R.style.AnimationBottomFade200);

        TextView title = contentView.findViewById(R.id.title);
        TextView price = contentView.findViewById(R.id.price);
        name = contentView.findViewById(R.id.name);
        img = contentView.findViewById(R.id.img);
        TextView go = contentView.findViewById(R.id.go);
        // The amount is joined as text, so no formatting or rounding happens here and the caller
        // passes the final string.
        price.setText("¥"+amount);
        if (payType == 1){
            name.setText("支付宝支付");
            img.setImageResource(R.mipmap.ic_pay_zfb);
        }else if (payType == 2){
            name.setText("微信支付");
            img.setImageResource(R.mipmap.ic_pay_wx);
        }else if (payType == 3) {
            name.setText("余额支付");
            img.setImageResource(R.mipmap.ic_pay_yue);
        }
        go.setOnClickListener(onGoListener);
        name.setOnClickListener(onZfbListener);
        return payWindow;
    }

    /**
     * Relabels the latest payment window in place with the same 1/2/3 mapping, e.g. setData(2)
     * after createPayWindow(..., 1, ...) turns the label to 微信支付 and the icon to the WeChat one.
     * Any other value leaves both views as they were.
     */
    public void setData(int payType){
        if (payType == 1){
            name.setText("支付宝支付");
            img.setImageResource(R.mipmap.ic_pay_zfb);
        }else if (payType == 2){
            name.setText("微信支付");
            img.setImageResource(R.mipmap.ic_pay_wx);
        }else if (payType == 3) {
            name.setText("余额支付");
            img.setImageResource(R.mipmap.ic_pay_yue);
        }
    }


    /**
     * kind 1–6 sets the title and row provider. 1 and 2 share MyViewProvider, and 5 and 6 share
     * MyViewProvider5. Any other kind keeps the layout's title and sets no provider.
     */
    public PopupWindow createSelectWindow(Activity context, int kind, List<XueLiBean.DataBean> data, View.OnClickListener onNoListener, View.OnClickListener onYesListener, ScrollPickerAdapter.OnScrollListener onScrollListener){
        // A fresh layout and window are built on every call, so data and listeners from an earlier
        // select window are not carried over.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_select, null);
        selectWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        selectWindow.setFocusable(true);
        // 设置允许在外点击消失
        selectWindow.setOutsideTouchable(true);
        selectWindow.setAnimationStyle(R.style.AnimationBottomFade200);

        TextView title = contentView.findViewById(R.id.title);
        ScrollPickerView listview = contentView.findViewById(R.id.listview);

        // A vertical LinearLayoutManager is given to the picker before the adapter is attached.
        listview.setLayoutManager(new LinearLayoutManager(context));
        TextView no = contentView.findViewById(R.id.no);
        TextView yes = contentView.findViewById(R.id.yes);

        // The builder is used raw, so the element type of data is not checked against the item
        // provider. Both select windows use these same picker settings: an offset of 1, three
        // visible items and the same divider colour.
        ScrollPickerAdapter.ScrollPickerAdapterBuilder eScrollPickerAdapterBuilder = new ScrollPickerAdapter
                .ScrollPickerAdapterBuilder<>(context)
                .setDataList(data)
                .selectedItemOffset(1)
                .visibleItemNumber(3)
                .setDivideLineColor("#ffd7d7d7");

        if (kind == 1) {
            title.setText("选择学历");
            eScrollPickerAdapterBuilder.setItemViewProvider(new MyViewProvider());
        } else if (kind == 2) {
            title.setText("选择阶段");
            eScrollPickerAdapterBuilder.setItemViewProvider(new MyViewProvider());
        } else if (kind == 3) {
            title.setText("选择学科");
            eScrollPickerAdapterBuilder.setItemViewProvider(new MyViewProvider3());
        } else if (kind == 4) {
            title.setText("选择授课方式");
            eScrollPickerAdapterBuilder.setItemViewProvider(new MyViewProvider4());
        } else if (kind == 5) {
            title.setText("选择标签");
            eScrollPickerAdapterBuilder.setItemViewProvider(new MyViewProvider5());
        }else if (kind == 6) {
            title.setText("选择话题");
            eScrollPickerAdapterBuilder.setItemViewProvider(new MyViewProvider5());
        }

        // The scroll listener is attached before build(), so the adapter it produces already
        // reports scrolls to the caller.
        eScrollPickerAdapterBuilder.setOnScrolledListener(onScrollListener);
        final ScrollPickerAdapter eScrollPickerAdapter = eScrollPickerAdapterBuilder.build();
        listview.setAdapter(eScrollPickerAdapter);

        no.setOnClickListener(onNoListener);
        yes.setOnClickListener(onYesListener);

        return selectWindow;
    }

    /**
     * The argument order differs from createSelectWindow: data comes before kind. kind 0–5 changes only
     * the title. This also replaces selectWindow.
     */
    public PopupWindow createPriceWindow(Activity context, List<String> data,int kind, View.OnClickListener onNoListener, View.OnClickListener onYesListener, ScrollPickerAdapter.OnScrollListener onScrollListener){
        // Uses the same layout, window settings and picker setup as createSelectWindow, but takes
        // plain strings as data.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_select, null);
        selectWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        selectWindow.setFocusable(true);
        // 设置允许在外点击消失
        selectWindow.setOutsideTouchable(true);
        selectWindow.setAnimationStyle(R.style.AnimationBottomFade200);

        TextView title = contentView.findViewById(R.id.title);
        ScrollPickerView listview = contentView.findViewById(R.id.listview);

        listview.setLayoutManager(new LinearLayoutManager(context));
        TextView no = contentView.findViewById(R.id.no);
        TextView yes = contentView.findViewById(R.id.yes);

        if (kind == 0) {
            title.setText("选择价格");
        }else if (kind == 1) {
            title.setText("选择标签");
        } else if (kind == 2) {
            title.setText("选择性别");
        } else if (kind == 3) {
            title.setText("选择行业");
        }else if (kind == 4) {
            title.setText("选择学历");
        }else if (kind == 5) {
            title.setText("选择身份");
        }

        ScrollPickerAdapter.ScrollPickerAdapterBuilder eScrollPickerAdapterBuilder = new ScrollPickerAdapter
                .ScrollPickerAdapterBuilder<>(context)
                .setDataList(data)
                .selectedItemOffset(1)
                .visibleItemNumber(3)
                .setDivideLineColor("#ffd7d7d7")
                .setItemViewProvider(null);

        eScrollPickerAdapterBuilder.setOnScrolledListener(onScrollListener);
        final ScrollPickerAdapter eScrollPickerAdapter = eScrollPickerAdapterBuilder.build();
        listview.setAdapter(eScrollPickerAdapter);

        no.setOnClickListener(onNoListener);
        yes.setOnClickListener(onYesListener);

        return selectWindow;
    }

    public PopupWindow createShareWindow(Activity context, View.OnClickListener onWeixinListener, View.OnClickListener onPengyouquanListener){
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        // Uses the same window options as the other popups; only the cancel text is handled here,
        // and the two share targets go to the caller.
        shareWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        shareWindow.setFocusable(true);
        // 设置允许在外点击消失
        shareWindow.setOutsideTouchable(true);
        shareWindow.setAnimationStyle(R.style.AnimationBottomFade200);

        LinearLayout weixin = contentView.findViewById(R.id.weixin);
        LinearLayout pengyouquan = contentView.findViewById(R.id.pengyouquan);
        TextView quxiao = contentView.findViewById(R.id.quxiao);

        // The lambda reads the shareWindow field when tapped, not when built, so it dismisses
        // whichever share window is current at that moment.
        quxiao.setOnClickListener(v -> shareWindow.dismiss());
        weixin.setOnClickListener(onWeixinListener);
        pengyouquan.setOnClickListener(onPengyouquanListener);

        return shareWindow;
    }


    /**
     * 根据 bgAlpha 屏幕透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示不透明
     */
    public static void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole activity window, e.g. 0.5f to dim it while a popup shows
        // and 1.0f to restore it; the edited attributes take effect only once passed back through
        // setAttributes.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}

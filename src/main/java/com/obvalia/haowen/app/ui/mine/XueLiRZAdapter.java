/*
 * Binds a list of education records to editable rows and reports user actions through a single
 * listener rather than changing the records itself. Each getView call picks which fields are
 * visible from the record's education string, fills every field from the record, and re-attaches
 * click and focus listeners that carry the row position. Edits reach the listener only when a
 * field loses focus, tagged with a type code from 1 to 5, so the owner must write the text into
 * its own list.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.Educations;

import java.util.ArrayList;

public class XueLiRZAdapter extends BaseAdapter {
    private ArrayList<Educations.DataBean> list;
    private Context context;
    private View view;
    /**
     * Receives every row event; it is called without a null check, so setOnXueLiClickListener must
     * run before any row is tapped or loses focus.
     */
    private OnXueLiClickListener onXueLiClickListener;

    /**
     * Every callback carries the position the row was bound with; onXLClick comes from tapping the
     * xueli text, onXLDClick from the delete icon, and onEditClick from a field losing focus.
     */
    interface OnXueLiClickListener {
        void onXLClick(int position);

        void onXLDClick(int position);

        /**
         * type is 1 for school, 2 for zhuanye, 3 for xuewei, 4 for xuewei2 and 5 for
         * zhuanzhuanyei; text is the field's whole current text, possibly empty.
         */
        void onEditClick(int position, int type, String text);
    }

    public XueLiRZAdapter(XueLiRZActivity context, ArrayList<Educations.DataBean> list, View view) {
        this.context = context;
        this.list = list;
        this.view = view;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an earlier record is removed.
        return position;
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView delete;
        EditText school, zhuanye, xuewei, zhuanzhuanyei, xuewei2;
        TextView xueli, xlxx;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means a fresh row that must be inflated and have its views looked up
        // once; otherwise the holder stored by setTag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_xueli_renzheng, null);
            holder.delete = view.findViewById(R.id.delete);
            holder.xueli = view.findViewById(R.id.xueli);
            holder.xlxx = view.findViewById(R.id.xlxx);
            holder.school = view.findViewById(R.id.school);
            holder.zhuanye = view.findViewById(R.id.zhuanye);
            holder.xuewei = view.findViewById(R.id.xuewei);
            holder.xuewei2 = view.findViewById(R.id.xuewei2);
            holder.zhuanzhuanyei = view.findViewById(R.id.zhuanzhuanyei);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Educations.DataBean dataBean = list.get(position);
        // The delete icon is shown on every row regardless of content.
        holder.delete.setVisibility(View.VISIBLE);


        if (!TextUtils.isEmpty(dataBean.getEducation())) {
            //这里要根据学历不同显示样式
            if (dataBean.getEducation().contains("本科")) {
                holder.xlxx.setVisibility(View.VISIBLE);
                holder.school.setVisibility(View.VISIBLE);
                holder.zhuanye.setVisibility(View.VISIBLE);
                holder.xuewei.setVisibility(View.VISIBLE);
                holder.xuewei2.setVisibility(View.VISIBLE);
                holder.zhuanzhuanyei.setVisibility(View.VISIBLE);

            } else if (dataBean.getEducation().contains("初中及以下")
                    || dataBean.getEducation().contains("高中")) {
                holder.xlxx.setVisibility(View.VISIBLE);
                holder.school.setVisibility(View.VISIBLE);
                holder.zhuanye.setVisibility(View.GONE);
                holder.xuewei.setVisibility(View.GONE);
                holder.xuewei2.setVisibility(View.GONE);
                holder.zhuanzhuanyei.setVisibility(View.GONE);
            } else {
                holder.xlxx.setVisibility(View.VISIBLE);
                holder.school.setVisibility(View.VISIBLE);
                holder.zhuanye.setVisibility(View.VISIBLE);
                holder.xuewei.setVisibility(View.GONE);
                holder.xuewei2.setVisibility(View.GONE);
                holder.zhuanzhuanyei.setVisibility(View.GONE);
            }
            holder.xueli.setText(dataBean.getEducation());
            // Every field is written on each bind, with empty text plus a hint when the record has
            // no value, so a recycled row never keeps the previous record's text; hidden fields
            // are filled too.
            if (!TextUtils.isEmpty(dataBean.getSchool())) {
                holder.school.setText(dataBean.getSchool());
            } else {
                holder.school.setText("");
                holder.school.setHint("请输入院校信息");
            }

            if (!TextUtils.isEmpty(dataBean.getSpecialty())) {
                holder.zhuanye.setText(dataBean.getSpecialty());
            } else {
                holder.zhuanye.setText("");
                holder.zhuanye.setHint("请填写专业");
            }

            if (!TextUtils.isEmpty(dataBean.getTerr())) {
                holder.xuewei.setText(dataBean.getTerr());
            } else {
                holder.xuewei.setText("");
                holder.xuewei.setHint("请填写辅修学位");
            }

            if (!TextUtils.isEmpty(dataBean.getSpecialty02())) {
                holder.xuewei2.setText(dataBean.getSpecialty02());
            } else {
                holder.xuewei2.setText("");
                holder.xuewei2.setHint("请填写第二学位");
            }

            if (!TextUtils.isEmpty(dataBean.getTerr02())) {
                holder.zhuanzhuanyei.setText(dataBean.getTerr02());
            } else {
                holder.zhuanzhuanyei.setText("");
                holder.zhuanzhuanyei.setHint("请填写转专业前所在专业");
            }
        } else {
            // With no education set, the row shows only the 请选择 prompt and hides every input.
            holder.xueli.setText("请选择");
            holder.xlxx.setVisibility(View.GONE);
            holder.school.setVisibility(View.GONE);
            holder.zhuanye.setVisibility(View.GONE);
            holder.xuewei.setVisibility(View.GONE);
            holder.xuewei2.setVisibility(View.GONE);
            holder.zhuanzhuanyei.setVisibility(View.GONE);
        }


        // Listeners are replaced on each bind, so the captured position always matches the record
        // this row currently shows.
        holder.xueli.setOnClickListener(v -> {
            onXueLiClickListener.onXLClick(position);
        });

        holder.school.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss reports the text; gaining focus does nothing.
                if (!hasFocus) {
                    onXueLiClickListener.onEditClick(position, 1, holder.school.getText().toString());
                }
            }
        });

        holder.zhuanye.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onXueLiClickListener.onEditClick(position, 2, holder.zhuanye.getText().toString());
                }
            }
        });


        holder.xuewei.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onXueLiClickListener.onEditClick(position, 3, holder.xuewei.getText().toString());
                }
            }
        });

        holder.xuewei2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onXueLiClickListener.onEditClick(position, 4, holder.xuewei2.getText().toString());
                }
            }
        });

        holder.zhuanzhuanyei.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onXueLiClickListener.onEditClick(position, 5, holder.zhuanzhuanyei.getText().toString());
                }
            }
        });


        holder.delete.setOnClickListener(v -> {
            onXueLiClickListener.onXLDClick(position);
        });


        return view;
    }

    /**
     * Sets the single receiver of row events; a later call replaces the earlier one.
     */
    public void setOnXueLiClickListener(OnXueLiClickListener onXueLiClickListener) {
        this.onXueLiClickListener = onXueLiClickListener;
    }
}

/*
 * Shows a list of languages by name, with a letter heading above the first item of each run of
 * equal index letters. getLetter picks that letter and is public static, so it can be used outside
 * the adapter too. Headings are found by comparing each row only with the row before it, so the
 * list is expected to be sorted by that letter already.
 */
package com.cydanex.translator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.translator.R;
import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.utils.LanUtil;

import java.util.ArrayList;

/**
 * 语言列表：语言名，按首字母分组显示字母标题
 */
public class LanSelectAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<LanguageItem> list;

    public LanSelectAdapter(Context context, ArrayList<LanguageItem> list) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount and getView need no null check; a given
        // list is kept by reference, not copied.
        this.list = list == null ? new ArrayList<LanguageItem>() : list;
    }

    /** 语言的索引字母：A-Z，其他为 # */
    public static String getLetter(LanguageItem item) {
        // A stored letter wins; only when it is empty is one derived from the first character of
        // the name through LanUtil.
        String letter = item.getLetter();
        if (TextUtils.isEmpty(letter) && !TextUtils.isEmpty(item.getName())) {
            letter = LanUtil.getFirstLetter(item.getName().charAt(0));
        }
        if (TextUtils.isEmpty(letter)) {
            return "#";
        }
        // Only the first character counts, upper-cased: "b" or "bx" gives "B", while "3" gives
        // "#".
        char c = Character.toUpperCase(letter.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LanguageItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.language_item, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LanguageItem item = list.get(position);
        String letter = getLetter(item);
        // 每组第一项显示字母标题
        if (position == 0 || !letter.equals(getLetter(list.get(position - 1)))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(letter);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(item.getName());
        return convertView;
    }

    /**
     * Keeps the row's two text views on its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView catalog;
        TextView name;
    }
}

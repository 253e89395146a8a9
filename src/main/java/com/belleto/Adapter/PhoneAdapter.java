/*
 * Supplies phone-number suggestions to an AutoCompleteTextView. getView shows the name and mobile
 * of each entry in the current list. The filter from getFilter narrows that list to entries whose
 * mobile number contains the typed text. The field phones is what the adapter displays, and
 * publishResults swaps it for the matches. mFilterPhones keeps the full source list that every
 * filter pass starts from, so narrowing never loses entries.
 */
package com.belleto.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belleto.Bean.Phone;
import com.belleto.Utils.PinYin4j;
import com.belleto.kdapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PhoneAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Phone> phones;
    private List<Phone> mFilterPhones;
    private ArrayFilter mArrayFilter;
    private int maxMatch;

    private List<Set<String>> pinYinList; //首字母缩写
    private List<Set<String>> pinYinAllList;//全拼

    public PhoneAdapter(Context context, List<Phone> phones, int maxMatch) {
        this.phones = phones;
        this.mFilterPhones = phones; // filtered from as it is filled, also after the first keystroke
        this.context = context;
        this.maxMatch = maxMatch;
        initPinYinList();
    }

    /**
     * Builds one initials set and one full-pinyin set per name, index-aligned with phones; it runs
     * once, so entries added to the list later get no sets.
     */
    private void initPinYinList() {
        pinYinList = new ArrayList<>();
        pinYinAllList = new ArrayList<>();
        PinYin4j pinyin = new PinYin4j();
        for (int i = 0; i < phones.size(); i++) {
            pinYinList.add(pinyin.getPinyin(phones.get(i).getName()));
            pinYinAllList.add(pinyin.getAllPinyin(phones.get(i).getName()));
        }
    }

    @Override
    public int getCount() {
        // Reads phones, which after the first filter pass is the filtered list, so the count is
        // the number of current matches rather than all contacts.
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the filtered list stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses the recycled row and its ViewHolder when one is passed, skipping inflation and
        // findViewById while scrolling.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.phone_item, null);
            viewHolder.mobile = (TextView) convertView.findViewById(R.id.user_mobile);
            viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Phone phone = phones.get(position);
        viewHolder.mobile.setText(phone.getMobile());
        viewHolder.name.setText(phone.getName());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily and kept, so every call returns the same instance.
        if (mArrayFilter == null) {
            mArrayFilter = new ArrayFilter();
        }
        return mArrayFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mFilterPhones == null) {
                mFilterPhones = new ArrayList<>(phones);
            }

            // An empty prefix returns the whole source list itself, not a copy, so clearing the
            // field restores every contact.
            if (prefix == null || prefix.length() == 0) {
                results.values = mFilterPhones;
                results.count = mFilterPhones.size();
            } else {
                List<Phone> retList = new ArrayList<>();
                // Matching is by substring, not by prefix: typing 5678 keeps 13812345678, and so
                // does typing 138.
                String str = prefix.toString().toLowerCase();

                for (int i = 0; i < mFilterPhones.size(); i++) {
                    Phone phone = mFilterPhones.get(i);
                    if (phone.getMobile().contains(str)) {
                        retList.add(phone);
                    }
                }

                results.values = retList;
                results.count = retList.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on, getCount and getView read the new list, while mFilterPhones still
            // points at the full list.
            phones = (List<Phone>) results.values;
            // With no matches, the adapter reports its data as invalid instead of merely changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    class ViewHolder {
        TextView name;
        TextView mobile;
    }
}

/*
 * Feeds a list of SignBean records into a ListView, one row per bean, using the item_sign_list
 * layout. getCount, getItem and getItemId index straight into the list given to the constructor.
 * getView inflates a row only when no recycled view is passed in. It caches the three text views
 * in a SignViewHolder stored as the row's tag, reads that holder back on reuse, and then fills
 * title, description and time from the bean at that position.
 */
package com.g4b.shiminrenzheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.bean.SignBean;
import com.g4b.shiminrenzheng.viewholder.SignViewHolder;

import java.util.ArrayList;

public class SignCertListAdapter extends BaseAdapter {
    private ImageView mimageView;
    /**
     * Held by reference, not copied, so later changes to the caller's list show up once the
     * ListView refreshes.
     */
    private ArrayList<SignBean> msignBeans;
    private LayoutInflater  mlayoutInflater= null;
    private SignViewHolder msignViewHolder;
    public SignCertListAdapter(Context context,ArrayList<SignBean> objects){
        mlayoutInflater = LayoutInflater.from(context);
        this.msignBeans = objects;
    }
    @Override
    public int getCount() {
        return msignBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return msignBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position,  View convertView,  ViewGroup parent) {
            // A null convertView means no row is free for reuse, so the row is inflated and its
            // text views are looked up once; recycled rows skip the lookups through the tag.
            if(convertView==null){
                convertView =mlayoutInflater.inflate(R.layout.item_sign_list,null);
                msignViewHolder = new SignViewHolder();
                msignViewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
                msignViewHolder.mDescript = (TextView) convertView.findViewById(R.id.tv_descript);
                msignViewHolder.mTime= (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(msignViewHolder);
            }else{
                msignViewHolder = (SignViewHolder) convertView.getTag();
            }
        // The image is not cached in the holder, so it is looked up on every call, and every row
        // gets sign_ok whatever its bean holds.
        mimageView= (ImageView) convertView.findViewById(R.id.iv_unsign);
        mimageView.setImageResource(R.drawable.sign_ok);
        msignViewHolder.mTitle.setText(msignBeans.get(position).getmTitle());
        msignViewHolder.mDescript.setText(msignBeans.get(position).getMdescript());
        msignViewHolder.mTime.setText(msignBeans.get(position).getTime());
            return convertView;
    }
}

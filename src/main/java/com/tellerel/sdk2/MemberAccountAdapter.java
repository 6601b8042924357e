/*
 * List adapter for member accounts. setMembers swaps in the list and refreshes it. getView
 * inflates a row, looked up by resource name, and reuses recycled rows through a ViewHolder stored
 * as the view tag. Tapping a row's image saves that member's name and password through
 * AccountUtils. The NoticeListener then gets success if AccountUtils holds any saved entries,
 * otherwise error.
 */
package com.tellerel.sdk2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.account.AccountUtils;

import java.util.ArrayList;

public class MemberAccountAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<MemberUserBean> members;
    public NoticeListener listener;

    public MemberAccountAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference; later changes made to it outside this method need
     * another notifyDataSetChanged.
     */
    public void setMembers(ArrayList<MemberUserBean> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView, which index the list directly, are
        // not reached before setMembers.
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            // Resources are resolved by name at runtime, so the layout kyzh_item_account with ids
            // tv1 and iv1 must exist in the packaged resources.
            view = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_account"), null, false);
            vh = new ViewHolder();
            vh.name = view.findViewById(CPResourceUtil.getId("tv1"));
            vh.select = view.findViewById(CPResourceUtil.getId("iv1"));
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final MemberUserBean member = members.get(i);
        vh.name.setText(member.getName());
        // A new listener is attached on every bind, so a recycled row acts on the member it
        // currently shows, not the one it was created for.
        vh.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountUtils.save(member.getName(), member.getPassword(), true);
                if (AccountUtils.getSave() != null && AccountUtils.getSave().size() != 0) {
                    // setListener must be called before any tap; the listener field is used here
                    // without a null check.
                    listener.success();
                } else {
                    listener.error("");
                }
                // Refreshes the list after the save.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public class ViewHolder {
        public TextView name;
        public ImageView select;
    }
}

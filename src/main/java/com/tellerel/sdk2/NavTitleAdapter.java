/*
 * Shows Nav entries as rows with a title and an icon, using the same click routing as NavAdapter
 * without its type "3" step. Type "999" goes to NavUtils.navH5Utils, which casts the context to
 * Activity. Otherwise an adapter type of 0 opens KyzhWealActivity with back false. Any other value
 * posts the entry as Gson JSON on the EventBus with back true.
 */
package com.tellerel.sdk2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.NavUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;

import java.util.ArrayList;

public class NavTitleAdapter extends BaseAdapter {
    public ArrayList<Nav> navs;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Same meaning as in NavAdapter: 0 opens KyzhWealActivity here, any other value hands the
     * entry to the EventBus.
     */
    public int type;

    public NavTitleAdapter(Context context, int type) {
        this.type = type;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setNavs(ArrayList<Nav> navs) {
        this.navs = navs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return navs == null ? 0 : navs.size();
    }

    @Override
    public Object getItem(int i) {
        return navs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            // Needs the layout kyzh_item_ball_type2 with ids tvTitle and ivIcon, resolved by name.
            view = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_ball_type2"), null, false);
            vh = new ViewHolder();
            vh.title = view.findViewById(CPResourceUtil.getId("tvTitle"));
            vh.icon = view.findViewById(CPResourceUtil.getId("ivIcon"));
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final Nav nav = navs.get(i);
        vh.title.setText(nav.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(nav.getType(), "999")) {
                    //H5链接处理
                    NavUtils.navH5Utils((Activity) context, nav);
                } else {
                    // type is fixed in the constructor, so every row of one adapter takes the same
                    // route.
                    if (type == 0) {
                        //当前window
                        nav.setBack(false);
                        KyzhWealActivity.start(context, nav);
                    } else {
                        //上一个window
                        nav.setBack(true);
                        // Serialised after setBack(true), so the receiver reads the flag from the
                        // JSON.
                        EventBus.getInstance().post(new Gson().toJson(nav));
                    }
                }
            }
        });
        // The icon loads after the click listener is set; the row reuses the recycled ImageView
        // from the ViewHolder.
        ImageUtils.loadImage(nav.getIcon(), vh.icon);
        return view;
    }

    public class ViewHolder {
        public TextView title;
        public ImageView icon;
    }
}

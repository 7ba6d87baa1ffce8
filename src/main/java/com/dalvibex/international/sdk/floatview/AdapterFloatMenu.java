package com.dalvibex.international.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the float menu icons; it also tracks which menu types still show a red dot and
 * mirrors that into SpUtil.setFloatMsg so the logo can show a message badge.
 */
public class AdapterFloatMenu extends RecyclerView.Adapter<AdapterFloatMenu.ViewHolder> {

    private List<FloatMenu> menuList;
    private Context context;
    private List<String> menuMsgType = new ArrayList<>();

    public AdapterFloatMenu(Context context, List<FloatMenu> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wan_adapter_float_menu"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (menuList == null) {
            return;
        }
        final FloatMenu menu = menuList.get(position);
        ImageLoader.getInstance().loadImageView(holder.imgMenu, menu.getImg());
        final String time = menu.getTime();
        final String type = menu.getType();
        //没有点击的显示红点
        if (position == 0) {
            menuMsgType.clear();
        }
        if (SpUtil.hasFloatMenuMsg(type, time)) {
            // A type stays in this list, once, until its icon is clicked.
            if (!menuMsgType.contains(type)) menuMsgType.add(type);//存储类型，如果点击了就删除
            holder.imgMenuMsg.setVisibility(View.VISIBLE);
        } else {
            holder.imgMenuMsg.setVisibility(View.GONE);
        }
        // The last bound item closes the pass, and the logo flag becomes true only if at least one
        // item was unread.
        if (position == menuList.size() - 1) { //刷新logo
            if (menuMsgType.size() > 0) {
                SpUtil.setFloatMsg(true);
            } else {
                SpUtil.setFloatMsg(false);
            }
        }
        //点击设置
        holder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatManager.removeMenuView();
                // Clearing the type first means the flag written two lines below reflects the
                // remaining unread items.
                if (menuMsgType.contains(type)) {
                    menuMsgType.remove(type);
                }
                SpUtil.setFloatMenuClick(menu.getType(), true);
                boolean hasMsg = !menuMsgType.isEmpty();
                SpUtil.setFloatMsg(hasMsg);
                String url = menu.getUrl();
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.showLong("developing...");
                } else {
                    // The token is appended with "&", so the menu url is expected to already carry
                    // a query string.
                    url += "&token=" + SpUtil.getSdkToken();
                    // The cast requires the adapter to have been built with an Activity context.
                    WebActivity.openWebFloatView((Activity)context, url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (menuList == null) {
            return 0;
        }
        return menuList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgMenu;
        ImageView imgMenuMsg;

        ViewHolder(View view) {
            super(view);
            imgMenu = (ImageView) view.findViewById(ResourceUtil.getResId("wan_img_float_menu"));
            imgMenuMsg = (ImageView) view.findViewById(ResourceUtil.getResId("wan_img_float_menu_msg"));
        }
    }
}

package com.dalvibex.international.sdk.floatview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.image.ImageLoader;

import java.util.List;

/**
 * Menu window shown beside the logo; its width is measured once at construction and used for
 * placement.
 */
public class FloatMenuView extends FloatBaseView implements View.OnClickListener {

    private ImageView imgMenuLeft;
    private ImageView imgMenuRight;
    private RecyclerView recyclerMenu;
    public AdapterFloatMenu adapterFloatMenu;
    public WindowManager.LayoutParams layoutParams;
    public List<FloatMenu> menuList;   //菜单数据列表
    public boolean isShowClose = false; // 是否显示关闭按钮
    public String menuCloseLeft; // 关闭按钮 左边
    public String menuCloseRight;// 关闭按钮 右边
    private int menuWidth = 0; //菜单的总宽度


    public FloatMenuView(Context context, FloatInfo floatInfo) {
        super(context);
        isShowClose = floatInfo.isShowClose();
        menuCloseLeft = floatInfo.getCloseLeft();
        menuCloseRight = floatInfo.getCloseRight();
        menuList = floatInfo.getMenuList();
        // Shares the params object made by the base class, so add() edits the params later handed
        // to the WindowManager.
        layoutParams = baseLayoutParams;
        initView();
        setData();
        // Measured unconstrained, so menuWidth is the full natural width before any clamp to the
        // screen.
        getRootView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        menuWidth = getRootView().getMeasuredWidth();//获取菜单的宽
    }

    private void initView() {
        View inflate = LayoutInflater.from(context).inflate(getLayoutId("wan_view_float_menu"), this);
        imgMenuLeft = (ImageView) inflate.findViewById(getResId("wan_img_float_left"));
        imgMenuRight = (ImageView) inflate.findViewById(getResId("wan_img_float_right"));
        recyclerMenu = (RecyclerView) inflate.findViewById(getResId("wan_recycler_float_menu"));
        if (isShowClose) {
            ImageLoader.getInstance().loadImageView(imgMenuLeft, menuCloseLeft);
            ImageLoader.getInstance().loadImageView(imgMenuRight, menuCloseRight);
        }
        imgMenuLeft.setOnClickListener(this);
        imgMenuRight.setOnClickListener(this);
        recyclerMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list stops the auto-hide timer and going idle restarts it, so the
                // logo does not hide mid-scroll.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    FloatManager.stopTimer();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FloatManager.startTimer();
                }
            }
        });

    }

    public void setRecyclerBackground(int bgColor) {
        if (recyclerMenu != null) {
            recyclerMenu.setBackgroundColor(bgColor);
        }
    }

    @Override
    public void onClick(View v) {
        FloatManager.removeMenuView();
    }

    private void setData() {
        if (adapterFloatMenu == null) {
            adapterFloatMenu = new AdapterFloatMenu(context, menuList);
            recyclerMenu.setAdapter(adapterFloatMenu);
        }
        adapterFloatMenu.notifyDataSetChanged();
    }

    /**
     * Places the menu next to the logo: to its right when the logo is on the left edge, otherwise
     * ending just before the logo.
     */
    public void add(int logoSize, int startPositionY, boolean needShowRight) {

        layoutParams.y = startPositionY;
        imgMenuLeft.setVisibility(GONE);
        imgMenuRight.setVisibility(GONE);
        if (needShowRight) {
            layoutParams.x = logoSize;
            if (isShowClose) {
                imgMenuLeft.setVisibility(GONE);
                imgMenuRight.setVisibility(VISIBLE);
            }
        } else {
            // E.g. screen 1080, logo 120, menu 600 gives x = 360.
            layoutParams.x = getScreenWidth() - logoSize - menuWidth;
            if (isShowClose) {
                imgMenuLeft.setVisibility(VISIBLE);
                imgMenuRight.setVisibility(GONE);
            }
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (menuWidth == 0) {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = menuWidth;
        }
        int max = getScreenWidth() - logoSize;
        // Width is capped to the screen minus the logo, e.g. 1080 - 120 = 960.
        layoutParams.width = layoutParams.width <= max ? layoutParams.width : max;
    }
}

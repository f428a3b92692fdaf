package com.zenriren.dsmerchantplatform.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 全屏高度的下拉弹框只占用锚点下方的空间
 */
public class AddressPopupWindow extends PopupWindow {

    private final boolean matchParentHeight;

    public AddressPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        matchParentHeight = height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (matchParentHeight) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            setHeight(screenHeight - location[1] - anchor.getHeight());
        }
        super.showAsDropDown(anchor);
    }
}

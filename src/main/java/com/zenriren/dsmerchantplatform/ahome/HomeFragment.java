/*
 * Drives the merchant home screen: on load it asks the backend for the member's shops and shows
 * them in a centred picker, and tapping the shop name or its arrow fetches the list again and
 * shows it as a drop-down. Picking a shop stores its name, id and code in
 * MyApplication.preferences and requests that shop's permissions and turnover. A successful reply
 * fills homeIcons, sets the title and turnover, derives a push tag from the supplier id and device
 * id, registers it with JPush and the backend, and posts an EventBus refresh. The tile grid is
 * built from local resources, but each click indexes homeIcons by grid position and opens its
 * screen only when that entry is clickable. A type argument, 1 on entry and 2 when switching, runs
 * through requestShops and requestJurisdiction to choose which popup toggles and whether a failure
 * resets the title; a separate popup confirms logout.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushManager;
import com.zenriren.dsmerchantplatform.MainActivity;
import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.ahome.bean.HomeIconNameBean;
import com.zenriren.dsmerchantplatform.ahome.bean.WHomeIconBean;
import com.zenriren.dsmerchantplatform.ahome.bean.WShopsBean;
import com.zenriren.dsmerchantplatform.ahome.business.BusinessActivity;
import com.zenriren.dsmerchantplatform.base.BaseFragment;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.request.GsonRequest;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.util.DeviceInfo;
import com.zenriren.dsmerchantplatform.util.DigestUtil;
import com.zenriren.dsmerchantplatform.util.ViewAnimUtil;
import com.zenriren.dsmerchantplatform.util.WindowAlphaUtil;
import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.zenriren.dsmerchantplatform.user.ModifyPasswordActivity;
import com.zenriren.dsmerchantplatform.view.AddressPopupWindow;
import com.zenriren.dsmerchantplatform.view.DividerGridItemDecoration;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root layout of the fragment; the shop list and exit popups are shown centred on it with
     * showAtLocation.
     */
    private LinearLayout homeLayout;
    /**
     * Grid of feature tiles bound to iconAdapter; a tile's adapter position doubles as its index
     * into homeIcons.
     */
    private RecyclerView bossRecycler;
    private TextView shopNameView, turnoverView;
    private ImageView shopChoiceIcon;
    /**
     * Like shopListPopup below, both popups are built on first show and then reused with update(),
     * so their adapters and listeners are reattached on every show.
     */
    private PopupWindow exitPopup, shopDropdownPopup;
    private AddressPopupWindow shopListPopup;
    /**
     * Content views inflated together with their popups; each stays null until the matching show
     * method first runs.
     */
    private View exitPopupView, shopDropdownView, shopListView;
    /**
     * Binds iconNames, the local name and icon pairs, while homeIcons holds the server's
     * permission entries for the same positions.
     */
    private CommonAdapter<HomeIconNameBean> iconAdapter;
    //首页老板图标
    private int[] iconResIds = new int[]{
            R.mipmap.shome_qr_code, R.mipmap.home_withdraw,
            R.mipmap.home_back_water, R.mipmap.home_trading_query,
            R.mipmap.home_service_charge, R.mipmap.home_information,
            R.mipmap.home_key, R.mipmap.homepage_withdrawals_icon,
            R.mipmap.membermanagement, R.mipmap.order, R.mipmap.caipin,
            R.mipmap.business_activities};
    //首页老板图标文字
    private ArrayList<HomeIconNameBean> iconNames = new ArrayList<>();
    //选中的店铺
    private int selectedShopIndex = 0;
    //首页功能图标
    private ArrayList<HomeIconNameBean> homeIcons = new ArrayList<>();
    //店铺是否加载完毕
    private boolean shopsLoaded = false;
    //金额格式化
    private DecimalFormat moneyFormat;
    //店铺列表
    private ArrayList<WShopsBean.ShopsBean> shops = new ArrayList<>();
    /**
     * Supplier id of the shop last tapped in either popup, as a string; it stays empty until a row
     * is tapped in this fragment instance, even when a shop name was restored from preferences,
     * and it feeds both the push tag and the upload request.
     */
    private String selectedSupplierId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mian_home;
    }

    /**
     * Builds the grid from local resources only, so tiles appear before any shop is chosen;
     * whether a click does anything is decided later by homeIcons.
     */
    @Override
    protected void initView() {
        // Always two decimals with half-even rounding: 1234.5 becomes "1234.50", 0 becomes "0.00"
        // and 0.125 becomes "0.12".
        moneyFormat = new DecimalFormat("0.00");
        homeLayout = (LinearLayout) rootView.findViewById(R.id.ll_home);
        //首页老板图标文字
        String[] strings = getResources().getStringArray(R.array.name);
        //首页老板图标与图标文字组装
        for (int i = 0; i < strings.length; i++) {
            HomeIconNameBean bean = new HomeIconNameBean();
            // iconResIds has twelve entries, indices 0 to 11; any extra names in R.array.name
            // become tiles with only text and the bean's default icon value.
            if (i <= 11) {
                bean.name = strings[i];
                bean.icon = iconResIds[i];
            } else {
                bean.name = strings[i];
            }
            iconNames.add(bean);
        }
        rootView.findViewById(R.id.iv_home_login).setOnClickListener(this);
        // Looked up through the activity's view tree rather than rootView, so it is found only if
        // it is already part of that tree when initView runs.
        bossRecycler = (RecyclerView) getActivity().findViewById(R.id.rv_home_boss);
        // Keeps the grid from scrolling on its own inside a scrolling parent; with three columns,
        // twelve tiles fill four rows.
        bossRecycler.setNestedScrollingEnabled(false);
        bossRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bossRecycler.addItemDecoration(new DividerGridItemDecoration(getActivity(), 0));
        //店铺名称
        shopNameView = (TextView) rootView.findViewById(R.id.tv_home_shop);
        shopNameView.setOnClickListener(this);
        //店铺选择图标
        shopChoiceIcon = (ImageView) rootView.findViewById(R.id.iv_home_choice_shop);
        shopChoiceIcon.setOnClickListener(this);
        //本月营业额
        turnoverView = (TextView) rootView.findViewById(R.id.tv_home_turnover);
        //首页老板图标与图标文字，按钮
        iconAdapter = new CommonAdapter<HomeIconNameBean>
                (getActivity(), R.layout.item_home_boss, iconNames) {
            @Override
            protected void convert(ViewHolder viewHolder, HomeIconNameBean home, final int position) {
                // Same bound as the loop above: only the first twelve positions carry an icon
                // resource, and later positions leave the image view untouched.
                if (position <= 11) {
                    ((ImageView) viewHolder.getView(R.id.iv_item_home))
                            .setImageResource(home.icon);//图标
                }
                ((TextView) viewHolder.getView(R.id.tv_item_home))
                        .setText(home.name);//图标文字
            }
        };
        bossRecycler.setAdapter(iconAdapter);
        //获取商铺名称
        if (!TextUtils.isEmpty(MyApplication.preferences.getString("shops_name", ""))) {
            shopNameView.setText(MyApplication.preferences.getString("shops_name", ""));
        } else {
            shopNameView.setText("请选择店铺");
        }
    }

    /**
     * Starts the shop fetch in picker mode and wires the tile clicks; the click handler only reads
     * homeIcons at click time, so it does not matter that the request finishes later.
     */
    @Override
    protected void initData() {
        Logger.e(MyApplication.preferences.getString("member_phone", ""));
        Logger.e(MyApplication.preferences.getString("member_id", ""));
        // Type 1 makes a successful, non-empty response open the centred shop list popup.
        requestShops(1);
        iconAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Each case follows one pattern: with no permissions loaded it asks the user to
                // choose a shop, with an entry whose isClick is false it shows a no-permission
                // toast, otherwise it starts that tile's activity with the entry's child id as an
                // extra.
                switch (position) {
                    case 0:
                        // Non-empty only after a permission reply with code "000000" and a
                        // non-empty list; every "000000" reply clears it first, so a reply with no
                        // data also sends users back to this prompt.
                        if (homeIcons.size() > 0) {
                            // homeIcons is indexed by grid position, so the server must return its
                            // entries in the same order as the tiles built from R.array.name.
                            if (homeIcons.get(0).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        QRcodeActivity.class);
                                // Each target activity reads the id under its own key; positions 0
                                // to 6 use keys starting with the letters A to G in order.
                                intent.putExtra("AcChildrenId",
                                        homeIcons.get(0).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 1:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(1).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        WithdrawalsActivity.class);
                                intent.putExtra("BcChildrenId",
                                        homeIcons.get(1).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 2:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(2).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        BackFlowActivity.class);
                                intent.putExtra("CcChildrenId",
                                        homeIcons.get(2).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 3:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(3).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        TransactionQueryActivity.class);
                                intent.putExtra("DcChildrenId",
                                        homeIcons.get(3).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 4:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(4).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        ServiceActivity.class);
                                intent.putExtra("EcChildrenId",
                                        homeIcons.get(4).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 5:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(5).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        MerchantActivity.class);
                                intent.putExtra("FcChildrenId",
                                        homeIcons.get(5).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 6:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(6).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        ModifyPasswordActivity.class);
                                intent.putExtra("GcChildrenId",
                                        homeIcons.get(6).getcChildrenId());
                                startActivity(intent);
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 7:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(7).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        BringUpWaterActivity.class);
                                intent.putExtra("HcChildrenId",
                                        homeIcons.get(7).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    // Positions 8 to 11 pass their ids under the same "GcChildrenId" key as
                    // position 6.
                    case 8:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(8).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        MemberManagementActivity.class);
                                intent.putExtra("GcChildrenId",
                                        homeIcons.get(8).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 9:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(9).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        OrderManagementActivity.class);
                                intent.putExtra("GcChildrenId",
                                        homeIcons.get(9).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 10:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(10).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        FoodManagementActivity.class);
                                intent.putExtra("GcChildrenId",
                                        homeIcons.get(10).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                    case 11:
                        if (homeIcons.size() > 0) {
                            if (homeIcons.get(11).isClick()) {
                                Intent intent = new Intent(getActivity(),
                                        BusinessActivity.class);
                                intent.putExtra("GcChildrenId",
                                        homeIcons.get(11).getcChildrenId());
                                startActivity(intent);
                            } else {
                                showToast("您没有权限");
                            }
                        } else {
                            showToast("请选择店铺");
                        }
                        break;
                }
            }

            // Returning false leaves long presses unconsumed, so they trigger nothing in this
            // fragment.
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }
    // 店铺列表
    private void requestShops(final int type) {
        // Posts the member id and deserialises the reply into WShopsBean.
        GsonRequest<WShopsBean> gsonRequest = new GsonRequest<WShopsBean>("https://api.merchant.example/merchant-app/app/v1/md/SupplierLogin/login/list", RequestMethod.POST, WShopsBean.class);
        HashMap<String, String> params = new HashMap<>();
        // Member id saved at login; an empty string is sent if none is stored.
        params.put("memberId", MyApplication.preferences.getString("member_id", ""));
        // A detached fragment has no activity to send the request through, so the call is skipped
        // and no popup opens.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).requestWithParams(0, gsonRequest, params,
                    new ResultCallback<WShopsBean>() {
                        @Override
                        public void onSuccess(int what, Response<WShopsBean> response) {
                            // Set on both success and failure, marking that a list request has
                            // come back at least once.
                            shopsLoaded = true;
                            WShopsBean bean = response.get();
                            if (bean != null) {
                                // Only "000000" with a non-empty shop list opens anything; an
                                // empty list leaves the screen unchanged.
                                if ("000000".equals(bean.code)) {
                                    // This local list is what gets handed to the popup chosen
                                    // below.
                                    ArrayList<WShopsBean.ShopsBean> shops = bean.getData();
                                    if (shops != null && shops.size() > 0) {
                                        PushManager.listTags(getActivity());
                                        // A second response while the picker is still open closes
                                        // it and restores full brightness instead of reopening it,
                                        // so type 1 acts as a toggle.
                                        if (type == 1) {//进入首页时选择店铺
                                            if (shopListPopup != null && shopListPopup.isShowing()) {
                                                shopListPopup.dismiss();
                                                WindowAlphaUtil.restoreBackground(getActivity(), 1f);//背景亮度
                                            } else {
                                                showShopListPopup(shops);
                                                WindowAlphaUtil.dimBackground(getActivity(), 0.47f);
                                            }
                                        } else if (type == 2) {//首页点击店铺名称或箭头切换店铺
                                            // Type 2 toggles the drop-down in the same way,
                                            // without dimming the window.
                                            if (shopDropdownPopup != null && shopDropdownPopup.isShowing()) {
                                                shopDropdownPopup.dismiss();
                                            } else {
                                                showShopDropdown(shops);
                                            }
                                        }
                                    }
                                } else if ("212121".equals(bean.code)) {
                                    // For "212121" the server's errorMessage is shown as a toast;
                                    // any other code produces no message.
                                    showToast(bean.errorMessage);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int what, Response<WShopsBean> response) {
                            // Failure only records completion; no message or popup follows.
                            shopsLoaded = true;
                        }
                    }, false, true);
        }
    }

    // 点击店铺选择弹框
    private void showShopListPopup(ArrayList<WShopsBean.ShopsBean> shops) {
        ((MainActivity) getActivity()).setTouchEnabled(false);
        // Built once; later calls reuse the same window and content view and only refresh the
        // window with update().
        if (shopListPopup == null) {
            shopListView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_home_choice_shop_two, null);
            shopListPopup = new AddressPopupWindow(shopListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shopListPopup.setTouchable(true);
            // Not focusable and not closed by outside touches, so with touch turned off in
            // MainActivity the user picks a row before using the screen again.
            shopListPopup.setFocusable(false);
            shopListPopup.setOutsideTouchable(false);
            shopListPopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            shopListPopup.update();
        }
        // A new adapter is set on each show so the list reflects the latest response.
        RecyclerView shopList = (RecyclerView) shopListView.findViewById(R.id.rv_home_chone_two);
        shopList.setLayoutManager(new LinearLayoutManager(getActivity()));
        shopList.setAdapter(new CommonAdapter<WShopsBean.ShopsBean>(
                getActivity(), R.layout.item_pop_choice_shop_two, shops) {
            @Override
            protected void convert(ViewHolder viewHolder, final WShopsBean.ShopsBean shopsBean, final int position) {
                CheckBox checkBox = viewHolder.getView(R.id.cb_shops);//选中
                // The tick is matched by stored shop name, not id, so after a pick
                // notifyDataSetChanged moves it to the new row, and shops sharing a name would all
                // be ticked.
                if (MyApplication.preferences.getString("shops_name", "").equals(shopsBean.getSupplierName())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                ((TextView) viewHolder.getView(R.id.tv_shops_title))
                        .setText(shopsBean.getSupplierName());
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must be set before requestJurisdiction, whose success handler reads
                        // selectedSupplierId for the push tag and the upload.
                        selectedShopIndex = position;
                        selectedSupplierId = "";
                        selectedSupplierId = shopsBean.getSupplierId() + "";
                        // Asynchronous: the preference writes below run before the permission
                        // reply arrives, so shops_name already holds the new shop even if that
                        // request fails.
                        requestJurisdiction(1, shopsBean.getSupplierId());//商铺权限
                        MyApplication.preferences.put("shops_name", shopsBean.getSupplierName());//商铺名称
                        MyApplication.preferences.put("shops_id", shopsBean.getSupplierId());//商铺ID
                        MyApplication.preferences.put("shops_code", shopsBean.getSupplierNo());//商铺编码
                        // Rebinding rereads shops_name, which was just written, so the checkbox
                        // moves to this row.
                        notifyDataSetChanged();
                        ((MainActivity) getActivity()).setTouchEnabled(true);
                        shopListPopup.dismiss();
                        WindowAlphaUtil.restoreBackground(getActivity(), 1f);
                    }
                });
            }
        });
        // Shown centred over homeLayout; requestShops applies the dim after this returns.
        shopListPopup.showAtLocation(homeLayout, Gravity.CENTER, 0, 0);
        // A fresh listener replaces the previous one on each show and restores full brightness
        // however the popup closes.
        shopListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowAlphaUtil.restoreBackground(getActivity(), 1f);
            }
        });
    }

    /**
     * 首页权限
     *
     * @param type 1 进入首页选择店铺，2 切换店铺
     */
    private void requestJurisdiction(final int type, int cSupplierId) {
        // Requests the member's permissions, the shop name and the turnover for one shop.
        GsonRequest<WHomeIconBean> gsonRequest = new GsonRequest<WHomeIconBean>("https://api.merchant.example/merchant-app/app/v1/md/SupplierLogin/jurisdiction", RequestMethod.POST, WHomeIconBean.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.preferences.getString("member_id", ""));//用户ID
        // Sent as a decimal string, for example id 42 becomes "42".
        params.put("cSupplierId", cSupplierId + "");//	用户所属商铺ID
        if (getActivity() != null) {
            ((MainActivity) getActivity()).requestWithParams(0, gsonRequest, params,
                    new ResultCallback<WHomeIconBean>() {

                        @Override
                        public void onSuccess(int what, Response<WHomeIconBean> response) {
                            WHomeIconBean bean = response.get();
                            if (bean != null) {
                                // Any "000000" reply clears homeIcons before reading data, so the
                                // tiles stay locked until the new list is added.
                                if ("000000".equals(bean.code)) {
                                    //清空图标数据
                                    homeIcons.clear();
                                    WHomeIconBean.HomeIconBean iconBean = bean.getData();
                                    if (iconBean != null) {
                                        // The tag is the digest of the supplier id string followed
                                        // by the device id, so it differs per shop and per device;
                                        // selectedSupplierId must already hold the chosen shop.
                                        String pushChannel = DigestUtil.digest(selectedSupplierId + DeviceInfo.getDeviceId());//推送
                                        Logger.e(pushChannel);
                                        Set<String> set = new HashSet<String>();
                                        set.add(pushChannel);
                                        // Sets this device's JPush tags to the single derived tag,
                                        // using sequence number 0.
                                        JPushInterface.setTags(getActivity(), 0, set);
                                        MyApplication.preferences.put("IS_SHOW_NEWS", 0);
                                        // The same tag is posted to the backend together with the
                                        // device id.
                                        uploadPushChannel(pushChannel);//上传极光推送
                                        //设置店铺名称
                                        shopNameView.setText(iconBean.getSupplierName());
                                        //设置本月营业额
                                        turnoverView.setText("¥ " + moneyFormat.format(iconBean.getTurnover()));
                                        //所有按钮集合
                                        ArrayList<HomeIconNameBean> iconNames = iconBean.getList();
                                        // Entries go into homeIcons in server order, which the
                                        // tile click handler maps one to one onto grid positions.
                                        if (iconNames != null && iconNames.size() > 0) {
                                            homeIcons.addAll(iconNames);//添加首页按钮图标数组
                                            MyApplication.preferences.put("is_boss", iconBean.getcIsBoss());//是不是老板
                                            // Reads indices 1, 3 and 5 directly, so a non-empty
                                            // list is expected to hold at least six entries; each
                                            // flag is stored as 1 for clickable and 2 for not.
                                            if (iconNames.get(1).isClick()) {
                                                MyApplication.preferences.put("withdrawals_isclick", 1);
                                            } else {
                                                MyApplication.preferences.put("withdrawals_isclick", 2);//提现不可点击
                                            }
                                            if (iconNames.get(3).isClick()) {
                                                MyApplication.preferences.put("transaction_query_isclick", 1);
                                            } else {
                                                MyApplication.preferences.put("transaction_query_isclick", 2);//交易查询不可点击
                                            }
                                            if (iconNames.get(5).isClick()) {
                                                MyApplication.preferences.put("essential_information_isclick", 1);
                                            } else {
                                                MyApplication.preferences.put("essential_information_isclick", 2);//基本信息不可点击
                                            }
                                            // The child ids of the same three entries are stored
                                            // in preferences alongside their flags.
                                            MyApplication.preferences.put("flowing_water_id", homeIcons.get(3).getcChildrenId());//流水
                                            MyApplication.preferences.put("withdrawals_id", homeIcons.get(1).getcChildrenId());//提现
                                            MyApplication.preferences.put("business_center_id", homeIcons.get(5).getcChildrenId());//商户中心ID
                                            //通知 提现 和 流水 页面刷新数据
                                            EventBus.getDefault().post("refresh_water_tixian_merchant");
                                        }
                                    }
                                } else {
                                    // On any other code only a first-entry selection resets the
                                    // title; a switch keeps showing the previous shop name,
                                    // although preferences already hold the new one.
                                    if (type == 1) {//新进入首页时初始为请选择店铺
                                        shopNameView.setText("请选择店铺");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int what, Response<WHomeIconBean> response) {
                            // Same rule on network failure: type 1 resets the title, type 2 leaves
                            // it unchanged.
                            if (type == 1) {//新进入首页时初始为请选择店铺
                                shopNameView.setText("请选择店铺");
                            }
                        }
                    }, false, true);
        }
    }

    // 上传极光推送
    private void uploadPushChannel(String pushChannelId) {
        // Registers the push tag with the backend; the reply is only logged.
        StringRequest stringRequest = new StringRequest("https://api.merchant.example/merchant-app/app/v1/md/user/add/pushmsg", RequestMethod.POST);
        HashMap<String, String> params = new HashMap<>();
        // Both memberId and groupid carry the selected supplier id, not the member id from
        // preferences.
        params.put("memberId", selectedSupplierId);//	用户ID
        params.put("equipId", DeviceInfo.getDeviceId());//唯一设备编号
        params.put("channelId", pushChannelId);//推送渠道ID
        params.put("groupid", selectedSupplierId);//组ID
        params.put("appType", "2");//来自那个平台
        params.put("equipType", "3");//来自那个设备
        params.put("depolyStatus", "1");//部署环境

        if (getActivity() != null) {
            ((MainActivity) getActivity()).requestWithParams(0, stringRequest, params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(int what, Response<String> response) {
                            // The body is parsed as JSON; a missing "code" field throws
                            // JSONException, which is caught and printed.
                            String json = response.get();
                            try {
                                JSONObject result = new JSONObject(json);
                                if (result.getString("code").equals("000000")) {
                                    Logger.e("成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Failures are ignored; the tag set locally with JPush stays in place
                        // either way.
                        @Override
                        public void onFailure(int what, Response<String> response) {

                        }
                    }, false, false);
        }
    }

    /**
     * The shop name and its arrow share one case, and each tap fetches the shop list again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_shop:
            case R.id.iv_home_choice_shop://店铺选择
                if (shopsLoaded) {
                }
                // Type 2 makes the reply toggle the drop-down instead of the centred list.
                requestShops(2);
                break;
            case R.id.iv_home_login://安全退出
                // The exit confirmation is toggled, with the window dimmed to 0.47 alpha while it
                // is shown.
                if (exitPopup != null && exitPopup.isShowing()) {
                    exitPopup.dismiss();
                    WindowAlphaUtil.restoreBackground(getActivity(), 1f);
                } else {
                    showExitPopup();
                    WindowAlphaUtil.dimBackground(getActivity(), 0.47f);
                }
                break;
        }
    }

    // 点击下拉功能按钮
    private void showShopDropdown(final ArrayList<WShopsBean.ShopsBean> shops) {
        // Built once; the divider decoration is added only here, so reopening the popup does not
        // stack extra dividers.
        if (shopDropdownPopup == null) {
            shopDropdownView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.pop_home_choice_shop, null);
            ((RecyclerView) shopDropdownView.findViewById(R.id.rv_home_chone_one)).addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // Both dimensions match the parent, and the popup is anchored below shopNameView when
            // shown.
            shopDropdownPopup = new AddressPopupWindow(shopDropdownView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            shopDropdownPopup.setTouchable(true);
            shopDropdownPopup.setFocusable(true);
            shopDropdownPopup.setOutsideTouchable(false);
            shopDropdownPopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            shopDropdownPopup.update();
        }
        RecyclerView shopList = (RecyclerView) shopDropdownView.findViewById(R.id.rv_home_chone_one);
        shopList.setLayoutManager(new LinearLayoutManager(getActivity()));
        shopList.setAdapter(new CommonAdapter<WShopsBean.ShopsBean>(getActivity(), R.layout.item_pop_choice_shop_one, shops) {
            @Override
            protected void convert(ViewHolder viewHolder, final WShopsBean.ShopsBean shopsBean, final int position) {
                TextView shopNameTextView = viewHolder.getView(R.id.tv_shops_name);
                shopNameTextView.setText(shopsBean.getSupplierName());
                // The highlight follows the stored position, not the supplier id, so if the list
                // order changes between fetches a different shop is highlighted.
                if (position == selectedShopIndex) {
                    shopNameTextView.setTextColor(mContext.getResources().getColor(R.color._0b97d9));
                } else {
                    shopNameTextView.setTextColor(mContext.getResources().getColor(R.color._5d5d5d));
                }
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as in the centred list: the id is set before
                        // requestJurisdiction, here with type 2 so a failed reply keeps the old
                        // title.
                        selectedSupplierId = "";
                        selectedShopIndex = position;//选中店铺
                        selectedSupplierId = shopsBean.getSupplierId() + "";
                        Logger.e(selectedSupplierId);
                        selectedShopIndex = position;
                        requestJurisdiction(2, shopsBean.getSupplierId());//首页图标
                        MyApplication.preferences.put("shops_name", shopsBean.getSupplierName());//商户名称
                        MyApplication.preferences.put("shops_id", shopsBean.getSupplierId());//商户ID
                        MyApplication.preferences.put("shops_code", shopsBean.getSupplierNo());//商户编码
                        // Rebinds the rows so the highlight moves to the tapped position before
                        // the popup closes.
                        notifyDataSetChanged();
                        //延时消失
                        SystemClock.sleep(200);
                        shopDropdownPopup.dismiss();
                    }
                });
            }
        });
        // Turns the arrow to 180 degrees over 200 ms while open; the dismiss listener turns it
        // back to 0.
        ViewAnimUtil.rotate(shopChoiceIcon, 200, 180);
        shopDropdownPopup.showAsDropDown(shopNameView);
        shopDropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewAnimUtil.rotate(shopChoiceIcon, 200, 0);
            }
        });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the default EventBus, the same bus requestJurisdiction posts
        // its refresh string to.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Confirms logout in a centred popup built once and reused; both button listeners are
     * reattached on each show.
     */
    private void showExitPopup() {
        if (exitPopup == null) {
            exitPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_home_safe_exit, null);
            exitPopup = new AddressPopupWindow(exitPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            exitPopup.setTouchable(true);
            exitPopup.setFocusable(true);
            exitPopup.setOutsideTouchable(false);
            exitPopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            exitPopup.update();
        }
        // Cancel closes the popup and restores full brightness; the dismiss listener below
        // restores it as well.
        exitPopupView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup.dismiss();
                WindowAlphaUtil.restoreBackground(getActivity(), 1f);
            }
        });
        exitPopupView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出时清楚所以百度推送绑定信息
                PushManager.listTags(getActivity());
                // Stops the Baidu push service after asking it for its tags.
                PushManager.stopWork(getActivity());
                // Clears every stored preference, including member_id and the selected shop's
                // name, id and code, so no shop is preselected afterwards.
                MyApplication.preferences.clear();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // The login screen is started with this action string.
                intent.setAction("splash_get_into");
                startActivity(intent);
            }
        });
        // Shown centred over homeLayout; onClick applies the dim after this returns.
        exitPopup.showAtLocation(homeLayout, Gravity.CENTER, 0, 0);
        exitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowAlphaUtil.restoreBackground(getActivity(), 1f);
            }
        });
    }
}

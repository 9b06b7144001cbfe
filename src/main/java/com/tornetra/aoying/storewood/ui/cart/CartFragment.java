/*
 * Shows the signed-in user's unpaid in-store order and leads into payment. loadCart runs on every
 * resume and on pull-to-refresh. It fetches the order and switches the screen between a standby
 * state, an empty state, and the item list with a footer of totals and a pay button. Tapping pay
 * builds a coupon dialog and then loads coupons into it, so the dialog's adapter exists before
 * results arrive. The couponApplied flag is a one-shot request to open PayConfirmationActivity:
 * applyCoupon consumes it at once with a discounted amount, while the dialog's cancel button
 * leaves it for the next successful loadCart, which sends the undiscounted total.
 */
package com.tornetra.aoying.storewood.ui.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.CouponApi;
import com.tornetra.aoying.storewood.request.UnpayOrderApi;
import com.tornetra.aoying.storewood.base.BaseFragment;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.CouponIdBean;
import com.tornetra.aoying.storewood.entity.UnpayOrderByUser;
import com.tornetra.aoying.storewood.ui.my.coupon.adapter.CouponAdapter;
import com.tornetra.aoying.storewood.util.DateUtils;
import com.tornetra.aoying.storewood.util.ResponseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class CartFragment extends BaseFragment {
    /**
     * Refresh layout whose spinner is turned on and off by showRefreshing and hideRefreshing
     * around each request.
     */
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView goodsNumberTv;
    private TextView totalPriceTv;
    private TextView payButton;
    private TextView helpTv;
    private TextView noOrderTv;
    private ImageView noOrderImageView;
    private TextView goBuyButton;
    private ImageView standingImageView;
    private TextView standingByTv;
    /**
     * Pending unpaid-order request, kept so onDestroy can cancel it.
     */
    private Subscription loadSubscription;
    /**
     * Replaced on every successful order load and null before the first one. The footer with the
     * pay button only becomes visible in that same branch, which is what the coupon threshold
     * checks rely on.
     */
    private CartGoodsAdapter cartAdapter;
    private TextView orderNoTv;
    private TextView timeTv;
    /**
     * Text of "name" + "x" + quantity + space per item, passed as the "name" extra to the payment
     * screen; rebuilt by both loadCart and applyCoupon.
     */
    private StringBuffer goodsSummary;
    private TextView shoppingTimeTv;
    /**
     * Footer appended under the list; it holds the pay button, order number, time range, item
     * count, total and help link.
     */
    private View footView;
    private TextView storeNameTv;

    private CouponAdapter couponAdapter;
    /**
     * One-shot flag: when true, the next applyCoupon or successful loadCart clears it and opens
     * the payment screen.
     */
    private boolean couponApplied;
    /**
     * Pending coupon request, cancelled in onDestroy like loadSubscription.
     */
    private Subscription couponSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    /**
     * Footer widgets are looked up on footView itself, while the rest come from the fragment
     * layout; the footer is inflated without a parent and attached to the list here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.fragment_cart_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.black_3fbea6a6);
        refreshLayout.setColorSchemeResources(R.color.dialog1, R.color.dialog2);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCart();
            }
        });

        listView = view.findViewById(R.id.fragment_cart_lv);
        footView = LayoutInflater.from(getContext()).inflate(R.layout.foot_view, null, false);
        noOrderTv = view.findViewById(R.id.no_order_tv);
        noOrderImageView = view.findViewById(R.id.image_view_iv);
        goBuyButton = view.findViewById(R.id.go_buy);
        standingImageView = view.findViewById(R.id.image_view_standing);
        standingByTv = view.findViewById(R.id.standing_by);

        // The footer starts hidden so no totals or pay button show before an order arrives.
        footView.setVisibility(View.GONE);
        listView.addFooterView(footView);

        payButton = footView.findViewById(R.id.pay);
        orderNoTv = footView.findViewById(R.id.order_no_tv);
        timeTv = footView.findViewById(R.id.time_tv);
        shoppingTimeTv = view.findViewById(R.id.shopping_time_tv);
        goodsNumberTv = footView.findViewById(R.id.fragment_cart_goods_number_tv);
        totalPriceTv = footView.findViewById(R.id.fragment_cart_total_price_tv);
        helpTv = footView.findViewById(R.id.help_tv);
        storeNameTv = view.findViewById(R.id.fragment_cart_store_name_tv);

        // Loads a bundled font from assets, applied only to the store name.
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product-Sans-Bold-3.ttf");
        storeNameTv.setTypeface(customFont);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built first because it creates couponAdapter, which the coupon
                // request's result handler fills.
                showCouponDialog();
                loadCoupons();
            }
        });

        helpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer prefilled with a fixed number; the user still has to place the
                // call.
                Uri uri = Uri.parse("tel:02000000000");
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
            }
        });
    }

    /**
     * Builds a fresh dialog and a fresh couponAdapter on each pay tap, replacing the previous
     * adapter reference.
     */
    private void showCouponDialog() {
        final View view = View.inflate(getContext(), R.layout.activity_coupon_list, null);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        couponAdapter = new CouponAdapter();
        couponAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each coupon row has two action views with different minimum order totals,
                // checked against the current order's final amount from cartAdapter. For example,
                // at a total of 80 the 50 threshold passes and applyCoupon runs, while the 100
                // threshold shows a notice that the coupon needs a 100 spend.
                switch (view.getId()) {
                    case R.id.item_five_action:
                        if (cartAdapter.getFinalAmount() >= 50) {
                            // Set right before applyCoupon, which checks and clears it
                            // immediately.
                            couponApplied = true;
                            applyCoupon(position);
                        } else {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                            dialogBuilder.setMessage("满50元可用");
                            dialogBuilder.setNegativeButton("取消", null);
                            AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        }
                        break;

                    case R.id.item_ten_action:
                        if (cartAdapter.getFinalAmount() >= 100) {
                            couponApplied = true;
                            applyCoupon(position);
                        } else {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                            dialogBuilder.setMessage("满100元可用");
                            dialogBuilder.setNegativeButton("取消", null);
                            AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(couponAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("优惠券");
        builder.setView(view);
        // Cancel skips the coupon: it raises the flag and reloads, so the reload's success branch
        // opens payment with the full, undiscounted total. If the reload fails or finds no order,
        // the flag stays set for a later load.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                couponApplied = true;
                loadCart();
            }
        });
        builder.create().show();
    }

    /**
     * Subtracts the chosen coupon's value from the order's final amount and opens the payment
     * screen. Example: a final amount of 120 and a coupon worth 10 send money 110.0. Unlike
     * loadCart, the summary here holds only the first item, and the coupon id is read from the
     * order through cartAdapter.
     */
    private void applyCoupon(int couponPosition) {
        double couponAmount = couponAdapter.getCouponValue(couponPosition);
        double finalAmount = cartAdapter.getFinalAmount() - couponAmount;
        goodsSummary = new StringBuffer("");
        String firstProductName = cartAdapter.getFirstProductName();
        int firstQuantity = cartAdapter.getFirstQuantity();
        goodsSummary.append(firstProductName + "x" + firstQuantity + " ");
        String orderNo = cartAdapter.getOrderNo();
        String couponId = cartAdapter.getCouponId();
        // Both call sites set the flag just before calling; clearing it keeps a later loadCart
        // from opening the payment screen a second time.
        if (couponApplied) {
            couponApplied = false;
            Intent intent = new Intent(getContext(), PayConfirmationActivity.class);
            intent.putExtra("name", goodsSummary + "");
            intent.putExtra("money", finalAmount);
            intent.putExtra("OrderNo", orderNo);
            intent.putExtra("couponId", couponId);
            startActivity(intent);
        }
    }

    /**
     * Fetches the user's coupons while the spinner runs on the fragment behind the dialog. On
     * error it only stops the spinner, leaving the dialog list empty.
     */
    private void loadCoupons() {
        showRefreshing();
        couponSubscription = CouponApi.queryUserCoupon()
                .subscribe(new Subscriber(){

                    @Override
                    public void onNext(Object o) {
                        handleCoupons((Base<CouponIdBean>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideRefreshing();
                    }

                    public void handleCoupons(Base<CouponIdBean> base) {
                        hideRefreshing();
                        // A rejected response shows the server's message, and a null or empty list
                        // leaves the dialog empty. Otherwise the nested coupon of each entry is
                        // collected and handed to couponAdapter.
                        if (!ResponseUtils.handleResponse(base)) {
                            showLongToast(base.getMessage());
                        } else if (base.getData().getList()!= null && !base.getData().getList().isEmpty()) {
                            List<CouponIdBean.ListBean.CouponBean> couponBeanList = new ArrayList<>();
                            for (int i = 0; i < base.getData().getList().size(); i++) {
                                couponBeanList.add(base.getData().getList().get(i)
                                        .getCoupon());
                                couponAdapter.setNewData(couponBeanList);
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the order after the user returns from the
        // payment screen.
        loadCart();
    }

    /**
     * Back press first dismisses a waiting dialog, and finishes the host activity only when none
     * is showing.
     */
    public void handleBackPress() {
        if (isWaitingDialogShowing()) {
            dismissWaitingDialog();
        } else {
            getHostActivity().finish();
        }
    }

    /**
     * Fetches the unpaid order for the session user, sending the id as a string. The empty and
     * standby views are hidden first, so only this request's outcome decides which state shows.
     */
    private void loadCart() {
        showRefreshing();
        noOrderImageView.setVisibility(View.GONE);
        goBuyButton.setVisibility(View.GONE);
        standingImageView.setVisibility(View.GONE);
        standingByTv.setVisibility(View.GONE);
        loadSubscription = UnpayOrderApi.fetchUnpayOrders(UserSession.getUser().getId() + "")
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleUnpayOrders((Base<UnpayOrderByUser>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideRefreshing();
                        showToastRes(R.string.network_error);
                    }

                    public void handleUnpayOrders(Base<UnpayOrderByUser>base) {
                        hideRefreshing();
                        // States are checked in order: rejected response, the exact server message
                        // for a user who has just entered, no order data, then a full order. The
                        // message test compares the whole string, so any other wording falls
                        // through to the later branches.
                        if (!ResponseUtils.handleResponse(base)) {
                            showToast(base.getMessage());
                        } else if (base.getMessage().equals("用户进门请准备！")) {
                            // The user has just entered the store: show the standby state
                            footView.setVisibility(View.GONE);
                            standingImageView.setVisibility(View.VISIBLE);
                            standingByTv.setVisibility(View.VISIBLE);
                            shoppingTimeTv.setVisibility(View.GONE);
                            noOrderImageView.setVisibility(View.GONE);
                            goBuyButton.setVisibility(View.GONE);
                        } else if (base.getData() == null) {
                            footView.setVisibility(View.GONE);
                            noOrderImageView.setVisibility(View.VISIBLE);
                            goBuyButton.setVisibility(View.VISIBLE);
                            shoppingTimeTv.setVisibility(View.GONE);
                            standingImageView.setVisibility(View.GONE);
                            standingByTv.setVisibility(View.GONE);
                        } else {
                            goodsNumberTv.setText(String.format(getString(R.string.num),
                                    base.getData().getSumQuantity()));
                            totalPriceTv.setText(String.format(getString(R.string.amount_format),
                                    base.getData().getFinalSunAmount()));

                            footView.setVisibility(View.VISIBLE);
                            shoppingTimeTv.setVisibility(View.VISIBLE);
                            // Shopping time is the leave time minus the entry time, as given by
                            // the order, formatted by DateUtils.
                            long startTime = base.getData().getComeInTime();
                            long endTime = base.getData().getGetOffTime();
                            long duration = endTime - startTime;
                            String formattedDuration =DateUtils.formatDuration(duration);
                            shoppingTimeTv.setText("您的购物时长为:" + formattedDuration);

                            String formattedTime = "购物时间：" + DateUtils.formatTime(base.getData().getComeInTime()) + "-" + DateUtils.formatTime(base.getData().getGetOffTime());
                            timeTv.setText(formattedTime);
                            orderNoTv.setText("订单编号：" + base.getData().getOrderNo());
                            // The adapter gets a one-element list because CartGoodsAdapter reads
                            // only the first order's item lines.
                            cartAdapter = new CartGoodsAdapter(getContext());
                            List<UnpayOrderByUser> unpayOrderList = new ArrayList<>();
                            unpayOrderList.add(base.getData());
                            cartAdapter.setOrders(unpayOrderList);
                            listView.setAdapter(cartAdapter);
                            // The summary lists every item; for example, two lines give "Milkx2
                            // Breadx1 ".
                            goodsSummary = new StringBuffer("");
                            for (int i = 0; i < base.getData().getOrderList().size(); i++) {
                                goodsSummary.append(base.getData().getOrderList()
                                        .get(i).getProductName() + "x"
                                        + base.getData().getOrderList()
                                        .get(i).getQuantity() + " ");
                            }
                            // Only the coupon dialog's cancel button sets the flag before a
                            // reload, so payment here uses the server's final amount with no
                            // coupon taken off.
                            if (couponApplied) {
                                couponApplied = false;
                                Intent intent = new Intent(getContext(), PayConfirmationActivity.class);
                                intent.putExtra("name", goodsSummary + "");
                                intent.putExtra("money", base.getData().getFinalSunAmount());
                                intent.putExtra("OrderNo", base.getData().getOrderNo());
                                intent.putExtra("couponId", base.getData().getCouponId());
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * Both spinner toggles are posted to the layout's message queue, so they run on the UI thread
     * in the order they were posted.
     */
    private void showRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    private void hideRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Cancels any request still running, so its callbacks do not touch views of a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loadSubscription && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (null != couponSubscription && !couponSubscription.isUnsubscribed()) {
            couponSubscription.unsubscribe();
        }
    }
}

/*
 * Screen listing the user's coupons. onCreate sets up the title bar and the list, then loadCoupons
 * calls CouponApi.queryUserCoupon behind a waiting dialog. onNext unwraps each list entry to its
 * CouponBean and hands the result to CouponAdapter. onDestroy unsubscribes, so a reply that
 * arrives late does not touch a finished activity.
 */
package com.tornetra.aoying.storewood.ui.my.coupon.listener;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.CouponIdBean;
import com.tornetra.aoying.storewood.request.CouponApi;
import com.tornetra.aoying.storewood.ui.my.coupon.adapter.CouponAdapter;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class CouponIdActivity extends TransparentStatusBarCompatActivity {

    /**
     * Empty-state text. It is hidden once a non-empty list arrives, and nothing in this class
     * shows it again.
     */
    private TextView emptyTv;
    private CouponAdapter couponAdapter;
    /**
     * Kept so that onDestroy can cancel a request that is still running.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_id);
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        emptyTv = findViewById(R.id.activity_coupon_id_empty_tv);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new CouponAdapter();
        recyclerView.setAdapter(couponAdapter);
        // Runs after the adapter is attached, so onNext always finds couponAdapter set.
        loadCoupons();
    }

    private void loadCoupons() {
        // Both onError and onNext dismiss this dialog; onCompleted does nothing.
        showWaitingDialog(null);
        subscription = CouponApi.queryUserCoupon().subscribe(new Subscriber<Base<CouponIdBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only logs and closes the dialog; there is no toast, and the
                // empty text stays.
                e.printStackTrace();
                dismissWaitingDialog();
            }

            @Override
            public void onNext(Base<CouponIdBean> base) {
                dismissWaitingDialog();
                // When handleResponse returns false, the reply's message is toasted and the list
                // is left as it was.
                if (!ResponseUtils.handleResponse(base)) {
                    showToast(base.getMessage());
                } else if (base.getData().getList() != null && !base.getData().getList().isEmpty()) {
                    // Example: two entries wrapping coupons worth 5 and 10 become a two-item list
                    // in the same order.
                    List<CouponIdBean.ListBean.CouponBean> coupons = new ArrayList<>();
                    for (CouponIdBean.ListBean listBean : base.getData().getList()) {
                        coupons.add(listBean.getCoupon());
                    }
                    emptyTv.setVisibility(View.GONE);
                    // setNewData replaces any earlier items instead of appending to them.
                    couponAdapter.setNewData(coupons);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers the time before loadCoupons has run; isUnsubscribed avoids
        // unsubscribing a subscription that has already ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}

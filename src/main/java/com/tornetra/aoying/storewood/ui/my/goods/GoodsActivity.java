/*
 * Screen listing the user's past orders. onCreate sets up the title bar and the list, then
 * loadOrders asks OrderHistoryApi for the orders of UserSession's user behind a waiting dialog. On
 * a successful, non-empty reply the orders go to OrderAdapter. The adapter draws one row per
 * order: order number, formatted time, the product rows joined into one text, and the formatted
 * total. onDestroy unsubscribes, so a late reply is not delivered to a finished activity.
 */
package com.tornetra.aoying.storewood.ui.my.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.OrderItemBean;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.request.OrderHistoryApi;
import com.tornetra.aoying.storewood.util.DateUtils;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.TitleBar;

/**
 * 已购商品：用户的历史订单
 */
public class GoodsActivity extends TransparentStatusBarCompatActivity {

    /**
     * Empty-state text. It is hidden once orders arrive, and nothing here shows it again.
     */
    private TextView emptyTv;
    private OrderAdapter orderAdapter;
    /**
     * Kept so that onDestroy can cancel the request if it is still running.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        emptyTv = findViewById(R.id.activity_goods_empty_tv);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new OrderAdapter();
        recyclerView.setAdapter(orderAdapter);
        // Called after the adapter is set, so onNext never finds orderAdapter null.
        loadOrders();
    }

    private void loadOrders() {
        // Both onError and onNext dismiss this dialog.
        showWaitingDialog(null);
        // String.valueOf turns the session's user id into text, so an id of 42 is sent as "42".
        subscription = OrderHistoryApi.getHistoryOrder(String.valueOf(UserSession.getUserId()))
                .subscribe(new Subscriber<Base<OrderItemBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only logs and closes the dialog; no message appears, and the
                        // empty text stays visible.
                        e.printStackTrace();
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onNext(Base<OrderItemBean> base) {
                        dismissWaitingDialog();
                        // When handleResponse returns false, the reply's message is toasted and
                        // the list is not touched.
                        if (!ResponseUtils.handleResponse(base)) {
                            showToast(base.getMessage());
                        } else if (base.getData().getList() != null && !base.getData().getList().isEmpty()) {
                            emptyTv.setVisibility(View.GONE);
                            // The orders are passed as they are; each row's goods text is built in
                            // convert.
                            orderAdapter.setNewData(base.getData().getList());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The null check covers the time before loadOrders has run; isUnsubscribed skips a
        // subscription that has already ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * 一个订单一行：订单号、时间、合计，商品行每件一行
     */
    static class OrderAdapter extends BaseQuickAdapter<OrderItemBean.ListBean, BaseViewHolder> {

        OrderAdapter() {
            // Every order uses the one item_goods_order layout.
            super(R.layout.item_goods_order);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderItemBean.ListBean item) {
            // Needed to resolve the format string resources.
            Context context = helper.itemView.getContext();
            StringBuilder goods = new StringBuilder();
            // A null orderList leaves the goods text empty instead of throwing.
            if (item.getOrderList() != null) {
                for (OrderItemBean.ListBean.OrderListBean row : item.getOrderList()) {
                    // A newline goes only between rows, so the text has no trailing line break.
                    if (goods.length() > 0) {
                        goods.append("\n");
                    }
                    // Example: rows (Milk, 2) and (Bread, 1) give "Milk × 2", a newline, then
                    // "Bread × 1".
                    goods.append(row.getProductName()).append(" × ").append(row.getQuantity());
                }
            }
            // goods_order_no_format takes the order number as its only argument.
            helper.setText(R.id.item_goods_order_no_tv, context.getString(R.string.goods_order_no_format, item.getOrderNo()));
            helper.setText(R.id.item_goods_order_time_tv, DateUtils.formatDateTime(item.getOrderTime()));
            helper.setText(R.id.item_goods_order_goods_tv, goods);
            // Formatted with the same amount_format resource and double value that CouponAdapter
            // uses.
            helper.setText(R.id.item_goods_order_sum_tv, String.format(context.getString(R.string.amount_format), item.getSumAmount()));
        }
    }
}

/*
 * Shows the current user's unpaid order and leads into payment. Each onResume and each tap on the
 * pay button call loadUnpayOrders. That method shows a waiting dialog, requests the user's unpaid
 * orders and, on a successful response, fills in the goods count, the total and the list. The
 * payRequested flag carries a tap across the asynchronous call: only when it is set and the
 * response has order lines does the handler build a product summary and start
 * PayConfirmationActivity. onDestroy cancels the orders request if it is still pending.
 */
package com.tornetra.aoying.storewood.ui.my.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import rx.Subscription;
import rx.Subscriber;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.UnpayOrderByUser;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.request.UnpayOrderApi;
import com.tornetra.aoying.storewood.ui.cart.CartGoodsAdapter;
import com.tornetra.aoying.storewood.ui.cart.PayConfirmationActivity;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 未支付订单
 */

public class NotPayOrderActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ListView listView;
    private Subscription orderSubscription;
    private Subscription cartSubscription;
    private TextView goodsNumberView;
    private TextView payButton;
    private TextView totalPriceView;
    /**
     * Set by a pay tap and cleared only when a response with order lines opens the payment screen;
     * after an empty response it stays set for the next load.
     */
    private boolean payRequested;
    private TextView timeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_pay_order);
        initViews();
        // Runs after initViews, since titleBar is only assigned there.
        titleBar.setTitle("未支付");
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        listView = findViewById(R.id.lv);
        goodsNumberView = findViewById(R.id.goods_number_tv);
        payButton = findViewById(R.id.pay);
        payButton.setOnClickListener(this);
        totalPriceView = findViewById(R.id.total_price_tv);
        timeView = findViewById(R.id.time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                payRequested = true;
                loadUnpayOrders();
                break;
        }
    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreate refreshes the order each time the screen returns to
        // the foreground, for example after the payment screen closes.
        super.onResume();
        loadUnpayOrders();
    }

    private void loadUnpayOrders() {
        this.showWaitingDialog(null);

        // getUser() is dereferenced directly, so a user must be set before this screen loads. The
        // Subscription is kept so that onDestroy can cancel a pending call.
        orderSubscription = UnpayOrderApi.fetchUnpayOrders(UserSession.getUser().getId() + "").subscribe(new Subscriber<Base<UnpayOrderByUser>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure closes the dialog and tells the user; the screen keeps its previous
                // values.
                dismissWaitingDialog();
                showToast(R.string.network_error);

            }

            @Override
            public void onNext(Base<UnpayOrderByUser> order) {
                handleOrderResponse(order);
            }

            // Every response dismisses the dialog first. When ResponseUtils.handleResponse rejects
            // the response, the server's message is shown and the views keep their previous
            // values.
            public void handleOrderResponse(Base<UnpayOrderByUser> response) {
                NotPayOrderActivity.this.dismissWaitingDialog();
                if (!ResponseUtils.handleResponse(response)) {
                    NotPayOrderActivity.this.showToast(response.getMessage());
                } else {
                    goodsNumberView.setText(String.format(getString(R.string.num), response.getData().getSumQuantity()));
                    totalPriceView.setText(String.format(getString(R.string.amount_format), response.getData().getSumAmount()));
                    // An empty order list still installs an empty adapter, which clears the rows
                    // from an earlier load.
                    if (response.getData().getOrderList().isEmpty()) {
                        CartGoodsAdapter cartAdapter = new CartGoodsAdapter(NotPayOrderActivity.this);
                        cartAdapter.setOrders(new ArrayList());
                        listView.setAdapter(cartAdapter);
                    } else {
                        CartGoodsAdapter cartAdapter = new CartGoodsAdapter(NotPayOrderActivity.this);
                        // The adapter takes a list of orders, so the single UnpayOrderByUser is
                        // wrapped in a one-element list.
                        List<UnpayOrderByUser> data = new ArrayList<>();
                        data.add(response.getData());
                        cartAdapter.setOrders(data);
                        listView.setAdapter(cartAdapter);
                        productNames = new StringBuffer("");
                        // Adds one "name x quantity" entry per order line, each followed by a
                        // space; for example, lines (Chair, 2) and (Desk, 1) give "Chairx2 Deskx1
                        // ".
                        for (int i = 0; i < response.getData().getOrderList().size(); i++) {
                            productNames.append(response.getData().getOrderList().get(i).getProductName() + "x" + response.getData().getOrderList().get(i).getQuantity() + " ");
                        }
                        if (payRequested) {
                            // Cleared before the next screen starts, so the reload in onResume on
                            // return does not open payment again.
                            payRequested = false;
                            Intent intent = new Intent(NotPayOrderActivity.this, PayConfirmationActivity.class);
                            intent.putExtra("name", productNames + "");
                            intent.putExtra("money", response.getData().getSumAmount());
                            intent.putExtra("OrderNo", response.getData().getOrderNo());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Summary from the latest response that had order lines; it is rebuilt on each such response
     * and sent as the "name" extra.
     */
    private StringBuffer productNames;

    /**
     * The empty body means the back key does not close this screen, and no title bar listener is
     * set here either.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != cartSubscription && !cartSubscription.isUnsubscribed()) {
            cartSubscription.unsubscribe();
        }
        // Cancels the orders request if it is still pending, so its callbacks do not touch the
        // views of a destroyed activity.
        if (null != orderSubscription && !orderSubscription.isUnsubscribed()) {
            orderSubscription.unsubscribe();
        }

    }
}

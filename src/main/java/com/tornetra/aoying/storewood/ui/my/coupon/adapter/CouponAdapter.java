/*
 * Binds each CouponBean to an item_coupon row. convert writes the formatted value and the name,
 * then shows one of two action views depending on the value. getCouponValue lets a click handler
 * read the amount at a position.
 */
package com.tornetra.aoying.storewood.ui.my.coupon.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.entity.CouponIdBean;

/**
 * 优惠券列表：10元及以上的券满100元可用（item_ten_action），其余满50元可用（item_five_action）
 */
public class CouponAdapter extends BaseQuickAdapter<CouponIdBean.ListBean.CouponBean, BaseViewHolder> {

    public CouponAdapter() {
        super(R.layout.item_coupon);
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponIdBean.ListBean.CouponBean item) {
        // Example: a 10.0 coupon shows item_ten_action, while a 9.5 coupon shows item_five_action;
        // exactly one of the two is ever visible.
        boolean ten = item.getValue() >= 10;
        helper.setText(R.id.item_coupon_value_tv, String.format(helper.itemView.getContext().getString(R.string.amount_format), item.getValue()));
        helper.setText(R.id.item_coupon_name_tv, item.getName());
        helper.getView(R.id.item_five_action).setVisibility(ten ? View.GONE : View.VISIBLE);
        helper.getView(R.id.item_ten_action).setVisibility(ten ? View.VISIBLE : View.GONE);
        // Both ids are registered on every bind, so clicks on either view reach the adapter's
        // child-click listener.
        helper.addOnClickListener(R.id.item_five_action);
        helper.addOnClickListener(R.id.item_ten_action);
    }

    /**
     * 该位置优惠券抵扣的金额
     */
    public double getCouponValue(int position) {
        // Reads the same double that convert formats, so the amount returned matches the amount
        // shown.
        return getItem(position).getValue();
    }
}

/*
 * Lists the item lines of a single unpaid order in the cart ListView and exposes that order's
 * number, coupon id, final amount and first item to CartFragment. setOrders stores the list and
 * triggers a redraw, and every accessor reads only the first element. getCount, getOrderNo,
 * getCouponId and getFinalAmount fall back to 0 or a space when the list is null or empty.
 * getItem, getFirstProductName, getFirstQuantity and getView assume the list holds an order.
 */
package com.tornetra.aoying.storewood.ui.cart;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.entity.UnpayOrderByUser;
import com.tornetra.aoying.storewood.util.ImageLoader;
import com.tornetra.aoying.storewood.weiget.RoundImageView;

import java.util.List;

public class CartGoodsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only index 0 is ever read; any further orders are ignored.
     */
    private List<UnpayOrderByUser>orderList;

    public CartGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setOrders(List<UnpayOrderByUser>orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero when the list is null, empty or the first order has no item lines, so the ListView
        // then shows no rows.
        return orderList == null ? 0 : orderList != null &&orderList.size() > 0 && orderList.get(0).getOrderList() != null ?
                orderList.get(0).getOrderList().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Requires a non-null, non-empty list; the index goes straight to the first order's item
        // list.
        return orderList.get(0).getOrderList() == null ? null : orderList.get(0).getOrderList() != null &&orderList.get(0).getOrderList().size() > 0 ?
                orderList.get(0).getOrderList().get(i) : null;
    }

    public String getOrderNo(){
        // A single space stands in for the order number when no order is set. getCouponId follows
        // the same rule.
        return orderList == null ? " " : orderList != null &&orderList.size() > 0 ?
                orderList.get(0).getOrderNo() : " ";
    }

    public String getCouponId(){
        return orderList == null ? " " : orderList != null &&orderList.size() > 0 ?
                orderList.get(0).getCouponId() : " ";
    }

    /**
     * Returns 0 without an order, which makes both coupon thresholds in CartFragment fail.
     */
    public double getFinalAmount(){
        return orderList == null ? 0 : orderList != null &&orderList.size() > 0 ?
                orderList.get(0).getFinalSunAmount() : 0;
    }

    /**
     * Returns a space, or 0 in getFirstQuantity, when the first order has no item lines; both read
     * only the first item.
     */
    public String getFirstProductName(){
        return orderList.get(0).getOrderList() == null ? " " : orderList.get(0).getOrderList() != null &&orderList.get(0).getOrderList().size() > 0 ?
                orderList.get(0).getOrderList().get(0).getProductName() : " ";
    }

    public int getFirstQuantity(){
        return orderList.get(0).getOrderList() == null ? 0 : orderList.get(0).getOrderList() != null &&orderList.get(0).getOrderList().size() > 0 ?
                orderList.get(0).getOrderList().get(0).getQuantity() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses recycled rows through the ViewHolder stored in the tag, so the views are looked up
     * only once per inflated row.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_no_cardview, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameTv.setText(orderList.get(0).getOrderList().get(position).getProductName());
        holder.quantityTv.setText("× "+ orderList.get(0).getOrderList().get(position).getQuantity());

        holder.priceTv.getPaint().setFakeBoldText(true);
        // Strike-through is set on every bind because a recycled row may come from either price
        // case.
        holder.originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        double finalPrice = orderList.get(0).getOrderList().get(position).getFinalPrice();
        // Exact double equality picks the case. A price of 12.0 with a final price of 9.9 shows
        // 9.9 in red above a struck-out 12.0, while equal prices hide the original and show black
        // text. The color is reset each time because rows are recycled.
        if (orderList.get(0).getOrderList().get(position).getPrice() == finalPrice) {
            holder.originalPriceTv.setVisibility(View.GONE);
            holder.priceTv.setTextColor(context.getResources().getColor(R.color.black_222222));
            holder.priceTv.setText(String.format(context.getString(R.string.amount_format),
                    orderList.get(0).getOrderList().get(position).getPrice()));
        } else {
            holder.originalPriceTv.setVisibility(View.VISIBLE);
            holder.priceTv.setText(String.format(context.getString(R.string.amount_format),
                    orderList.get(0).getOrderList().get(position).getFinalPrice()));
            holder.priceTv.setTextColor(context.getResources().getColor(R.color.red_d73e3e));
            holder.originalPriceTv.setText(String.format(context.getString(R.string.amount_format),
                    orderList.get(0).getOrderList().get(position).getPrice()));
        }

        ImageLoader.loadImage(context,
                holder.imageView,
                orderList.get(0).getOrderList().get(position).getImage());

        return view;
    }

    /**
     * Caches the five row views, looked up once when a row is inflated.
     */
    private class ViewHolder {
        private final RoundImageView imageView;
        private final TextView nameTv;
        private final TextView priceTv;
        private final TextView quantityTv;
        private final TextView originalPriceTv;

        public ViewHolder(View view) {
            imageView = view.findViewById(R.id.item_goods_round_iv);
            nameTv = view.findViewById(R.id.item_goods_name_tv);
            priceTv = view.findViewById(R.id.item_goods_price_tv);
            quantityTv = view.findViewById(R.id.item_goods_number_tv);
            originalPriceTv = view.findViewById(R.id.original_price_tv);
        }
    }
}

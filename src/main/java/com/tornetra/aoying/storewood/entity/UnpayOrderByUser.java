/*
 * One unpaid order as the server reports it: its number, coupon, two totals, two timestamps and
 * its product rows. Every field has a getter and none has a setter, so an instance is filled only
 * when a reply is parsed.
 */
package com.tornetra.aoying.storewood.entity;

import java.util.List;

/**
 * 用户未支付订单：订单号、优惠券、合计、进出门时间和商品行
 */
public class UnpayOrderByUser {

    private String orderNo;
    /**
     * A String, unlike the numeric quantity and amount fields beside it.
     */
    private String couponId;
    private int sumQuantity;
    private double sumAmount;
    /**
     * A second total next to sumAmount; the name is used as it stands by getFinalSunAmount.
     */
    private double finalSunAmount;
    private long comeInTime;
    private long getOffTime;
    private List<OrderListBean> orderList;

    public String getOrderNo() {
        return orderNo;
    }

    public String getCouponId() {
        return couponId;
    }

    public int getSumQuantity() {
        return sumQuantity;
    }

    public double getSumAmount() {
        return sumAmount;
    }

    public double getFinalSunAmount() {
        return finalSunAmount;
    }

    public long getComeInTime() {
        return comeInTime;
    }

    /**
     * The getter name repeats Get because the field itself is named getOffTime.
     */
    public long getGetOffTime() {
        return getOffTime;
    }

    public List<OrderListBean> getOrderList() {
        return orderList;
    }

    /**
     * One product row: price is the list price, finalPrice what is charged per piece.
     */
    public static class OrderListBean {

        /**
         * One row can hold a quantity above one, with price and finalPrice given per piece.
         */
        private String productName;
        private int quantity;
        private double price;
        private double finalPrice;
        private String image;

        public String getProductName() {
            return productName;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getPrice() {
            return price;
        }

        public double getFinalPrice() {
            return finalPrice;
        }

        public String getImage() {
            return image;
        }
    }
}

/*
 * Read-only order history reply. list holds one ListBean per order, and each order carries its
 * product rows in orderList. GoodsActivity hands list to its adapter, which joins the rows into
 * one text.
 */
package com.tornetra.aoying.storewood.entity;

import java.util.List;

/**
 * 历史订单：每一项为一个订单，带订单号、时间、合计和商品行
 */
public class OrderItemBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String orderNo;
        /**
         * A long that GoodsActivity's adapter passes to DateUtils.formatDateTime.
         */
        private long orderTime;
        private double sumAmount;
        /**
         * May be null; the adapter then shows an empty goods text.
         */
        private List<OrderListBean> orderList;

        public String getOrderNo() {
            return orderNo;
        }

        public long getOrderTime() {
            return orderTime;
        }

        public double getSumAmount() {
            return sumAmount;
        }

        public List<OrderListBean> getOrderList() {
            return orderList;
        }

        public static class OrderListBean {

            private String productName;
            private int quantity;

            public String getProductName() {
                return productName;
            }

            public int getQuantity() {
                return quantity;
            }
        }
    }
}

/*
 * Read-only shape of the user-coupon reply: each list entry wraps a single CouponBean.
 * CouponIdActivity flattens the entries to those beans.
 */
package com.tornetra.aoying.storewood.entity;

import java.util.List;

/**
 * 用户优惠券列表：每一项带一张优惠券
 */
public class CouponIdBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private CouponBean coupon;

        public CouponBean getCoupon() {
            return coupon;
        }

        /**
         * value is the amount the coupon takes off.
         */
        public static class CouponBean {

            private String name;
            /**
             * A double, so a 5.5 coupon keeps its fraction when CouponAdapter formats it.
             */
            private double value;

            public String getName() {
                return name;
            }

            public double getValue() {
                return value;
            }
        }
    }
}

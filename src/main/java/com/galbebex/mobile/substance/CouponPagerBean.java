package com.galbebex.mobile.substance;

/**
 * 优惠券列表的分页：第一条、每页条数和服务端给的总数，只分页不筛选
 */
public class CouponPagerBean extends PagerBean {
}

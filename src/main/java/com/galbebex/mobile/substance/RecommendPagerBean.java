package com.galbebex.mobile.substance;

/**
 * 我推荐的学生或老师列表的分页：第一行和每页行数
 */
public class RecommendPagerBean extends PagerBean {
}

package com.galbebex.mobile.substance;

/**
 * Paging and status filter for the course list, as for the order lists. status is a bracketed list
 * of course states, e.g. "[0,1,2,4]"; until a filter tab sets it, it is left out and the list has
 * every state. reset() keeps it.
 */
public class CoursePagerBean extends OrderPagerBean {
}

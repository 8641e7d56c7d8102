/*
 * Converts calendar dates and hours of day into display strings.
 */
package com.galbebex.mobile.view.weekview;

import java.util.Calendar;

public interface DateTimeInterpreter {
    public String interpretDate(Calendar date);
    public String interpretTime(int hour);
}

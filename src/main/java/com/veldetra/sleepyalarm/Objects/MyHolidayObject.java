package com.veldetra.sleepyalarm.Objects;

/**
 * One holiday: title, description and its date as month (1-12) and day of month.
 */
public class MyHolidayObject {

    private String title;
    private String description;
    private int month;
    private int day;

    public MyHolidayObject(String title, String description, int month, int day) {
        this.title = title;
        this.description = description;
        this.month = month;
        this.day = day;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}

/*
 * Holds one goal alarm: its name, hour text, repeat and turn-off settings, a days-complete text,
 * importance, an int progress, an int theme and an id. It has plain getters and setters and no
 * checks on any value.
 */
package com.veldetra.sleepyalarm.Objects;

public class MyGoalAlarm {

    String name;
    String hour;
    String repeats;
    String methodOff;
    /**
     * Kept as text like the other settings; this class neither parses nor counts it.
     */
    String daysComplete;
    int idGoal;
    String importance;
    int progressGoal;
    int theme;

    /**
     * Leaves every String null and every int 0 until setters fill them.
     */
    public MyGoalAlarm() {
    }

    /**
     * The parameter order differs from the field order, since importance follows daysComplete.
     * progressGoal and theme are adjacent ints, so swapped arguments compile silently. idGoal
     * stays 0 here.
     */
    public MyGoalAlarm(String name, String hour, String repeats, String methodOff, String daysComplete, String importance, int progressGoal,int theme) {
        this.name = name;
        this.hour = hour;
        this.repeats = repeats;
        this.methodOff = methodOff;
        this.daysComplete = daysComplete;
        this.importance = importance;
        this.progressGoal = progressGoal;
        this.theme = theme;
    }

    /**
     * Same order as the constructor above, with idGoal added last. Three ints sit in a row, so
     * callers must keep their order.
     */
    public MyGoalAlarm(String name, String hour, String repeats, String methodOff, String daysComplete, String importance, int progressGoal, int theme, int idGoal) {
        this.name = name;
        this.hour = hour;
        this.repeats = repeats;
        this.methodOff = methodOff;
        this.daysComplete = daysComplete;
        this.importance = importance;
        this.progressGoal = progressGoal;
        this.theme = theme;
        this.idGoal = idGoal;
    }

    public int getIdGoal() {
        return idGoal;
    }

    public void setIdGoal(int idGoal) {
        this.idGoal = idGoal;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getRepeats() {
        return repeats;
    }

    public void setRepeats(String repeats) {
        this.repeats = repeats;
    }

    public String getMethodOff() {
        return methodOff;
    }

    public void setMethodOff(String methodOff) {
        this.methodOff = methodOff;
    }

    public String getDaysComplete() {
        return daysComplete;
    }

    public void setDaysComplete(String daysComplete) {
        this.daysComplete = daysComplete;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public int getProgressGoal() {
        return progressGoal;
    }

    public void setProgressGoal(int progressGoal) {
        this.progressGoal = progressGoal;
    }
}

/*
 * Holds one alarm's settings as plain values: a name, the hour as text, repeat, importance and
 * turn-off settings, an id and an int active flag. All of them are read and changed through
 * getters and setters with no checks.
 */
package com.veldetra.sleepyalarm.Objects;

public class MyAlarm {

    /**
     * Stays 0 when the constructor without an id is used, until setIdAlarm is called.
     */
    int idAlarm;
    String name;
    /**
     * Kept as text, unlike the int hour and minute that ClassFormatTime also accepts.
     */
    String hour;
    String repeats;
    String importance;
    String methodOff;
    int active;

    /**
     * idAlarm comes right before active, and both are ints, so swapped arguments compile without
     * error.
     */
    public MyAlarm(String name, String hour, String repeats, String importance, String methodOff, int idAlarm, int active) {
        this.name = name;
        this.hour = hour;
        this.repeats = repeats;
        this.importance = importance;
        this.methodOff = methodOff;
        this.idAlarm = idAlarm;
        this.active = active;
    }

    public MyAlarm(String name, String hour, String repeats, String importance, String methodOff, int active) {
        this.name = name;
        this.hour = hour;
        this.repeats = repeats;
        this.importance = importance;
        this.methodOff = methodOff;
        this.active = active;
    }

    public int getIdAlarm() {
        return idAlarm;
    }

    public void setIdAlarm(int idAlarm) {
        this.idAlarm = idAlarm;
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

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public String getMethodOff() {
        return methodOff;
    }

    public void setMethodOff(String methodOff) {
        this.methodOff = methodOff;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}

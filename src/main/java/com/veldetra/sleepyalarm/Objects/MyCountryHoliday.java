package com.veldetra.sleepyalarm.Objects;

/**
 * Country found by the countries service: its name and its two-letter code (alpha-2), which the
 * holidays service takes as the country parameter.
 */
public class MyCountryHoliday {

    private String nameCountry;
    private String codeCountry;

    public MyCountryHoliday(String nameCountry, String codeCountry) {
        this.nameCountry = nameCountry;
        this.codeCountry = codeCountry;
    }

    public String getNameCountry() {
        return nameCountry;
    }

    public String getCodeCountry() {
        return codeCountry;
    }
}

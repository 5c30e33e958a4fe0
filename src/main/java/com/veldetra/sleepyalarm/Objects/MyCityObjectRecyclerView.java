package com.veldetra.sleepyalarm.Objects;

/**
 * One city of the bundled city list as a card shows it: the weather service's city id, the city
 * name, the country code (alpha-2) and the country name taken from the bundled country list.
 */
public class MyCityObjectRecyclerView {

    private int idCity;
    private String nameCity;
    private String countryCity;
    private String nameCountry;

    public MyCityObjectRecyclerView(int idCity, String nameCity, String countryCity, String nameCountry) {
        this.idCity = idCity;
        this.nameCity = nameCity;
        this.countryCity = countryCity;
        this.nameCountry = nameCountry;
    }

    public int getIdCity() {
        return idCity;
    }

    public String getNameCity() {
        return nameCity;
    }

    public String getCountryCity() {
        return countryCity;
    }

    public String getNameCountry() {
        return nameCountry;
    }
}

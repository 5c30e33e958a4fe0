/*
 * Receives one country entry from JSON through Gson, which fills the fields by reflection using
 * the class's implicit no-argument constructor. Each @SerializedName ties a field to its JSON key,
 * and the getters and setters only read and write those fields.
 */
package com.veldetra.sleepyalarm.Objects;

import com.google.gson.annotations.SerializedName;

public class MyCodeCountry {

    @SerializedName("name")
    String name;
    /**
     * JSON keys such as "alpha-2" contain hyphens, which Java names cannot, so the annotation maps
     * each key to an underscore field. Renaming the field leaves parsing unchanged, while editing
     * the annotation text stops that key from being read.
     */
    @SerializedName("alpha-2")
    String alpha_2;
    @SerializedName("alpha-3")
    String alpha_3;
    /**
     * Every field is a String, including the codes whose names suggest numbers.
     */
    @SerializedName("country-code")
    String country_code;
    /**
     * The key "iso_3166-2" mixes an underscore and a hyphen, so the annotation text must match it
     * exactly.
     */
    @SerializedName("iso_3166-2")
    String iso_3166_2;
    @SerializedName("region")
    String region;
    /**
     * A key absent from the JSON leaves its field null.
     */
    @SerializedName("region-code")
    String region_code;
    @SerializedName("sub-region")
    String sub_region;
    @SerializedName("sub-region-code")
    String sub_region_code;
    @SerializedName("intermediate-region")
    String intermediate_region;
    @SerializedName("intermediate-region-code")
    String intermediate_region_code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlpha_2() {
        return alpha_2;
    }

    public void setAlpha_2(String alpha_2) {
        this.alpha_2 = alpha_2;
    }

    public String getAlpha_3() {
        return alpha_3;
    }

    public void setAlpha_3(String alpha_3) {
        this.alpha_3 = alpha_3;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getIso_3166_2() {
        return iso_3166_2;
    }

    public void setIso_3166_2(String iso_3166_2) {
        this.iso_3166_2 = iso_3166_2;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSub_region() {
        return sub_region;
    }

    public void setSub_region(String sub_region) {
        this.sub_region = sub_region;
    }

    public String getIntermediate_region() {
        return intermediate_region;
    }

    public void setIntermediate_region(String intermediate_region) {
        this.intermediate_region = intermediate_region;
    }

    public String getRegion_code() {
        return region_code;
    }

    public void setRegion_code(String region_code) {
        this.region_code = region_code;
    }

    public String getSub_region_code() {
        return sub_region_code;
    }

    public void setSub_region_code(String sub_region_code) {
        this.sub_region_code = sub_region_code;
    }

    public String getIntermediate_region_code() {
        return intermediate_region_code;
    }

    public void setIntermediate_region_code(String intermediate_region_code) {
        this.intermediate_region_code = intermediate_region_code;
    }
}

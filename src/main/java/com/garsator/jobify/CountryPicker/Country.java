/*
 * A plain data holder for one picker entry: display name, dial code, currency code, a country code
 * stored as the symbol, and a flag drawable id. CountryPickerUtils fills it, and
 * CountryPickerAdapter reads the name, currency, dial code and flag to draw a row.
 */
package com.garsator.jobify.CountryPicker;

public class Country {

    String mCountryFullName;
    String mCountryDialCode;
    String mCountryCurrency;
    String mCountrySymbol;
    /**
     * Drawable resource id; CountryPickerUtils supplies 0 when no flag_ drawable matches.
     */
    private Integer flagId;


    /**
     * The currency comes before the symbol; getAllCountries passes the currency code as currency
     * and the ISO country code as countrySymbol, so swapping them silently mislabels rows.
     */
    public Country(String countryFullName, String countryDialCode, String currency,
                   String countrySymbol, Integer flagId) {

        this.mCountryFullName = countryFullName;
        this.mCountryDialCode = countryDialCode;
        this.mCountryCurrency = currency;
        this.mCountrySymbol = countrySymbol;
        this.flagId = flagId;

    }

    public String getmCountryFullName() {
        return mCountryFullName;
    }

    public void setmCountryFullName(String mCountryFullName) {
        this.mCountryFullName = mCountryFullName;
    }

    public String getmCountryDialCode() {
        return mCountryDialCode;
    }

    public void setmCountryDialCode(String mCountryDialCode) {
        this.mCountryDialCode = mCountryDialCode;
    }

    public String getmCountryCurrency() {
        return mCountryCurrency;
    }

    public void setmCountryCurrency(String mCountryCurrency) {
        this.mCountryCurrency = mCountryCurrency;
    }

    public String getmCountrySymbol() {
        return mCountrySymbol;
    }

    public void setmCountrySymbol(String mCountrySymbol) {
        this.mCountrySymbol = mCountrySymbol;
    }

    public Integer getFlagId() {
        return flagId;
    }

    public void setFlagId(Integer flagId) {
        this.flagId = flagId;
    }

    @Override
    public String toString() {
        // Includes every field, in an order different from the constructor's.
        return "Country{" +
                "code='" + mCountryDialCode + '\'' +
                ", name='" + mCountryFullName + '\'' +
                ", countrySybmol" + mCountrySymbol + '\'' +
                ", flagId=" + flagId +
                ", currency=" + mCountryCurrency +
                '}';
    }
}

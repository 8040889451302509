/*
 * Builds and filters Country lists for the picker. getAllCountries walks the JDK's ISO country
 * codes, keeps those with a usable dial code from ISOToPhone, and attaches a flag resource and
 * currency code. getSpecificCountries narrows that list to given currency codes. Both filter
 * methods rebuild their source list on every call and push the matches into the adapter via
 * filterList. getDefaultCountry builds a partial Country from the network's country code.
 */
package com.garsator.jobify.CountryPicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garsator.jobify.response.ResponseCurrency;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryPickerUtils {

    public static Integer getFlagDrawableId(String name, Context context) {

        // E.g. "DE" becomes flag_de; getIdentifier returns 0 when no such drawable exists.
        String drawableName = "flag_" + name.toLowerCase();
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * Case-insensitive substring match on the name only; empty text matches every country.
     */
    public static void filter(String text, CountryPickerAdapter adapter, Context context){


        //new array list that will hold the filtered data
        ArrayList<Country> filteredNames = new ArrayList<>();

        //looping through existing elements
        for (Country s : getAllCountries(context)) {

            //if the existing elements contains the search input
            if (s.getmCountryFullName().toLowerCase().contains(text.toLowerCase())) {

                //adding the element to filtered list
                filteredNames.add(s);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        adapter.filterList(filteredNames);

    }

    /**
     * Same as filter, but over countries whose currency is in responseCurrencies.
     */
    public static void filteredCurrencies(String text, List<ResponseCurrency> responseCurrencies, CountryPickerAdapter adapter, Context context){


        //new array list that will hold the filtered data
        ArrayList<Country> filteredNames = new ArrayList<>();

        //looping through existing elements
        for (Country s : getSpecificCountries(context, responseCurrencies)) {

            //if the existing elements contains the search input
            if(!s.getmCountryFullName().toLowerCase().contains(text.toLowerCase())){
                // A country is kept when its name or its currency code contains the text, so "usd"
                // keeps every country using USD.
                if(!s.getmCountryCurrency().toLowerCase().contains(text.toLowerCase())){
                    continue;
                }
            }

            //adding the element to filtered list
            filteredNames.add(s);
        }


        //calling a method of the adapter class and passing the filtered list
        adapter.filterList(filteredNames);

    }

    public static ArrayList<Country> getAllCountries(Context context)
    {
        ArrayList<Country> countryList = new ArrayList<Country>();

        // Generate data
        final String locale = "en";

        List<String> e = new ArrayList<String>();

        String isoCountries[] = Locale.getISOCountries();
        Map<String,String> phoneCodes = ISOToPhone.getAll();


        for (String country : isoCountries) {

            Locale loc = new Locale(locale, country);

            String iso = loc.getCountry();
            // getDisplayCountry() uses the default display locale, not "en", so names follow the
            // device language.
            String country_name = loc.getDisplayCountry();

            String phoneCode = phoneCodes.get(iso);

            // Countries missing from the map, or whose code contains '-', are left out.
            if(phoneCode != null){
                if(!phoneCode.contains("-")){

                    Integer flagId = getFlagDrawableId(iso, context);

                    // Stays "?" when Currency.getInstance throws for an unsupported country;
                    // becomes " " when the country has no currency.
                    String symbol = "?";

                    try {
                        Currency currency = Currency.getInstance(loc);
                        if(currency != null){
                            symbol = currency.getCurrencyCode();
                        }else{
                            symbol = " ";
                        }

                    }catch (IllegalArgumentException ex ){ }

                    // The currency code goes in the currency slot and the ISO code in the symbol
                    // slot.
                    countryList.add(new Country(country_name,phoneCode, symbol, iso, flagId ));

                }
            }

        }

        return countryList;
    }


    public static ArrayList<Country> getSpecificCountries(Context context,  List<ResponseCurrency> currencies) {

        ArrayList<Country> all = getAllCountries(context);
        ArrayList<Country> specificCountries = new ArrayList<Country>();

        // The outer loop over currencies sets the order, and a repeated currency code adds its
        // countries again, giving duplicate rows.
        for(ResponseCurrency c : currencies){
            for(Country country : all){
                if(country.getmCountryCurrency().equals(c.getCode())){
                    specificCountries.add(country);
                }
            }
        }

        return specificCountries;
    }

    public static Country getDefaultCountry(Context context){

        TelephonyManager tm = (TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE);
        String dialCode = ISOToPhone.getPhone(tm.getNetworkCountryIso());
        Integer flagId = getFlagDrawableId(tm.getNetworkCountryIso(), context);
        // Only the dial code and flag are filled; the name, currency and symbol are single spaces.
        return new Country(" ", dialCode, " ", " ",  flagId);
    }

}

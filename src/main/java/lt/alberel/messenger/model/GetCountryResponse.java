/*
 * Gson reads the countries key into a StringArray, whose names and ids pair up by index.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

/**
 * Country ids and names.
 */
public class GetCountryResponse extends BasicResponse {

    @Expose
    private StringArray countries;

    public StringArray getCountries() {
        return countries;
    }
}

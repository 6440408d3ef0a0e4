package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * City ids and names of one country.
 */
public class GetCityResponse extends BasicResponse {

    @Expose
    private Cities cities;

    public Cities getCities() {
        return cities;
    }

    /**
     * The cities, in the same form as the countries.
     */
    public static class Cities extends StringArray {

        /**
         * City names; empty when the country has none to pick from.
         */
        public List<String> getCity() {
            return getString();
        }
    }
}

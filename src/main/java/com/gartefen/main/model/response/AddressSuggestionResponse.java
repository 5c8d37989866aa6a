/*
 * Parses an address suggestion reply into a list of suggestions, each with display values and a
 * Data block of address parts; Data rebuilds a short street-level address from those parts.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.Utils;

import static xyz.truenight.utils.Utils.ifOnly;
import static xyz.truenight.utils.Utils.isEmpty;
import static xyz.truenight.utils.Utils.join;
import static xyz.truenight.utils.Utils.safe;

public class AddressSuggestionResponse {

    @SerializedName("suggestions")
    List<Suggestion> mSuggestionList;

    /**
     * Returns the parsed list as is; it is null when the reply had no "suggestions" key.
     */
    public List<Suggestion> getSuggestionList() {
        return mSuggestionList;
    }

    public static class Suggestion {

        @SerializedName("unrestricted_value")
        String unrestrictedValue;
        @SerializedName("value")
        String value;
        @SerializedName("data")
        Data data;

        public String getValue() {
            return value;
        }

        public String getUnrestrictedValue() {
            return unrestrictedValue;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        @SerializedName("postal_code")
        String postalCode;
        @SerializedName("country")
        String country;
        /**
         * Kept as the raw int from "fias_level"; 0 when absent.
         */
        @SerializedName("fias_level")
        int fiasLevel;
        @SerializedName("city_with_type")
        String cityWithType;
        @SerializedName("city_district_with_type")
        String cityDistrictWithType;
        @SerializedName("street_with_type")
        String streetWithType;
        @SerializedName("house_type")
        String houseType;
        @SerializedName("house")
        String house;
        @SerializedName("block_type")
        String blockType;
        @SerializedName("block")
        String block;
        @SerializedName("flat_type")
        String flatType;
        @SerializedName("flat")
        String flat;

        /**
         * Coordinates stay as the strings from the reply; nothing here parses them into numbers.
         */
        @SerializedName("geo_lat")
        String latitude;
        @SerializedName("geo_lon")
        String longitude;

        /**
         * Returns null only when both parts are empty; otherwise it concatenates type then value,
         * each taken only when non-empty, with no separator between them.
         */
        public String getFlatWithType() {
            return isEmpty(flatType) && isEmpty(flat) ? null :
                    ifOnly(!isEmpty(flatType), flatType) + ifOnly(!isEmpty(flat), flat);
        }

        /**
         * Same rule as the flat: type "d" with house "5" gives "d5", and an empty type with house
         * "5" gives "5".
         */
        public String getHouseWithType() {
            return isEmpty(houseType) && isEmpty(house) ? null :
                    ifOnly(!isEmpty(houseType), houseType) + ifOnly(!isEmpty(house), house);
        }

        /**
         * Same rule again, for the block type and number.
         */
        public String getBlockWithType() {
            return isEmpty(blockType) && isEmpty(block) ? null :
                    ifOnly(!isEmpty(blockType), blockType) + ifOnly(!isEmpty(block), block);
        }

        public int getFiasLevel() {
            return fiasLevel;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getCountry() {
            return country;
        }

        public String getCityWithType() {
            return cityWithType;
        }

        public String getCityDistrictWithType() {
            return cityDistrictWithType;
        }

        public String getStreetWithType() {
            // Passed through safe() here, unlike the other plain getters, which return their
            // fields unchanged.
            return safe(streetWithType);
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        /**
         * Builds the address as the street followed by house, block and flat in that order,
         * skipping each part that is empty.
         */
        public String getAddress() {
            List<String> items = new ArrayList<>();

            String house = getHouseWithType();
            if (!isEmpty(house)) {
                items.add(house);
            }

            String block = getBlockWithType();
            if (!isEmpty(block)) {
                items.add(block);
            }

            String flat = getFlatWithType();
            if (!isEmpty(flat)) {
                items.add(flat);
            }

            // The comma goes in only when both the street and the part list are non-empty, and
            // parts are joined with single spaces: street "Main st" with house "d5" and flat
            // "kv12" gives "Main st, d5 kv12".
            return getStreetWithType() + ifOnly(!Utils.isEmpty(getStreetWithType()) && !Utils.isEmpty(items), ", ") + join(" ", items);
        }
    }
}

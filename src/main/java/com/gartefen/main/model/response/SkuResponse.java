package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.AttributeType;
import com.gartefen.main.model.Sku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server answer with the sku ids, a vendor code per sku id, and attributes that each list the
 * skus they apply to.
 */
public class SkuResponse {

    @SerializedName("sku")
    private List<String> mSkuList;
    @SerializedName("skuVendorCode")
    private Map<String, String> mSkuVendorCode;
    @SerializedName("attributes")
    private List<SkuAttribute> mAttributes;

    public List<String> getSkus() {
        return mSkuList;
    }

    public Map<String, String> getSkuVendorCode() {
        return mSkuVendorCode;
    }

    public List<SkuAttribute> getAttributes() {
        return mAttributes;
    }

    public SkuResponse() {
    }

    public SkuResponse(List<String> skuList, Map<String, String> skuVendorCode, List<SkuAttribute> attributes) {
        mSkuList = skuList;
        mSkuVendorCode = skuVendorCode;
        mAttributes = attributes;
    }

    /**
     * Returns the values of all attributes of the given type, in server order. mAttributes must be
     * non-null.
     */
    public List<Attribute.AttributeValue> getAttributes(AttributeType type) {
        List<Attribute.AttributeValue> result = new ArrayList<>();
        for (SkuAttribute attribute : mAttributes) {
            SkuResponse.SingleAttribute singleAttribute = attribute.getAttribute();
            if (singleAttribute.getType() == type) {
                result.add(singleAttribute);
            }
        }
        return result;
    }

    public SkuBundle generateSku(int productHash) {
        return generateSku(productHash, this);
    }

    /**
     * Builds one Sku per sku id from the attributes that list it. Skus with no attribute are
     * dropped. Example: skus ["a","b"], colour lists ["a"], size lists ["a","b"]; sku a gets two
     * values and sku b gets one.
     */
    public static SkuBundle generateSku(int productHash, SkuResponse response) {
        List<Sku> skuList = new ArrayList<>();
        Map<Integer, String> skuVendorCodes = new HashMap<>();

        for (String sku : response.getSkus()) {
            List<Attribute.Value> values = new ArrayList<>();
            for (SkuAttribute skuAttribute : response.getAttributes()) {
                if (skuAttribute.contains(sku)) {
                    Attribute.Value value = skuAttribute.getAttribute().getValueInstance();
                    value.setKey(skuAttribute.getAttribute().getKey());
                    values.add(value);
                }
            }
            if (!values.isEmpty()) {
                Sku skuInstance = new Sku(productHash, values.toArray(new Attribute.Value[values.size()]));
                // Vendor codes are keyed by Sku.hashCode(), so Skus with equal hashes share one
                // entry and the last one wins. A sku without a vendor code stores null.
                skuVendorCodes.put(skuInstance.hashCode(), response.getSkuVendorCode().get(sku));
                skuList.add(skuInstance);
            }
        }

        return new SkuBundle(skuList, skuVendorCodes);
    }

    public class SkuAttribute {
        @SerializedName("attribute")
        private SingleAttribute mAttribute;
        @SerializedName("sku")
        private List<String> mSkuList;

        public SingleAttribute getAttribute() {
            return mAttribute;
        }

        public List<String> getSkuList() {
            return mSkuList;
        }

        @Override
        public int hashCode() {
            return mAttribute.hashCode();
        }

        /**
         * A null sku list means the attribute applies to no sku.
         */
        public boolean contains(String sku) {
            return mSkuList != null && mSkuList.contains(sku);
        }

        /**
         * Returns true as soon as any of the given skus is listed here.
         */
        public boolean containsOne(List<String> skuList) {
            if (mSkuList != null) for (String string : skuList) {
                if (mSkuList.contains(string)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class SingleAttribute extends Attribute.AttributeValue {
        @SerializedName("name")
        private Attribute.AttributeText mName;
        @SerializedName("description")
        private Attribute.AttributeText mDescription;
        @SerializedName("key")
        private String mKey;

        public String getKey() {
            return mKey;
        }

        /**
         * mName must be non-null. The same holds for mDescription in getDescription.
         */
        public String getName() {
            return mName.getText();
        }

        public String getDescription() {
            return mDescription.getText();
        }

        public SingleAttribute(String text, String value) {
            super(text, value);
        }
    }

    /**
     * Holds the built Skus together with their vendor codes, keyed by Sku hash code.
     */
    public static class SkuBundle {

        private List<Sku> mSkuList;
        private Map<Integer, String> mSkuVendorCodes;

        public Map<Integer, String> getSkuVendorCodes() {
            return mSkuVendorCodes;
        }

        public List<Sku> getSkuList() {
            return mSkuList;
        }

        public SkuBundle(List<Sku> skuList, Map<Integer, String> skuVendorCodes) {
            mSkuList = skuList;
            mSkuVendorCodes = skuVendorCodes;
        }
    }
}

/*
 * Checks three request types, each rendering its properties a different way: AddToCartRequest as a
 * JSON body, PhoneCodeRequest as a form string and CategoryRequest as a query with no body. A
 * second test switches a form request that holds an array-valued property to form encoding and
 * expects getPropertyString to throw.
 */
package com.gartefen.main.model.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartefen.main.model.request.authorization.PhoneCodeRequest;
import com.gartefen.main.model.request.cart.AddToCartRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a request's properties become what Corretto sends: a JSON body, a form body or a query. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void propertiesBecomeJsonBodyFormBodyOrQuery() {
        AddToCartRequest cart = new AddToCartRequest("adv1", "sku1", 2);
        assertTrue(cart.isJson());
        assertTrue(cart.hasBody());
        // Both sides are parsed into JSON trees before comparing, so key order and whitespace in
        // the rendered body do not matter.
        assertEquals(JsonParser.parseString("{\"advId\":\"adv1\",\"skuId\":\"sku1\",\"amount\":2}"),
                JsonParser.parseString(cart.getPropertyString()));

        PhoneCodeRequest code = new PhoneCodeRequest("79001234567", PhoneCodeRequest.ACTION_REGISTER);
        assertFalse(code.isJson());
        // The expected string fixes the order of the pairs and requires ACTION_REGISTER to render
        // as REGISTER.
        assertEquals("phoneNumber=79001234567&action=REGISTER", code.getPropertyString());

        CategoryRequest categories = new CategoryRequest();
        assertFalse(categories.hasBody());
        assertTrue(categories.hasQuery());
        // Only the prefix is asserted, so the test does not depend on which country value the
        // query carries.
        assertTrue(categories.getQuery().startsWith("?country="));
    }

    @Test(expected = IllegalArgumentException.class)
    public void formBodyRefusesNestedValues() {
        PhoneCodeRequest code = new PhoneCodeRequest("79001234567", PhoneCodeRequest.ACTION_REGISTER);
        code.addProperty("nested", new JsonArray());
        // Switching to form encoding after the array is added sends getPropertyString down the
        // form path, which cannot write an array as a key=value pair.
        code.setJson(false);
        code.getPropertyString();
    }
}

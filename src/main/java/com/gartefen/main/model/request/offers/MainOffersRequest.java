/*
 * Builds a search request for active CLIENT-platform offers at the MAIN and MAIN_CATEGORY
 * positions, answered by a MainOffersResponse.
 */
package com.gartefen.main.model.request.offers;

import com.gartefen.main.model.Offer;
import com.gartefen.main.model.PositionType;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.MainOffersResponse;

import java.util.List;

import xyz.truenight.utils.Utils;

public class MainOffersRequest extends Request<MainOffersResponse> {

    public MainOffersRequest() {
        super("/beta/search/offers");

        addProperty("platform", "CLIENT");

        // Utils.add gathers the two positions into the list sent as the positions property.
        List<Offer.Position> positions = Utils.add(
                new Offer.Position(PositionType.MAIN),
                new Offer.Position(PositionType.MAIN_CATEGORY));
        addProperty("positions", positions);
        addProperty("active", true);
    }
}

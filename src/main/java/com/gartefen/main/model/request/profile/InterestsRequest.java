/*
 * Builds a GET request for interests, with the path suffix taken from Utils.ifOnly on self and
 * /self.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.Interest;
import com.gartefen.main.model.request.Request;

import java.util.List;

import xyz.truenight.utils.Utils;

public class InterestsRequest extends Request<List<Interest>> {

    public InterestsRequest(boolean self) {
        super("GET", "/beta/interests" + Utils.ifOnly(self, "/self"));
    }
}

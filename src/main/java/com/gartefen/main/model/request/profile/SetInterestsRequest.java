/*
 * Builds a PUT request setting the profile's interests, from either a set of ids or a list of
 * Interest objects. Both paths wrap the ids in Interests, whose set is serialized under the key
 * interests.
 */
package com.gartefen.main.model.request.profile;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Interest;
import com.gartefen.main.model.request.Request;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SetInterestsRequest extends Request {

    public SetInterestsRequest(Set<UUID> ids) {
        super("PUT", "/beta/profile/interests");
        setProperty(new Interests(ids));
    }

    public SetInterestsRequest(List<Interest> newInterestsSelection) {
        super("PUT", "/beta/profile/interests");
        setProperty(new Interests(newInterestsSelection));
    }

    /**
     * Collects each interest's id into a new set, so duplicate ids collapse to one; an empty list
     * gives an empty set.
     */
    @NonNull
    public static Set<UUID> getUUIDs(List<Interest> interests) {
        final Set<UUID> ids = new HashSet<>();
        for (Interest interest : interests) {
            ids.add(interest.getId());
        }
        return ids;
    }

    private class Interests {
        @SerializedName("interests")
        Set<UUID> mIds;

        public Interests(List<Interest> ts) {
            this.mIds = getUUIDs(ts);
        }

        public Interests(Set<UUID> ids) {
            this.mIds = ids;
        }
    }
}

package com.garsator.jobify.request;

/**
 * Body of /user/favorite: the user to add to or remove from the favorites, and whether it becomes
 * a favorite.
 */
public class RequestFavorite extends RequestWithUserId {

    private boolean favorite;

    public RequestFavorite() {
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

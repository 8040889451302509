/*
 * Reports the ratings on a task: two lists of entries, one for each side, plus two flags saying
 * whether each side has rated. Entries arrive either whole through the four-argument constructor
 * or one at a time through add, which picks the list from its mine flag. Both lists start empty.
 * The constructor and the setters replace them with the given lists without copying.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseGetRateTask implements Serializable {

    /**
     * One rating entry with a name, a star count and a message. Stars is an Integer, so it can be
     * null when no star value was given.
     */
    public static class Rating implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private Integer stars;
        private String message;

        public Rating() {
        }

        public Rating(String name, Integer stars, String message) {
            this.name = name;
            this.stars = stars;
            this.message = message;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getStars() {
            return stars;
        }

        public void setStars(Integer stars) {
            this.stars = stars;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    ;

    /**
     * Extends Rating with an id and a maximum value. Because a Rate is a Rating, it can also be
     * placed in hisRatings.
     */
    public static class Rate extends Rating {
        private static final long serialVersionUID = 1L;
        private String id;
        private int max;

        public Rate() {
        }

        /**
         * Leaves name, stars and message null. For example, new Rate("q1", 5) has max 5 and no
         * stars yet.
         */
        public Rate(String id, int max) {
            this.id = id;
            this.max = max;
        }

        public Rate(String id, String name, int max, Integer stars, String message) {
            super(name, stars, message);
            this.id = id;
            this.max = max;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }

    ;

    /**
     * hisRatings is typed with the base Rating class. Code reading it through the getter sees only
     * name, stars and message, even though add puts full Rate objects in it.
     */
    private List<Rating> hisRatings = new ArrayList<>();
    private List<Rate> myRatings = new ArrayList<>();

    /**
     * The flags are separate from the lists, and add never changes them, so they must be set
     * through the constructor or the setters.
     */
    private boolean heRated;
    private boolean iRated;

    public ResponseGetRateTask() {
    }

    public ResponseGetRateTask(boolean heRated, boolean iRated, List<Rating> hisRatings, List<Rate> myRatings) {
        this.heRated = heRated;
        this.iRated = iRated;
        this.hisRatings = hisRatings;
        this.myRatings = myRatings;
    }

    /**
     * Always builds a Rate from the last five arguments. If mine is true the Rate goes into
     * myRatings, otherwise into hisRatings. For example, add(false, "q1", "Speed", 5, 4, "ok")
     * appends one entry to hisRatings. If the chosen list was set to null, this throws
     * NullPointerException.
     */
    public void add(boolean mine, String id, String name, int max, Integer stars, String message) {
        if (mine) myRatings.add(new Rate(id, name, max, stars, message));
        else hisRatings.add(new Rate(id, name, max, stars, message));
    }

    public List<Rating> getHisRatings() {
        return hisRatings;
    }

    public void setHisRatings(List<Rating> hisRatings) {
        this.hisRatings = hisRatings;
    }

    public List<Rate> getMyRatings() {
        return myRatings;
    }

    public void setMyRatings(List<Rate> myRatings) {
        this.myRatings = myRatings;
    }

    public boolean isiRated() {
        return iRated;
    }

    public void setiRated(boolean iRated) {
        this.iRated = iRated;
    }

    public boolean isHeRated() {
        return heRated;
    }

    public void setHeRated(boolean heRated) {
        this.heRated = heRated;
    }
}

/*
 * A page of course ratings as the ratings request answers it, read by field through EleDataStore's
 * mapper and stored under the rating list key; an answer without the list leaves it null.
 */
package com.nd.hy.android.elearning.data.model.rate;

import java.util.List;

public class EleTrainingRatingListFromCloud {
    private List<RatingItem> ratingItems;

    /** One user's rating: a score of 1 to 5 and a text. */
    public static class RatingItem {
        private String userName;
        private int score;
        private String content;

        public String getUserName() {
            return userName;
        }

        public int getScore() {
            return score;
        }

        public String getContent() {
            return content;
        }
    }

    public List<RatingItem> getRatingItems() {
        return ratingItems;
    }
}

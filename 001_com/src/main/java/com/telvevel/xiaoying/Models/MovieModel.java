/*
 * Parses the movie plug-in's list reply by field name into entries. Each entry's from object
 * supplies the provider id, which together with movie_id and a city is what a detail request
 * needs.
 */
package com.telvevel.xiaoying.Models;

import java.util.List;

/** A list of movies to pick from: cover, name, score (0 to 100) and where the details come from. */
public class MovieModel {
    /**
     * Null when the reply has no list key.
     */
    private List<MovieDetailModel> list;

    public List<MovieDetailModel> getList() {
        return list;
    }

    public static class MovieDetailModel {
        private String movie_id;
        private String name;
        private String image;
        private int score;
        private FromModel from;

        public String getMovie_id() {
            return movie_id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public int getScore() {
            return score;
        }

        public FromModel getFrom() {
            return from;
        }
    }

    public static class FromModel {
        private String provider_id;

        public String getProvider_id() {
            return provider_id;
        }
    }
}

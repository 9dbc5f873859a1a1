/*
 * Holds a movie command in typed fields with plain accessors, plus a sample string and the two
 * known city_source values.
 */
package com.telvevel.xiaoying.Models;

import java.util.ArrayList;

/**
 * 1.type-带有类别语义，比如 music、movie 等

 2.city_id-所在城市id，默认为0表示当前城市

 3.city_source-表示城市来源，memory 表示根据用户画像中的城市信息，question表示从用户问题中取出城市

 4.released-表示电影是否上映，取值 true | false

 5.sort_by_score-表示是否按评分排序

 6.film_stars-表示电影明星

 7.answer-数组，由于电影包含较多信息，由answer[0]表述，answer[1]则为引导用户点击的评价语句
 *
 */

public class MovieCMDModel {
    /**
     * The sample starts with the literal prefix [CMD]: before the JSON object. In that object,
     * released is true, sort_by_score is false, film_stars has two names and answer has two
     * strings.
     */
    public static final String TEST_JSON = "[CMD]:" + "{\"type\":\"movie\",\"city_id\":0,\"city_source\":\"memory\"," +
            "\"released\": true,\"sort_by_score\": false,\"film_stars\": [\"周杰伦\",\"周润发\"]," +
            "\"answer\":[\"哔哔~小影光速为你找到了song，快来听听吧~\",\"效果不错吧\"]}";

    /**
     * city_source is a String, so compare getCity_source() with these constants using equals.
     */
    public static final String CITY_SOURCE_MEMORY = "memory";
    public static final String CITY_SOURCE_QUESTION = "question";

    private String type;
    /**
     * When unset, city_id defaults to 0 and both booleans to false, so a missing value looks the
     * same as an explicit 0 or false.
     */
    private int city_id;
    private String city_source;
    private boolean released;
    private boolean sort_by_score;
    /**
     * Both lists stay null unless set, and their getters return the stored list itself rather than
     * a copy.
     */
    private ArrayList<String> film_stars;
    private ArrayList<String> answer;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_source() {
        return city_source;
    }

    public void setCity_source(String city_source) {
        this.city_source = city_source;
    }

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isSort_by_score() {
        return sort_by_score;
    }

    public void setSort_by_score(boolean sort_by_score) {
        this.sort_by_score = sort_by_score;
    }

    public ArrayList<String> getFilm_stars() {
        return film_stars;
    }

    public void setFilm_stars(ArrayList<String> film_stars) {
        this.film_stars = film_stars;
    }

    /**
     * Reading answer[1] needs at least two entries, and the list is null when never set.
     */
    public ArrayList<String> getAnswer() {
        return answer;
    }

    public void setAnswer(ArrayList<String> answer) {
        this.answer = answer;
    }
}

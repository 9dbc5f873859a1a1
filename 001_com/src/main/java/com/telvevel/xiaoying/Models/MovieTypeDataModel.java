/*
 * Parsed from the JSON that MovieFunction builds; data is itself a JSON string that must be parsed
 * a second time to get the MovieModel.
 */
package com.telvevel.xiaoying.Models;

/** An item-select payload of type "baidu_movie": the movie list (a MovieModel as JSON) and the city. */
public class MovieTypeDataModel {
    private String type;
    private String data;
    private int cityCode;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public int getCityCode() {
        return cityCode;
    }
}

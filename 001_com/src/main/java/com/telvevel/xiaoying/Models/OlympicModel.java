/*
 * Holds one medal-table message: a type tag, a ranked list of per-country medal rows and an info
 * block, plus sample payloads for trying it out. The JSON keys in the samples are spelled exactly
 * like the field names (type, medals, info, gold_medal and so on). So a name-matching JSON mapper
 * can fill the class through its no-argument constructor and setters. The outer object owns a list
 * of MedalModel rows. Nothing here sorts, totals or validates them, so rank order and totals come
 * entirely from the input.
 */
package com.telvevel.xiaoying.Models;

import java.util.ArrayList;

public class OlympicModel {

    public static final String TEST_JSON = "{\"type\":\"olympic\",\"medals\":[{\"rank\":1,\"silver_medal\":0," +
            "\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/USA\",\"bronze_medal\":0,\"country\":\"\\u7f8e\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":2,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/CHN\",\"bronze_medal\":0,\"country\":\"\\u4e2d\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":3,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/GBR\",\"bronze_medal\":0,\"country\":\"\\u82f1\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":4,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/RUS\",\"bronze_medal\":0,\"country\":\"\\u4fc4\\u7f57\\u65af\\u8054\\u90a6\",\"gold_medal\":0}," +
            "{\"rank\":5,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/KOR\",\"bronze_medal\":0,\"country\":\"\\u97e9\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":6,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/GER\",\"bronze_medal\":0,\"country\":\"\\u5fb7\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":7,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/FRA\",\"bronze_medal\":0,\"country\":\"\\u6cd5\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":8,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/ITA\",\"bronze_medal\":0,\"country\":\"\\u610f\\u5927\\u5229\",\"gold_medal\":0}," +
            "{\"rank\":9,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/HUN\",\"bronze_medal\":0,\"country\":\"\\u5308\\u7259\\u5229\",\"gold_medal\":0}," +
            "{\"rank\":10,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/AUS\",\"bronze_medal\":0,\"country\":\"\\u6fb3\\u5927\\u5229\\u4e9a\",\"gold_medal\":0}]," +
            "\"info\":{\"content\":\"\\u60f3\\u77e5\\u9053\\u66f4\\u591a\\u7684\\u5956\\u724c\\u699c\\u4fe1\\u606f\\uff0c\\u53ef\\u70b9\\u51fb\\uff1a\",\"link\":{\"url\":\"http://match.2016.sina" +
            ".com.cn/medals/\",\"text\":\"\\u91cc\\u7d04\\u5967\\u904b\\u734e\\u724c\\u699c\"}}}";

    /**
     * Same payload as TEST_JSON behind a "[CMD]:" prefix. The prefix makes the whole string
     * invalid JSON, so its six characters must be cut off before the rest can be parsed into this
     * class.
     */
    public static final String TEST_JSON_WITH_CMD = "[CMD]:{\"type\":\"olympic\",\"medals\":[{\"rank\":1,\"silver_medal\":0," +
            "\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/USA\",\"bronze_medal\":0,\"country\":\"\\u7f8e\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":2,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/CHN\",\"bronze_medal\":0,\"country\":\"\\u4e2d\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":3,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/GBR\",\"bronze_medal\":0,\"country\":\"\\u82f1\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":4,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/RUS\",\"bronze_medal\":0,\"country\":\"\\u4fc4\\u7f57\\u65af\\u8054\\u90a6\",\"gold_medal\":0}," +
            "{\"rank\":5,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/KOR\",\"bronze_medal\":0,\"country\":\"\\u97e9\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":6,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/GER\",\"bronze_medal\":0,\"country\":\"\\u5fb7\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":7,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/FRA\",\"bronze_medal\":0,\"country\":\"\\u6cd5\\u56fd\",\"gold_medal\":0}," +
            "{\"rank\":8,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/ITA\",\"bronze_medal\":0,\"country\":\"\\u610f\\u5927\\u5229\",\"gold_medal\":0}," +
            "{\"rank\":9,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/HUN\",\"bronze_medal\":0,\"country\":\"\\u5308\\u7259\\u5229\",\"gold_medal\":0}," +
            "{\"rank\":10,\"silver_medal\":0,\"total_medal\":0,\"url\":\"http://match.2016.sina" +
            ".com.cn/medal/organisation/AUS\",\"bronze_medal\":0,\"country\":\"\\u6fb3\\u5927\\u5229\\u4e9a\",\"gold_medal\":0}]," +
            "\"info\":{\"content\":\"\\u60f3\\u77e5\\u9053\\u66f4\\u591a\\u7684\\u5956\\u724c\\u699c\\u4fe1\\u606f\\uff0c\\u53ef\\u70b9\\u51fb\\uff1a\",\"link\":{\"url\":\"http://match.2016.sina" +
            ".com.cn/medals/\",\"text\":\"\\u91cc\\u7d04\\u5967\\u904b\\u734e\\u724c\\u699c\"}}}";

    /**
     * Push-notification sample in a different shape. Its keys (title, msg, alarm_type, msg2, link)
     * match none of OlympicModel's fields, so parsing it into this class would leave type, medals
     * and info unset. The \\n inside msg becomes a JSON newline escape.
     */
    public static final String TEST_JSON_PUSH = "{\n" +
            "    \"title\": \"张梦雪太棒啦，又在女子10米气手枪中拿得一金！\",\n" +
            "    \"msg\": \"小影速递，中国队奥运再夺金：\\n08月07日，张梦雪在射击女子10米气手枪中，以199.4好成绩，打破奥运会纪录获得金牌。\",\n" +
            "    \"alarm_type\": \"olympic\",\n" +
            "    \"msg2\": \"是不是也想知道奖牌榜情况，可以用“奥运会奖牌榜”来问问我哦\",\n" +
            "    \"link\": {\n" +
            "        \"text\": \"点击详情\",\n" +
            "        \"url\": \"http: //2016.sina.com.cn/china/2016-08-07/doc-ifxutfpf1463829.shtml\"\n" +
            "    }\n" +
            "}";

    /**
     * Kind tag copied from the "type" key, which is "olympic" in the samples. It stays null until
     * set.
     */
    private String type;
    /**
     * Ranked rows in input order. The getter hands out this same list, so a caller that adds or
     * removes rows changes the model. It is null, not empty, when the input has no medals key.
     */
    private ArrayList<MedalModel> medals;
    /**
     * Filled from the "info" object, which in the samples holds content text plus a nested link
     * with url and text.
     */
    private HyperLinkModel info;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<MedalModel> getMedals() {
        return medals;
    }

    public void setMedals(ArrayList<MedalModel> medals) {
        this.medals = medals;
    }

    public HyperLinkModel getInfo() {
        return info;
    }

    public void setInfo(HyperLinkModel info) {
        this.info = info;
    }

    /**
     * One row of the table, made static so a mapper can build it without an outer instance. The
     * counts are independent ints, and total_medal is read as given rather than derived from gold
     * + silver + bronze. A row with 3/1/0 and total 0 therefore stays inconsistent unless the
     * caller checks it. Unset counts default to 0.
     */
    public static class MedalModel{
        private int rank;
        private int gold_medal;
        private int silver_medal;
        private int bronze_medal;
        private int total_medal;
        private String country;
        /**
         * Per-country detail link taken verbatim from the input; in the samples it ends with a
         * three-letter country code.
         */
        private String url;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getGold_medal() {
            return gold_medal;
        }

        public void setGold_medal(int gold_medal) {
            this.gold_medal = gold_medal;
        }

        public int getSilver_medal() {
            return silver_medal;
        }

        public void setSilver_medal(int silver_medal) {
            this.silver_medal = silver_medal;
        }

        public int getBronze_medal() {
            return bronze_medal;
        }

        public void setBronze_medal(int bronze_medal) {
            this.bronze_medal = bronze_medal;
        }

        public int getTotal_medal() {
            return total_medal;
        }

        public void setTotal_medal(int total_medal) {
            this.total_medal = total_medal;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}

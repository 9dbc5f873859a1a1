/*
 * Holds the answer text, a page address and an untyped list of games.
 */
package com.telvevel.xiaoying.OpenApiResult.items;

import java.util.List;

/** The NBA reply: answer text, the page to open, and the games. */
public class NBAData {
    private String answer;
    private String url;
    /**
     * Elements are typed only as Object, so a reader must check each one's runtime type before
     * using it.
     */
    private List<Object> matchlist;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Object> getMatchlist() {
        return matchlist;
    }

    public void setMatchlist(List<Object> matchlist) {
        this.matchlist = matchlist;
    }
}

/*
 * Filled from JSON by field name: content is the plain text and link the nested object, which is
 * null when the JSON has none. LinkModel has only getters, so its values come from parsing alone.
 */
package com.telvevel.xiaoying.Models;

/** A text followed by a link: the link's words, its address, and where it opens (to). */
public class HyperLinkModel {
    private String content;
    private LinkModel link;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public LinkModel getLink() {
        return link;
    }

    public void setLink(LinkModel link) {
        this.link = link;
    }

    public static class LinkModel {
        private String text;
        private String url;
        private String to;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getTo() {
            return to;
        }
    }
}

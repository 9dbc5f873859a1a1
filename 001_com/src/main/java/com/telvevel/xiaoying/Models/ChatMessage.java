/*
 * Stores one chat row in the xUtils chat_message table and offers a static factory for each kind
 * of row. Every factory goes through create, which sets owner, uuid, direction, type, body and the
 * current time; extras such as emotion and imageUrl are added afterwards. What msg holds depends
 * on msgType: plain text for some kinds, JSON or a ",,"-joined string for others. Fields without
 * @Column are screen state and are not stored in the table, but they are still written when the
 * object is serialised, since none is transient.
 */
package com.telvevel.xiaoying.Models;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the chat, stored in the local database. direction: 769 the user's, 770 the robot's.
 * msgType: 256 text, 272 voice, 288 gif, 304 typing, 320 liao, 336 image, 352 choose-star,
 * 368 star, 369 recent star, 384 movie recommendation, 385 movie share, 386 text with link,
 * 387 news pages, 388 music, 389 reminder, 390 item select, 391 parcel, 392 olympic,
 * 393 hyperlink text, 400 concert, 401 audio book, 402 cooking, 403 NBA, 404 new reminder.
 * state: 528 sending failed, 544 sent.
 */
@Table(name = "chat_message")
public class ChatMessage implements Serializable {

    /**
     * Database id with no setter; it stays 0 until xUtils saves the row.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "uid")
    private String uid;
    /**
     * A string column: factories with no uuid argument store "0", and createCookingMsg stores its
     * int argument as text.
     */
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "direction")
    private int direction;
    @Column(name = "msgType")
    private int msgType;
    @Column(name = "msg")
    private String msg;
    @Column(name = "emotion")
    private String emotion;
    /**
     * Set by create to the moment the factory runs; setTime can replace it.
     */
    @Column(name = "time")
    private Date time;
    /**
     * No factory sets it, so a new row starts with showTime false.
     */
    @Column(name = "showTime")
    private boolean showTime;
    /**
     * No factory sets state, so a new row holds 0, which is neither of the two listed values.
     */
    @Column(name = "state")
    private int state;
    /**
     * Besides image addresses, music rows keep the song address here and audio-book rows the track
     * JSON, so what it holds depends on msgType.
     */
    @Column(name = "imageUrl")
    private String imageUrl;
    /**
     * voice and voice_length are filled only through their setters; no factory here sets them.
     */
    @Column(name = "voice")
    private String voice;
    @Column(name = "voice_length")
    private int voice_length;

    // what the screen shows now, not stored
    private boolean playingVoice;
    /**
     * Starts at -1, so no sub-item is marked as playing until the setter picks one.
     */
    private int subPlayingIdx = -1;
    private int rcvOffset;

    /**
     * The factories build on this constructor through create.
     */
    public ChatMessage() {
    }

    /**
     * Private, so each kind's fixed direction and msgType come from its factory. Fields not set
     * here keep their defaults: state 0, showTime false, and emotion and imageUrl null.
     */
    private static ChatMessage create(String uid, String uuid, int direction, int msgType, String msg) {
        ChatMessage cm = new ChatMessage();
        cm.uid = uid;
        cm.uuid = uuid;
        cm.direction = direction;
        cm.msgType = msgType;
        cm.msg = msg;
        cm.time = new Date();
        return cm;
    }

    public static ChatMessage createTextMsg(String uid, String uuid, int direction, String msg, String emotion) {
        // Only the text and text-link factories set an emotion; every other kind leaves it null.
        ChatMessage cm = create(uid, uuid, direction, 256, msg);
        cm.emotion = emotion;
        return cm;
    }

    public static ChatMessage createTypingMsg() {
        // Uses an empty uid and uuid "0": the typing row belongs to no user and is always the
        // robot's.
        return create("", "0", 770, 304, "");
    }

    public static ChatMessage createLiaoMsg(String uid, String uuid, String msg) {
        return create(uid, uuid, 770, 320, msg);
    }

    /** path: a local file or an http URL. */
    public static ChatMessage createImageMessage(String uid, String uuid, int direction, String path) {
        // msg is "" so that an image row has no body text; the picture is reached only through
        // imageUrl.
        ChatMessage cm = create(uid, uuid, direction, 336, "");
        cm.imageUrl = path;
        return cm;
    }

    public static ChatMessage createChooseStarMessage(String uid, String uuid, String msg) {
        return create(uid, uuid, 770, 352, msg);
    }

    public static ChatMessage createMovieRecommandMsg(String uid, String uuid, String msg) {
        return create(uid, uuid, 770, 384, msg);
    }

    public static ChatMessage createMovieShareMsg(String uid, String uuid, String msg) {
        return create(uid, uuid, 770, 385, msg);
    }

    public static ChatMessage createTextLinkMsg(String uid, String uuid, int direction, String json, String emotion) {
        // msg holds the json argument here, not plain text.
        ChatMessage cm = create(uid, uuid, direction, 386, json);
        cm.emotion = emotion;
        return cm;
    }

    public static ChatMessage createNewPagesMsg(String uid, String uuid, String json) {
        return create(uid, uuid, 770, 387, json);
    }

    /** msg: "singers,,song,,cover,,time"; file: the song's address, kept in imageUrl. */
    public static ChatMessage createXiamiMusicMsg(String uid, String uuid, String msg, String file) {
        ChatMessage cm = create(uid, uuid, 770, 388, msg);
        cm.imageUrl = file;
        return cm;
    }

    public static ChatMessage createReminderMsg(String uid, String uuid, String json) {
        return create(uid, uuid, 770, 389, json);
    }

    public static ChatMessage createItemSelectMsg(String uid, String uuid, String json) {
        return create(uid, uuid, 770, 390, json);
    }

    public static ChatMessage createKuaidiMsg(String uid, String json) {
        // The parcel, concert and NBA factories take no uuid and store "0".
        return create(uid, "0", 770, 391, json);
    }

    public static ChatMessage createOlympicMsg(String uid, String uuid, String msg) {
        return create(uid, uuid, 770, 392, msg);
    }

    public static ChatMessage createHyperlinkTextMsg(String uid, String uuid, int direction, String json) {
        return create(uid, uuid, direction, 393, json);
    }

    public static ChatMessage createConcertMsg(String uid, String json) {
        return create(uid, "0", 770, 400, json);
    }

    /** msg: "nickname,,title,,cover,,time"; track: the track as JSON, kept in imageUrl. */
    public static ChatMessage createAudioBookMsg(String uid, String uuid, String msg, String track) {
        ChatMessage cm = create(uid, uuid, 770, 401, msg);
        cm.imageUrl = track;
        return cm;
    }

    public static ChatMessage createCookingMsg(String uid, int uuid, String json) {
        // The int uuid is stored as its decimal text, so 12 becomes "12".
        return create(uid, String.valueOf(uuid), 770, 402, json);
    }

    public static ChatMessage createNBAMsg(String uid, String json) {
        return create(uid, "0", 770, 403, json);
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public boolean isPlayingVoice() {
        return playingVoice;
    }

    public void setPlayingVoice(boolean playingVoice) {
        this.playingVoice = playingVoice;
    }

    public int getSubPlayingIdx() {
        return subPlayingIdx;
    }

    public void setSubPlayingIdx(int subPlayingIdx) {
        this.subPlayingIdx = subPlayingIdx;
    }

    public int getRcvOffset() {
        return rcvOffset;
    }

    public void setRcvOffset(int rcvOffset) {
        this.rcvOffset = rcvOffset;
    }
}

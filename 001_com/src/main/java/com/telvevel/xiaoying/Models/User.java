/*
 * Maps the user's profile to the xUtils user table. Column names come from the annotations rather
 * than the Java names; for example birthDay is stored in column birthday and nickName in nickname.
 * Every field but id has a getter and a setter, and there is no other logic.
 */
package com.telvevel.xiaoying.Models;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The user's profile as kept on this device, found by phone. birthday is "yyyyMMdd", sex "男" or
 * "女", role the robot look (1 to 13), level "L1" to "L5".
 */
@Table(name = "user")
public class User implements Serializable {

    /**
     * Only a getter: xUtils assigns the id when the row is saved.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "phone")
    private String phone;
    /**
     * Fixed-width digits, so two birthdays compare in date order even as plain strings.
     */
    @Column(name = "birthday")
    private String birthDay;
    @Column(name = "nickname")
    private String nickName;
    @Column(name = "sex")
    private String sex;
    @Column(name = "city")
    private String city;
    @Column(name = "tag")
    private String tag;
    /**
     * An int that reads 0 when unset, which is outside the 1 to 13 range.
     */
    @Column(name = "role")
    private int role;
    /**
     * Text, not a number: the values still sort in order as strings, since they differ only in the
     * last digit.
     */
    @Column(name = "level")
    private String level;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}

/*
 * Holds a greeting response as plain fields with getters and setters, with no logic of its own.
 * Each list holds small Subject/Message/Expression records, and the shape of Message differs by
 * kind. It is one string in SkillModel, GuidanceModel and MemoryFunction, a string list in
 * ConstellationModel, InitiativeModel and FstivalModel, and a list of MessageModel pairs in
 * TextLinkModel. Field names match the keys of the sample below letter for letter, including case,
 * so renaming one breaks that match.
 */
package com.telvevel.xiaoying.Models;

import java.util.ArrayList;

public class GreetingModel {

    /**
     * Skill : [{"Subject":"greeting","Message":"大家好~我是无所不能的小影，{{nickname}}有什么需要帮忙的呢？","Expression":"preset"}]
     * result : 0
     * Constellation : [{"Expression":"preset","Subject":"constellation","Message":["射手座","天蝎座"]}]
     * Initiative : [{"Expression":"guide","Subject":"initiative","Message":["今天是大暑哦"]}]
     * Fstival : [{"Expression":"guide","Subject":"fstival","Message":["你想查看世界时间吗？"]}]
     * TextLink : [{"Expression":"guide","Subject":"question","Message":[{"M":"（中文语音识别）","L":"对话"},{"M":"（输入法）","L":"0"}]}]
     * Guidance : [{"Subject":"judgement","Message":"小影无所不能，想和你做朋友","Expression":"guide"},{"Subject":"learn","Message":"每次有你相伴，就不会寂寞","Expression":"guide"},{"Subject":"growup","Message":"小影伴你共成长，一起迎接更好的明天","Expression":"guide"}]
     */

    private MemoryFunction Function;
    /**
     * result is 0 in the sample, and it is also 0 when never set, the int default.
     */
    private int result;
    /**
     * Phone, BirthDay, Sex and NickName, like Function, are absent from the sample, so they stay
     * null unless set.
     */
    private String Phone;
    private String BirthDay;
    private String Sex;
    private String NickName;
    /**
     * The sample holds one Skill record, whose Message keeps the {{nickname}} placeholder as plain
     * text; nothing in this class replaces it.
     */
    private ArrayList<SkillModel> Skill;
    private ArrayList<ConstellationModel> Constellation;
    private ArrayList<InitiativeModel> Initiative;
    private ArrayList<FstivalModel> Fstival;
    private ArrayList<TextLinkModel> TextLink;
    private ArrayList<GuidanceModel> Guidance;

    /**
     * Returns the single MemoryFunction record, not a list like the other nested types; it is null
     * if never set.
     */
    public GreetingModel.MemoryFunction getFunction() {
        return Function;
    }

    public void setFunction(GreetingModel.MemoryFunction function) {
        Function = function;
    }

    /**
     * This getter and the other list getters return the stored list itself, not a copy, so changes
     * made through the result change this model.
     */
    public ArrayList<SkillModel> getSkill() {
        return Skill;
    }

    /**
     * Stores the given list reference as is; passing null makes getSkill return null.
     */
    public void setSkill(ArrayList<SkillModel> skill) {
        Skill = skill;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String birthDay) {
        BirthDay = birthDay;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public ArrayList<ConstellationModel> getConstellation() {
        return Constellation;
    }

    public void setConstellation(ArrayList<ConstellationModel> constellation) {
        Constellation = constellation;
    }

    public ArrayList<InitiativeModel> getInitiative() {
        return Initiative;
    }

    public void setInitiative(ArrayList<InitiativeModel> initiative) {
        Initiative = initiative;
    }

    public ArrayList<FstivalModel> getFstival() {
        return Fstival;
    }

    public void setFstival(ArrayList<FstivalModel> fstival) {
        Fstival = fstival;
    }

    public ArrayList<TextLinkModel> getTextLink() {
        return TextLink;
    }

    public void setTextLink(ArrayList<TextLinkModel> textLink) {
        TextLink = textLink;
    }

    public ArrayList<GuidanceModel> getGuidance() {
        return Guidance;
    }

    public void setGuidance(ArrayList<GuidanceModel> guidance) {
        Guidance = guidance;
    }

    /**
     * Has the same three single-string fields as SkillModel and GuidanceModel, but is held as one
     * object rather than in a list.
     */
    public static class MemoryFunction  {

        private String Subject;
        private String Message;
        private String Expression;

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String Message) {
            this.Message = Message;
        }

        public String getExpression() {
            return Expression;
        }

        public void setExpression(String Expression) {
            this.Expression = Expression;
        }
    }

    /**
     * Message is one string here, unlike the list-valued Message of the three types that follow.
     */
    public static class SkillModel {
        /**
         * Subject : greeting
         * Message : 大家好~我是无所不能的小影，{{nickname}}有什么需要帮忙的呢？
         * Expression : preset
         */

        private String Subject;
        private String Message;
        private String Expression;

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String Message) {
            this.Message = Message;
        }

        public String getExpression() {
            return Expression;
        }

        public void setExpression(String Expression) {
            this.Expression = Expression;
        }
    }

    /**
     * Message is a list of strings, matching the two-element array in the sample's Constellation
     * entry.
     */
    public static class ConstellationModel {

        private String Subject;
        private ArrayList<String> Message;
        private String Expression;

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        /**
         * Returns the stored list itself, or null when Message was never set.
         */
        public ArrayList<String> getMessage() {
            return Message;
        }

        public void setMessage(ArrayList<String> Message) {
            this.Message = Message;
        }

        public String getExpression() {
            return Expression;
        }

        public void setExpression(String Expression) {
            this.Expression = Expression;
        }
    }

    /**
     * Same shape as ConstellationModel; the sample holds one record whose Message list has a
     * single string.
     */
    public static class InitiativeModel {

        private String Subject;
        private ArrayList<String> Message;
        private String Expression;

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public ArrayList<String> getMessage() {
            return Message;
        }

        public void setMessage(ArrayList<String> Message) {
            this.Message = Message;
        }

        public String getExpression() {
            return Expression;
        }

        public void setExpression(String Expression) {
            this.Expression = Expression;
        }
    }

    /**
     * Same shape as ConstellationModel and InitiativeModel; the type name must stay as spelled to
     * match the Fstival key.
     */
    public static class FstivalModel {

        private String Subject;
        private ArrayList<String> Message;
        private String Expression;

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public ArrayList<String> getMessage() {
            return Message;
        }

        public void setMessage(ArrayList<String> Message) {
            this.Message = Message;
        }

        public String getExpression() {
            return Expression;
        }

        public void setExpression(String Expression) {
            this.Expression = Expression;
        }
    }

    /**
     * Message holds objects rather than strings, each with the two string fields M and L, as in
     * the sample's TextLink entry.
     */
    public static class TextLinkModel {
        /**
         * Subject : question
         * Message : [{"M":"（中文语音识别）","L":"对话"},{"M":"（输入法）","L":"0"}]
         * Expression : guide
         */

        private String Subject;
        private String Expression;
        private ArrayList<MessageModel> Message;

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        /**
         * Returns the stored list of MessageModel objects, or null when Message was never set.
         */
        public ArrayList<MessageModel> getMessage() {
            return Message;
        }

        public void setMessage(ArrayList<MessageModel> Message) {
            this.Message = Message;
        }

        public String getExpression() {
            return Expression;
        }

        public void setExpression(String Expression) {
            this.Expression = Expression;
        }

        /**
         * Field names M and L must match the sample's keys exactly, as with the outer fields. In
         * the sample, one L value is a word and the other is "0", so both are kept as String.
         */
        public static class MessageModel {
            /**
             * M : （中文语音识别）
             * L : 对话
             */

            private String M;
            private String L;

            public String getM() {
                return M;
            }

            public void setM(String M) {
                this.M = M;
            }

            public String getL() {
                return L;
            }

            public void setL(String L) {
                this.L = L;
            }
        }
    }

    /**
     * Message is one string here; the sample holds three such records under Guidance, with the
     * Subjects judgement, learn and growup.
     */
    public static class GuidanceModel {
        /**
         * Subject : judgement
         * Message : 小影无所不能，想和你做朋友
         * Expression : guide
         */

        private String Subject;
        private String Message;
        private String Expression;

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String Message) {
            this.Message = Message;
        }

        public String getExpression() {
            return Expression;
        }

        public void setExpression(String Expression) {
            this.Expression = Expression;
        }
    }
}

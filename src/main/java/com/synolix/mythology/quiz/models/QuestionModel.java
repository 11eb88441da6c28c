/*
 * Holds one quiz question: its text, a src string, a level, one correct answer, and a list of
 * wrong answers that grows with each addWrong call, duplicates included.
 */
package com.synolix.mythology.quiz.models;

import java.util.ArrayList;

public class QuestionModel {
    int id;
    String text;
    String src;
    int level;
    String correct;
    ArrayList<String> wrong = new ArrayList<String>();

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void addWrong(String answer) {
        wrong.add(answer);
    }

    /**
     * The field itself is returned, so changes the caller makes to this list change the question's
     * wrong answers.
     */
    public ArrayList<String> getWrong() {
        return wrong;
    }
}

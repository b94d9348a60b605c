/*
 * Holds one lesson as read from storage: id, parent module name, status, name, text, audio file
 * and its questions. Only the question list can be changed after construction. The second
 * constructor builds a lesson at status 0 with its questions already attached.
 */
package br.com.cyroto.goabroad.goabroad.model;

import java.util.ArrayList;

/**
 * A lesson of a module. parentId holds the module's name; status 0 is new, 1 in progress, 2 done.
 */
public class Lesson {

    private int id;
    private String parentId;
    private int status;
    private String name;
    private String text;
    private String audio;
    /**
     * Starts empty, so a lesson made by the first constructor returns a list rather than null
     * until setQuestions replaces it.
     */
    private ArrayList<Question> questions = new ArrayList<>();

    public Lesson(int id, String parentId, int status, String name, String text, String audio) {
        this.id = id;
        this.parentId = parentId;
        this.status = status;
        this.name = name;
        this.text = text;
        this.audio = audio;
    }

    public Lesson(int id, String parentId, String name, ArrayList<Question> questions, String text, String audio) {
        // Delegates with status 0, which is new, then swaps the empty default list for the given
        // one.
        this(id, parentId, 0, name, text, audio);
        this.questions = questions;
    }

    public int getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getAudio() {
        return audio;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }
}

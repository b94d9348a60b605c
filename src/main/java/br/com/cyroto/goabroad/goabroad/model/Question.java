/*
 * Models one quiz question: its text, the answer texts, the right answer, the user's selection and
 * an ord value. Only the selection can change after construction, and isCorrect compares it with
 * the right answer. It is Serializable so that a list of questions can travel as an Intent extra,
 * as ResultTest does when it hands lesson questions to SendMailService.
 */
package br.com.cyroto.goabroad.goabroad.model;

import java.io.Serializable;

/**
 * One quiz question. Answers are 1-based: 1 = A ... 5 = E, and a selected answer of 0 means
 * unanswered.
 */
public class Question implements Serializable {

    private int questionId;
    private String parentLessonId;
    private String question;
    private String answerstext;
    private String[] answers;
    /**
     * The 1-based number of the right answer, which isCorrect compares against.
     */
    private int correctQuestion;
    /**
     * 0 until the user picks an answer, otherwise 1 to 5.
     */
    private int selectedAnswer;
    private int ord;

    public Question(int questionId, String parentLessonId, String question, String answerstext,
                    String[] answers, int correctQuestion, int selectedAnswer, int ord) {
        this.questionId = questionId;
        this.parentLessonId = parentLessonId;
        this.question = question;
        this.answerstext = answerstext;
        this.answers = answers;
        this.correctQuestion = correctQuestion;
        this.selectedAnswer = selectedAnswer;
        this.ord = ord;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getParentLessonId() {
        return parentLessonId;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswerstext() {
        return answerstext;
    }

    public String[] getAnswers() {
        return answers;
    }

    public int getCorrectQuestion() {
        return correctQuestion;
    }

    public int getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(int selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public int getOrd() {
        return ord;
    }

    /**
     * For example, a selection of 3 against a right answer of 3 gives true, and an unanswered 0
     * against 3 gives false.
     */
    public boolean isCorrect() {
        return selectedAnswer == correctQuestion;
    }
}

package br.com.cyroto.goabroad.goabroad.model;

/**
 * A graded question for ResultAdapter. It takes the 1-based answers of Question and holds them
 * 0-based (0 = A ... 4 = E).
 */
public class Result {

    private String question;
    private String[] answers;
    private int correctAnswer;
    private int selectedAnswer;

    public Result(String question, String[] answers, int correctQuestion, int selectedAnswer) {
        this.question = question;
        this.answers = answers;
        this.correctAnswer = correctQuestion - 1;
        this.selectedAnswer = selectedAnswer - 1;
    }

    public String getQuestion() {
        return question;
    }

    public String[] getAnswers() {
        return answers;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public int getSelectedAnswer() {
        return selectedAnswer;
    }
}

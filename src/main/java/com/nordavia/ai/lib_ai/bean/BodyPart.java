/*
 * Plain holder for one body part's score and feedback text, set once through the constructor and
 * read through getters, since there are no setters. Its toString emits a JSON-shaped object, and
 * equals and hashCode compare all six fields, so instances can serve as keys in hash-based
 * collections.
 */
package com.nordavia.ai.lib_ai.bean;

import java.util.Objects;

public class BodyPart {
    private String part;
    private int score;
    private String evaluation;
    private String problemDescription;
    private String advice;
    private String angle;

    public BodyPart(String part,
                    int score,
                    String evaluation,
                    String problemDescription,
                    String advice,
                    String angle) {
        this.part = part;
        this.score = score;
        this.evaluation = evaluation;
        this.problemDescription = problemDescription;
        this.advice = advice;
        this.angle = angle;
    }

    public String getPart() {
        return part;
    }

    public int getScore() {
        return score;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public String getAdvice() {
        return advice;
    }

    public String getAngle() {
        return angle;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation: score is written bare as a number, and every other
        // field is placed between quotes exactly as stored. A null field therefore appears as the
        // quoted word null, for example "angle":"null".
        return "{\"part\":\"" + part + "\"," +
                "\"score\":" + score + "," +
                "\"evaluation\":\"" + evaluation + "\"," +
                "\"problemDescription\":\"" + problemDescription + "\"," +
                "\"advice\":\"" + advice + "\"," +
                "\"angle\":\"" + angle + "\"}";
    }

    @Override
    public boolean equals(Object o) {
        // The getClass comparison means an instance of a subclass is never equal to a plain
        // BodyPart, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        BodyPart bodyPart = (BodyPart) o;
        return score == bodyPart.score
                && Objects.equals(part, bodyPart.part)
                && Objects.equals(evaluation, bodyPart.evaluation)
                && Objects.equals(problemDescription, bodyPart.problemDescription)
                && Objects.equals(advice, bodyPart.advice)
                && Objects.equals(angle, bodyPart.angle);
    }

    @Override
    public int hashCode() {
        // Folds the same six fields that equals compares, so equal objects always hash equally.
        // Objects.hashCode turns a null field into 0.
        int result = Objects.hashCode(part);
        result = 31 * result + score;
        result = 31 * result + Objects.hashCode(evaluation);
        result = 31 * result + Objects.hashCode(problemDescription);
        result = 31 * result + Objects.hashCode(advice);
        result = 31 * result + Objects.hashCode(angle);
        return result;
    }
}

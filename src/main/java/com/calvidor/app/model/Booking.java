/*
 * Pairs a booking with either a Teacher or a TrainField: each constructor sets one and leaves the
 * other null, and the setters can fill or replace both later.
 */
package com.calvidor.app.model;

public class Booking extends Model {

    public Booking(Teacher teacher) {
        this.teacher = teacher;
    }

    private Teacher teacher;

    public Booking(TrainField trainField) {
        this.trainField = trainField;
    }

    private TrainField trainField;


    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public TrainField getTrainField() {
        return trainField;
    }

    public void setTrainField(TrainField trainField) {
        this.trainField = trainField;
    }
}

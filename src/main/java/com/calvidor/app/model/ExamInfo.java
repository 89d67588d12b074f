/*
 * Carries three exam-status strings, for first-subject pass, second-subject pass and licence
 * obtained, with plain accessors; unlike most models here it does not extend Model.
 */
package com.calvidor.app.model;

public class ExamInfo {

    /* 科目一通过情况 */
    private String pass_first_exam;
    /* 科目二通过情况 */
    private String pass_second_exam;
    /* 拿证情况 */
    private String get_licence;

    public String getPass_first_exam() {
        return pass_first_exam;
    }

    public void setPass_first_exam(String pass_first_exam) {
        this.pass_first_exam = pass_first_exam;
    }

    public String getPass_second_exam() {
        return pass_second_exam;
    }

    public void setPass_second_exam(String pass_second_exam) {
        this.pass_second_exam = pass_second_exam;
    }

    public String getGet_licence() {
        return get_licence;
    }

    public void setGet_licence(String get_licence) {
        this.get_licence = get_licence;
    }
}

/*
 * Request body with one brief intro string; the constructor's briefIntroduction argument is stored
 * as briefIntro, the name the getter and setter use.
 */
package com.garsator.jobify.request;

public class RequestUpdateIntro {
    private String briefIntro;

    public RequestUpdateIntro(String briefIntroduction) {
        this.briefIntro = briefIntroduction;
    }

    public RequestUpdateIntro() {
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }
}

/*
 * Serializable result holding a migration id, a value, message and button texts, a nested session
 * response, and two flags, allowFacebook and requiresLogin. Only the implicit constructor exists,
 * so every field is filled through setters and read back unchanged.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseMigrationStart implements Serializable {

    private long migrationId;

    private String value;

    private String message;

    /**
     * Holds the nested session result by reference. It is null until setSessionResponse is called.
     */
    private ResponseSession sessionResponse;

    private String button;

    /**
     * Both boolean flags default to false until set. Nothing in this class relates them to each
     * other or to sessionResponse.
     */
    private boolean allowFacebook;


    private boolean requiresLogin;

    public boolean isRequiresLogin() {
        return requiresLogin;
    }

    public void setRequiresLogin(boolean requiresLogin) {
        this.requiresLogin = requiresLogin;
    }

    public long getMigrationId() {
        return migrationId;
    }

    public void setMigrationId(long migrationId) {
        this.migrationId = migrationId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResponseSession getSessionResponse() {
        return sessionResponse;
    }

    public void setSessionResponse(ResponseSession sessionResponse) {
        this.sessionResponse = sessionResponse;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public boolean isAllowFacebook() {
        return allowFacebook;
    }

    public void setAllowFacebook(boolean allowFacebook) {
        this.allowFacebook = allowFacebook;
    }
}

/*
 * Request body with a value, a verification id, a code and a migration id. There is no explicit
 * constructor, so every field is filled through its setter, and any unset field stays null or 0.
 */
package com.garsator.jobify.request;

public class RequestMigrationFinalize {
    private String value;
    private  long verificationId;
    private  int code;
    private  long migrationId;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(long verificationId) {
        this.verificationId = verificationId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getMigrationId() {
        return migrationId;
    }

    public void setMigrationId(long migrationId) {
        this.migrationId = migrationId;
    }
}

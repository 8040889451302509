package com.garsator.jobify.request;

/**
 * Body of /migrate/continue: the migration in progress, the value that proves the old account and
 * its type ("facebook" for a Facebook access token, "input" for a typed code).
 */
public class RequestMigrationContinue {

    private long migrationId;
    private String value;
    private String type;

    public RequestMigrationContinue() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

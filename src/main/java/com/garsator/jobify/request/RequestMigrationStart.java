/*
 * Request body with a single user string, left null until setUser is called.
 */
package com.garsator.jobify.request;

public class RequestMigrationStart {
    String user;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}

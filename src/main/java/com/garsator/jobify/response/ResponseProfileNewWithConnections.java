/*
 * Profile extending ResponseProfileNewWithRatings with a user-connections object.
 */
package com.garsator.jobify.response;

public class ResponseProfileNewWithConnections extends ResponseProfileNewWithRatings {

    private ResponseUserConnection connections;

    public ResponseProfileNewWithConnections() {
    }

    /**
     * Leaves the inherited state to the parent's no-argument constructor.
     */
    public ResponseProfileNewWithConnections(ResponseUserConnection connections) {
        this.connections = connections;
    }

    /**
     * Hands the source profile to the parent constructor, then copies its connections reference,
     * so both objects share the same connections instance.
     */
    public ResponseProfileNewWithConnections(ResponseProfileWithConnections profile) {
        super(profile);
        this.connections = profile.getConnections();
    }

    public ResponseUserConnection getConnections() {
        return connections;
    }

    public void setConnections(ResponseUserConnection connections) {
        this.connections = connections;
    }

}

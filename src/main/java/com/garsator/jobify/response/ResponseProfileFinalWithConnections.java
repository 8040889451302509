/*
 * Adds a ResponseUserConnection on top of a profile that already carries counts and ratings.
 */
package com.garsator.jobify.response;

public class ResponseProfileFinalWithConnections extends ResponseProfileFinalWithRatings {

    private ResponseUserConnection connections;

    public ResponseProfileFinalWithConnections() {
    }

    public ResponseProfileFinalWithConnections(ResponseUserConnection connections) {
        this.connections = connections;
    }

    /**
     * Lets the parent copy the ratings and profile data from the source, then takes that source's
     * connections. The constructor that takes only a ResponseUserConnection leaves all inherited
     * fields at their defaults instead.
     */
    public ResponseProfileFinalWithConnections(ResponseProfileWithConnections connections) {
        super(connections);
        this.connections = connections.getConnections();
    }

    public ResponseUserConnection getConnections() {
        return connections;
    }

    public void setConnections(ResponseUserConnection connections) {
        this.connections = connections;
    }
}

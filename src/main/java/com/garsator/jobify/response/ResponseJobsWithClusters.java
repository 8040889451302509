/*
 * Extends the job list with location clusters and a showRating flag.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseJobsWithClusters<J extends ResponseJobBase> extends ResponseJobs<J> implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean showRating;

	/**
	 * Empty by default, so the no-argument constructor yields empty lists for both jobs and
	 * clusters.
	 */
	private List<ResponseCluster> clusters = new ArrayList<>();

	public ResponseJobsWithClusters() {
	}

	/**
	 * Passes the jobs to the parent constructor and stores the clusters as given; showRating stays
	 * false until it is set.
	 */
	public ResponseJobsWithClusters(List<J> skills, List<ResponseCluster> clusters) {
		super(skills);
		this.clusters = clusters;
	}

	public boolean isShowRating() {
		return showRating;
	}

	public void setShowRating(boolean showRating) {
		this.showRating = showRating;
	}

	public List<ResponseCluster> getClusters() {
		return clusters;
	}

	public void setClusters(List<ResponseCluster> clusters) {
		this.clusters = clusters;
	}

}

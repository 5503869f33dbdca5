/*
 * Declares Retrofit calls that delete, update or add one work experience. Each returns a
 * List<WorkExperience>, and the delete puts its sequence number into the URL path.
 */
package com.zalrotra.bluebean.activity.richcard.UrlClient;

import com.zalrotra.bluebean.entity.richcard.WorkExperience;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Path;

public interface WorkExpClient {

	@DELETE("/richcard/delWorkExp/{seqNo}")
	public List<WorkExperience> delWorkExpBySeqNo(@Path("seqNo") String seqNo);

	@POST("/richcard/updateWorkExp")
	public List<WorkExperience> updateWorkExp(@Body WorkExperience exp);

	@POST("/richcard/addWorkExp")
	public List<WorkExperience> addWorkExp(@Body WorkExperience exp);

}

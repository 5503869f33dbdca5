/*
 * Declares Retrofit calls that delete, update or add one education experience. Each returns a
 * List<EducationExperience>, and the delete puts its sequence number into the URL path.
 */
package com.zalrotra.bluebean.activity.richcard.UrlClient;

import com.zalrotra.bluebean.entity.richcard.EducationExperience;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Path;

public interface EduExpClient {

	@DELETE("/richcard/delEduExp/{seqNo}")
	public List<EducationExperience> delEduExpBySeqNo(@Path("seqNo") String seqNo);

	@POST("/richcard/updateEduExp")
	public List<EducationExperience> updateEduExp(@Body EducationExperience exp);

	@POST("/richcard/addEduExp")
	public List<EducationExperience> addEduExp(@Body EducationExperience exp);

}

/*
 * Declares Retrofit calls that upload pictures as multipart bodies to one shared upload path, and
 * one that deletes a photo by document id and reads back a RichCardProxy.
 */
package com.zalrotra.bluebean.activity.richcard.UrlClient;

import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;

import java.util.List;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.mime.TypedOutput;

public interface ImageUperClient {

	@Multipart
	@POST("/files/bin?type=1&json=1")
	public PhotoProxy getProxyFromImage(@Part("picture") TypedOutput file);

	/**
	 * Each map entry is sent as its own multipart part named by its key, and the response is read
	 * as a list of PhotoProxy rather than a single one.
	 */
	@Multipart
	@POST("/files/bin?type=1&json=1")
	public List<PhotoProxy> getProxyFromListImage(@PartMap Map<String, TypedOutput> uploadMap);

	@GET("/richcard/delPhoto/{docId}")
	public RichCardProxy delPhotoByDocId(@Path("docId") String docId);

}

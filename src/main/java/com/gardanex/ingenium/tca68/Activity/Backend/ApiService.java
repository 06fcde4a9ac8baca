/*
 * Declares the Retrofit endpoints of the institute's server; RetroClient turns this interface into
 * a client whose paths resolve against the base URL. Each method returns a Call that a screen
 * enqueues, and Gson maps the JSON answer onto the named response class. The calls cover folders,
 * files and their batches, and a test's availability, questions and submission.
 */
package com.gardanex.ingenium.tca68.Activity.Backend;

import com.gardanex.ingenium.tca68.Activity.Model.ClassSubjectResponse;
import com.gardanex.ingenium.tca68.Activity.Model.SignUpAfterOtpResponse;
import com.gardanex.ingenium.tca68.Activity.Model.SignUpResponse;
import com.gardanex.ingenium.tca68.Model.response.questionList.QuestionListResponse;
import com.gardanex.ingenium.tca68.Model.response.testavailability.TestAvailabilityResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The institute's API. Every call but getAwsCredentials posts its values as a form.
 */
public interface ApiService {

    /**
     * Takes client_id before client_user_id, while getFoldersAndFilesForStudent takes them the
     * other way round; both are Strings, so a swapped call still compiles.
     */
    @FormUrlEncoded
    @POST("getPrimaryFoldersAndFiles")
    Call<SignUpAfterOtpResponse> getPrimaryFoldersAndFiles(@Field("client_id") String client_id, @Field("client_user_id") String client_user_id);

    @FormUrlEncoded
    @POST("getFoldersAndFilesForStudent")
    Call<SignUpAfterOtpResponse> getFoldersAndFilesForStudent(@Field("client_user_id") String client_user_id, @Field("client_id") String client_id);

    @FormUrlEncoded
    @POST("getFoldersAndFilesOfFolder")
    Call<SignUpAfterOtpResponse> getFoldersAndFilesOfFolder(@Field("folder_id") String folder_id, @Field("client_id") String client_id);

    /**
     * folder_id is where the new folder goes: the Study Bin test creates Biology inside Revision
     * and then sees it in Revision's listing.
     */
    @FormUrlEncoded
    @POST("addFolder")
    Call<SignUpAfterOtpResponse> addFolder(@Field("client_user_id") String client_user_id, @Field("folder_id") String folder_id, @Field("folder_name") String folder_name);

    /**
     * A GET with no FormUrlEncoded, since Retrofit rejects form encoding on a method without any
     * Field.
     */
    @GET("getAwsCredentials")
    Call<SignUpResponse> getAwsCredentials();

    /**
     * For a YouTube video, ActivityUploadVideo sends the bare video id as file_link and "youtube"
     * as file_type.
     */
    @FormUrlEncoded
    @POST("addFile")
    Call<SignUpAfterOtpResponse> addFile(@Field("client_user_id") String client_user_id, @Field("folder_id") String folder_id,
                                         @Field("file_name") String file_name, @Field("file_link") String file_link,
                                         @Field("file_type") String file_type);

    /**
     * The batch changes answer with success alone; nothing about the new batches comes back.
     */
    @FormUrlEncoded
    @POST("addFolderToBatch")
    Call<ClassSubjectResponse> addFolderToBatch(@Field("folder_id") String folder_id, @Field("current_batch") String current_batch, @Field("changed_batch") String changed_batch);

    @FormUrlEncoded
    @POST("addFileToBatch")
    Call<ClassSubjectResponse> addFileToBatch(@Field("file_id") String file_id, @Field("current_batch") String current_batch, @Field("changed_batch") String changed_batch);

    @FormUrlEncoded
    @POST("testAvailability")
    Call<TestAvailabilityResponse> testAvailability(@Field("test_id") String test_id);

    @FormUrlEncoded
    @POST("getTestQuestionList")
    Call<QuestionListResponse> getTestQuestionList(@Field("test_id") String test_id, @Field("client_user_id") String client_user_id, @Field("language") String language);

    /**
     * answers and timer go as Strings, so the caller must serialise them before the call.
     */
    @FormUrlEncoded
    @POST("submitHomework")
    Call<ClassSubjectResponse> submitHomework(@Field("test_id") String test_id, @Field("client_user_id") String client_user_id,
                                              @Field("answers") String answers, @Field("timer") String timer);
}

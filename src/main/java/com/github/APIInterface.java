/*
 * Declares read-only GitHub REST endpoints for Retrofit. Each method maps its arguments into path
 * placeholders or query parameters of a GET request and returns an unexecuted Call. Paths begin
 * with a slash, so they resolve from the root of the base URL's host.
 */
package com.github;

import com.github.branches.Commit;
import com.github.contents.Contents;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

interface APIInterface {
    @GET("/repos/{owner}/{repo}/contents/{path}")
    Call<Contents> getContents(@Path("owner") String owner, @Path("repo") String repo, @Path("path") String path, @Query("ref") String branch);

    @GET("/repos/{owner}/{repo}")
    Call<Object> getRepo(@Path("owner") String owner, @Path("repo") String repo);

    @GET("/repos/{owner}/{repo}/commits")
    Call<List<Commit>> getCommits(@Path("owner") String owner, @Path("repo") String repo, @Query("sha") String branch);

    @GET("/users/{username}")
    Call<Object> getUser(@Path("username") String username);

    @GET("/repos/{owner}/{repo}/branches/{branch}")
    Call<Object> getBranch(@Path("owner") String owner, @Path("repo") String repo, @Path("branch") String branch);

    @GET("/repos/{owner}/{repo}/{archive_format}/{branch}")
    @Streaming
    Call<ResponseBody> getArchive(@Path("owner") String owner, @Path("repo") String repo, @Path("archive_format") String archiveFormat, @Path("branch") String branch);
}

/*
 * Wraps the Retrofit-generated APIInterface behind public methods that pass their arguments
 * straight through and return the unexecuted Call. Each service is built from one OkHttpClient,
 * which getHttpClient hands back, and JSON bodies are decoded with Gson.
 */
package com.github;

import com.github.branches.Commit;
import com.github.contents.Contents;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GitHubService {
    /** Where the API is reached; tests and other hosts set their own. */
    public static String baseUrl = "https://api.github.com/";

    private final APIInterface api;
    private final OkHttpClient httpClient;

    public GitHubService() {
        this(new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request());
                    }
                })
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build());
    }

    public GitHubService(OkHttpClient client) {
        this.httpClient = client;

        // The Gson converter decodes JSON into Contents, List<Commit> or Object, while
        // ResponseBody results bypass it and stay raw.
        final Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(client)
                .build();

        api = retrofit.create(APIInterface.class);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Call<Contents> getContents(String owner, String repo, String path, String branch) {
        // No request is sent until the caller executes or enqueues the returned Call.
        return api.getContents(owner, repo, path, branch);
    }

    public Call<Object> getRepo(String owner, String repo) {
        return api.getRepo(owner, repo);
    }

    public Call<List<Commit>> getCommits(String owner, String repo, String branch) {
        return api.getCommits(owner, repo, branch);
    }

    public Call<Object> getUser(String username) {
        return api.getUser(username);
    }

    public Call<Object> getBranch(String owner, String repo, String branch) {
        return api.getBranch(owner, repo, branch);
    }

    public Call<ResponseBody> getArchive(String owner, String repo, String archiveFormat, String branch) {
        return api.getArchive(owner, repo, archiveFormat, branch);
    }
}

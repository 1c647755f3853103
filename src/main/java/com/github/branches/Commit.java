// One entry of GitHub's commit list (GET /repos/{owner}/{repo}/commits), as Gson reads it.
package com.github.branches;

public class Commit {
    /**
     * Gson fills this from the field of the same name, and it stays null if that field is absent.
     */
    private String sha;

    public String getSha() {
        return sha;
    }
}

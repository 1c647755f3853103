// A file of a repository as GitHub's contents API (GET /repos/{owner}/{repo}/contents/{path}) gives it, as Gson reads it.
package com.github.contents;

public class Contents {
    /** The file's bytes in base64, broken into lines. */
    private String content;

    /**
     * A decoder that rejects line breaks cannot read this as it stands.
     */
    public String getContent() {
        return content;
    }
}

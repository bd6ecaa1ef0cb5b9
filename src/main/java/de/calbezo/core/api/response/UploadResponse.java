package de.calbezo.core.api.response;

/**
 * The answer of an image upload. JSON: url, thumbnailUrl.
 */
public class UploadResponse {
    private String url;
    private String thumbnailUrl;

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}

/*
 * Gson target for the getComicDetails reply; each field is filled from the JSON key of the same
 * name, and the setters let other code change them afterwards.
 */
package com.obbebex.comics.api.objects;

public class GetComicDetailsResponse {

    private String name;
    private String description;
    /**
     * Held as a string here, whereas Comic keeps its file size as a long byte count.
     */
    private String fileSize;
    private String thumbnailUrl;
    private String comicFileUrl;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getComicFileUrl() {
        return comicFileUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setComicFileUrl(String comicFileUrl) {
        this.comicFileUrl = comicFileUrl;
    }
}

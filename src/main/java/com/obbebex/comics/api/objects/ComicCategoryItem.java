package com.obbebex.comics.api.objects;

/**
 * One entry of a category list: a sub-category when type is "CATEGORY", else a comic. Gson fills
 * the fields by JSON key.
 */
public class ComicCategoryItem {

    private String key;
    private String name;
    private String type;
    private String thumbnailImageUrl;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isCategory() {
        return "CATEGORY".equals(type);
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }
}

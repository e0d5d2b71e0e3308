/*
 * Carries one category's id, name and image address. The setters store values unchecked, so an
 * unset id reads 0 and unset strings read null.
 */
package com.renvirel.novumsofttech.pojo;

public class MyCategories {

    private int categoryID;
    private String categoryName;
    private String categoryImageUrl;

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    public void setCategoryImageUrl(String categoryImageUrl) {
        this.categoryImageUrl = categoryImageUrl;
    }
}

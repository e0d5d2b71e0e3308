/*
 * Holds a product's name and image address with plain getters and setters; both read null until
 * set.
 */
package com.renvirel.novumsofttech.pojo;

public class MyProducts {

    private String productName;
    private String productImageUrl;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }
}

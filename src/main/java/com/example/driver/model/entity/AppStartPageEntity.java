/*
 * Start-page advert data filled from JSON, with getters only and no setters.
 */
package com.example.driver.model.entity;

/**
 * 启动页广告: the picture shown and the web page it opens.
 */
public class AppStartPageEntity {

    private String adPic;
    private String title;
    private String link;

    public String getAdPic() {
        return adPic;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}

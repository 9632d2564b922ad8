/*
 * Car type option parsed by CarAPI.parseModelEntitys. It has the same shape as CommanderEntity,
 * with click kept on the client through setClick.
 */
package com.example.driver.model.entity;

/**
 * 车型. click is the selection on screen only; the server never sends it.
 */
public class ModelEntity {

    private String id;
    private String title;
    private boolean click;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}

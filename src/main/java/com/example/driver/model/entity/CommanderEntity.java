/*
 * Car length option parsed by CarAPI.parseCommanderEntitys. id and title come from JSON; click
 * starts as false and changes only through setClick.
 */
package com.example.driver.model.entity;

/**
 * 车长. title is the length in metres as text. click is the selection on screen only; the server
 * never sends it.
 */
public class CommanderEntity {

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

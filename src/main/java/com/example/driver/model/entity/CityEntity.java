/*
 * Mutable id and name pair. Unlike AddressEntity it has setters and no children.
 */
package com.example.driver.model.entity;

/**
 * A place shown in the address wheels, built from an AddressEntity.
 */
public class CityEntity {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Node of the place tree parsed by CityAPI. Fields are set only from JSON, there are no setters,
 * and children nests the same type for the next level down.
 */
package com.example.driver.model.entity;

import java.util.List;

/**
 * One place of the address tree: a province holds its cities, a city its districts. A district has
 * no children.
 */
public class AddressEntity {

    private String id;
    private String name;
    private List<AddressEntity> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<AddressEntity> getChildren() {
        return children;
    }
}

/*
 * Holds the id, name and image strings of one entry, with getters, setters and a constructor that
 * fills all three.
 */
package com.brireren.rewardingapp.Values;

import java.io.Serializable;

/**
 * Serializable lets an instance pass through Java serialization, for example as an Intent extra.
 */
public class Subscribe_Values implements Serializable {
    public String Id;
    public String Name;
    public String Image;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public Subscribe_Values(String id, String name, String image) {

        Id = id;
        Name = name;
        Image = image;
    }

    /**
     * The empty constructor allows building an instance first and filling it later.
     */
    public Subscribe_Values() {
    }
}

/*
 * Serializable holder for one language entry with a letter, an id, a name and a price. Fields are
 * public and boxed, while the constructor takes primitives and getId returns a primitive int.
 */
package com.cydanex.translator.bean;

import java.io.Serializable;

public class LanguageItem implements Serializable {
    public String letter;
    public Integer id;
    public String name;
    public Double price;
    private static final long serialVersionUID = -6465237897027410019L;
    /**
     * The int and double arguments are autoboxed into the Integer and Double fields.
     */
    public LanguageItem(String letter, int id, String name, double price) {
        this.letter = letter;
        this.id = id;
        this.name = name;
        this.price = price;
    }

    public LanguageItem() {
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "LanguageItem [id=" + id +
                ", name=" + name +
                ", price=" + price +
                "]";
    }
}

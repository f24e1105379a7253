/*
 * Serializable pair of a method name and its parameters, held as one string, with a toString that
 * prints both.
 */
package com.belnovel.hybrid.hybridModel;

import java.io.Serializable;

public class HybridMethod implements Serializable {
    public String name;
    public String parameters;

    @Override
    public String toString() {
        return "HybridMethod{" +
                "name='" + name + '\'' +
                ", parameters='" + parameters + '\'' +
                '}';
    }
}

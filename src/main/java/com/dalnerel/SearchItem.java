package com.dalnerel;

// Elemento de las listas de busqueda: el texto que se muestra y el codigo que representa
public class SearchItem {
    private final String display;
    private final String value;

    public SearchItem(String display, String value) {
        this.display = display;
        this.value = value;
    }

    public String getDisplay() {
        return display;
    }

    public String getValue() {
        return value;
    }
}

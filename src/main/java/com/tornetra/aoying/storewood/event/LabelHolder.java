package com.tornetra.aoying.storewood.event;

/**
 * Holds one label string exposed through a getter, with no setter or constructor.
 */
public class LabelHolder {
    private String label;

    public String getLabel() {
        return label;
    }
}

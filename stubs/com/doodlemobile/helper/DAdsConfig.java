// Stand-in for the ads library's ad unit: a network and its unit id.
package com.doodlemobile.helper;

public class DAdsConfig {
    public AdsType type;
    public String id;

    public DAdsConfig(AdsType type, String id) {
        this.type = type;
        this.id = id;
    }
}

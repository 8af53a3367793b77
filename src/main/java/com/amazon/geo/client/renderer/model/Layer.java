/*
 * Integer codes that Model.layerType is compared against; Model uses LABEL and BUILDING to decide
 * which native peer it may fetch.
 */
package com.amazon.geo.client.renderer.model;

/**
 * Layer type identifiers for map models.
 */
public class Layer {
    public static final int BUILDING = 0;
    public static final int WATER = 1;
    public static final int LABEL = 2;
    public static final int TERRAIN = 3;
    public static final int ROAD = 4;
    public static final int ROAD_LABEL = 5;
    public static final int ROAD_ARROW = 6;
    public static final int LAND = 7;
    public static final int ROAD_SHIELD = 8;
    public static final int BLOCK = 9;
    public static final int PROP = 10;
    /**
     * The codes are neither contiguous nor listed in numeric order, so they cannot serve as array
     * indices or a dense range.
     */
    public static final int SKY = 55;
    public static final int TREE = 54;
    public static final int POLYGON = 56;
    public static final int OVERLAY = 59;
    public static final int LOCATOR = 50;
    public static final int TRANSIT_LINE = 20;
    public static final int TILE = 18;
}

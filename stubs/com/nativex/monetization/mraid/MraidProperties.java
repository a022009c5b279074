// Stand-in for the NativeX SDK MRAID property values: forced orientation and custom close position,
// read from their MRAID names; an unknown name gives the MRAID default.
package com.nativex.monetization.mraid;

public class MraidProperties {

    public enum Orientation {
        PORTRAIT("portrait"), LANDSCAPE("landscape"), NONE("none");

        private final String name;

        Orientation(String name) {
            this.name = name;
        }

        public static Orientation fromString(String value) {
            for (Orientation o : values()) {
                if (o.name.equals(value)) {
                    return o;
                }
            }
            return NONE;
        }
    }

    public enum CustomClosePosition {
        TOP_LEFT("top-left"), TOP_CENTER("top-center"), TOP_RIGHT("top-right"), CENTER("center"),
        BOTTOM_LEFT("bottom-left"), BOTTOM_CENTER("bottom-center"), BOTTOM_RIGHT("bottom-right");

        private final String name;

        CustomClosePosition(String name) {
            this.name = name;
        }

        public static CustomClosePosition fromString(String value) {
            for (CustomClosePosition p : values()) {
                if (p.name.equals(value)) {
                    return p;
                }
            }
            return TOP_RIGHT;
        }
    }
}

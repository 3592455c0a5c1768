/*
 * Builds WallLoadTorsor values fluently: builder() gives an empty builder, the setters record the
 * wall action, the three components Vk, Hk and Mk and the coordinates x and y, and build() checks
 * them and copies them into a private implementation. The action and the three components are
 * required. The coordinates are copied without checks, so a torsor built without them reports NaN
 * for x and y.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.ReadOnlyWallAction;

public class WallLoadTorsorBuilder {
    private ReadOnlyWallAction action = null;
    /**
     * NaN marks a value that was never set.
     */
    private double vk = Double.NaN;
    private double hk = Double.NaN;
    private double mk = Double.NaN;
    private double x = Double.NaN;
    private double y = Double.NaN;

    private WallLoadTorsorBuilder() {
        super();
    }

    /**
     * Generic setter method
     */

    public WallLoadTorsorBuilder setAction(ReadOnlyWallAction action) {
        this.action = action;
        return this;
    }

    public WallLoadTorsorBuilder setVk(double vk) {
        this.vk = vk;
        return this;
    }

    public WallLoadTorsorBuilder setHk(double hk) {
        this.hk = hk;
        return this;
    }

    public WallLoadTorsorBuilder setMk(double mk) {
        this.mk = mk;
        return this;
    }

    public WallLoadTorsorBuilder setX(double x) {
        this.x = x;
        return this;
    }

    public WallLoadTorsorBuilder setY(double y) {
        this.y = y;
        return this;
    }

    /**
     * Build method
     * @return the WallLoadTorsor created.
     */
    public WallLoadTorsor build() {
        WallLoadTorsorImpl impl = new WallLoadTorsorImpl();
        // The action is checked first, so if both the action and a component are missing, the
        // message names the action.
        if (action == null) throw new IllegalArgumentException("Action must be specified");
        impl.action = action;
        // A single combined check: if any one of the three is NaN, e.g. vk=10, hk=NaN, mk=3, build
        // fails with one message naming all three.
        if (Double.isNaN(vk) || Double.isNaN(hk) || Double.isNaN(mk)) throw new IllegalArgumentException("Vk, Hk and Mk must be specified");
        impl.vk = vk;
        impl.hk = hk;
        impl.mk = mk;
        // The coordinates are optional and keep NaN when they were never set.
        impl.x = x;
        impl.y = y;
        return impl;
    }

    public static WallLoadTorsorBuilder builder() {
        return new WallLoadTorsorBuilder();
    }

    /**
     * Hidden behind the interface and has no setters, so only build() fills its fields.
     */
    private static class WallLoadTorsorImpl implements WallLoadTorsor {

        private ReadOnlyWallAction action;
        private double vk;
        private double hk;
        private double mk;
        private double x;
        private double y;

        @Override
        public ReadOnlyWallAction getAction() {
            return this.action;
        }

        @Override
        public double getVk() {
            return this.vk;
        }

        @Override
        public double getHk() {
            return this.hk;
        }

        @Override
        public double getMk() {
            return this.mk;
        }

        @Override
        public double getX() {
            return this.x;
        }

        @Override
        public double getY() {
            return this.y;
        }

        @Override
        public String toString() {
            // Lists every field for debugging, and the action prints through its own toString.
            return "WallLoadTorsorImpl{" +
                    "action=" + action +
                    ", vk=" + vk +
                    ", hk=" + hk +
                    ", mk=" + mk +
                    ", x=" + x +
                    ", y=" + y +
                    '}';
        }
    }
}

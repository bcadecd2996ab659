/*
 * Integer codes for subscription slots used with embmssl, from 0 for undefined up to 5.
 */
package vendor.qti.hardware.embmssl;

public @interface EmbmsSubscriptionId {
    public static final int UNDEFINED_SUBSCRIPTION = 0;
    public static final int PRIMARY_SUBSCRIPTION = 1;
    public static final int SECONDARY_SUBSCRIPTION = 2;
    public static final int TERTIARY_SLOT = 3;
    public static final int QUATERNARY_SLOT = 4;
    public static final int QUINARY_SLOT = 5;
}

/*
 * Pairs a payment option's display name with an int icon resource id.
 */
package com.quarilia.sanyatourism.pay.object;

public class PaymentMethodObject {
    public String name;
    public int icon_resid;
}

/*
 * Stand-in for the billing helper's purchase (the billing service is not rebuilt here).
 */
package br.com.velmerel.promisebox.iab;

public class Purchase {
    private final String sku;

    public Purchase(final String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

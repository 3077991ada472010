/*
 * Immutable pricing record for one sku: a base price, monthly and yearly prices, the Bounds for
 * each period, the currency and whether a trial applies. The constructor only stores its
 * arguments.
 */
package app.strings;

public final class PriceInfo {

    public final Bounds monthly;

    public final double monthlyPrice;

    public final String sku;

    public final double yearlyPrice;

    public final String currency;

    public final double price;

    public final boolean trial;

    public final Bounds yearly;

    public PriceInfo(String sku, double price, double monthlyPrice, double yearlyPrice, Bounds monthly, Bounds yearly, String currency, boolean trial) {
        this.sku = sku;
        this.price = price;
        this.monthlyPrice = monthlyPrice;
        this.yearlyPrice = yearlyPrice;
        this.monthly = monthly;
        this.yearly = yearly;
        this.currency = currency;
        this.trial = trial;
    }
}

/*
 * An immutable holder for one offer's product name, image URL, per-drop value, price, MRP and app
 * name. Every field is set once in the constructor and only read through getters.
 */
package unnamed;

public final class Offer {
    private final String prodName, imageUrl;
    private final int price, mrp;
    private final String appName;
    private final double perDrop;

    /**
     * The argument order differs from the field order: perDrop comes before price and mrp.
     */
    public Offer(String prodName, String imageUrl, double perDrop, int price, int mrp, String appName) {
        this.prodName = prodName;
        this.imageUrl = imageUrl;
        this.perDrop = perDrop;
        this.price = price;
        this.mrp = mrp;
        this.appName = appName;
    }

    public double getPerDrop() {
        return perDrop;
    }

    public String getProdName() {
        return prodName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getMrp() {
        return mrp;
    }

    public String getAppName() {
        return appName;
    }
}

/*
 * Holds one menu entry's slot, label, icon name, weight, timestamp and count as fields that are
 * set once in the constructor and never change.
 */
package app.strings;

public final class MenuItemInfo {
    public final int count;
    public final String iconName;
    public final String label;
    public final int slot;
    public final long timestamp;
    public final double weight;

    public MenuItemInfo(int slot, String label, String iconName, double weight, long timestamp, int count) {
        this.slot = slot;
        this.label = label;
        this.iconName = iconName;
        this.weight = weight;
        this.timestamp = timestamp;
        this.count = count;
    }
}

/*
 * Mutable record for one placeable emitter in a room: a fixed id, a name key and a position, plus
 * many settable presentation, physics and behaviour flags. The constructor rejects null id, name
 * key and room. Position and most settings are public fields that callers change directly, while
 * the getters only expose the id and the coordinates. Defaults make a new emitter enabled and
 * visible, with a box shape, unit scale, range and spread, and a falloff of 0.3.
 */
package app.strings;

import app.interaction.LangCatalog;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class Emitter {
    public final String emitterId;
    public String nameKey;
    public double x;
    public double y;
    public double z;
    public String roomId;
    /**
     * Untyped list that starts empty rather than null, so callers can add links without checking
     * for null first.
     */
    public ArrayList links = new ArrayList();
    public boolean enabled = true;
    public double scale = 1.0d;
    public double range = 1.0d;
    public double spread = 1.0d;
    public double falloff = 0.3d;

    public String shape = "box";
    public boolean visible = true;

    public String description;
    public String tagName;
    public String groupName;
    public String animation;
    public double[] rotation;
    public double[] scaleVector;
    public String modelName;
    public String imageName;
    public String texture;
    public String colorHex;
    public boolean lit;
    public boolean castsShadow;
    public boolean hidden;
    public String mesh;
    public LangCatalog material;
    public String iconName;
    public boolean solid;
    public boolean locked;
    public SceneBounds physics;
    public boolean muted;
    public String onEnter;

    public String onExit;

    public Integer priority;

    public int layer;

    public int order;

    public boolean active;
    public boolean animated;
    public boolean dirty;

    /**
     * Only the id, name key, position and room are set here; every other field keeps its default
     * until a caller assigns it.
     */
    public Emitter(String id, String nameKey, double x, double y, double z, String roomId) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(nameKey, "nameKey");
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.emitterId = id;
        this.nameKey = nameKey;
        this.x = x;
        this.y = y;
        this.z = z;
        this.roomId = roomId;
    }

    public final String getEmitterId() {
        return this.emitterId;
    }

    public final double getX() {
        return this.x;
    }

    public final double getY() {
        return this.y;
    }

    public final double getZ() {
        return this.z;
    }
}

/*
 * Holds a shot's range, speed and damage together with its weapon and label. Only weapon is
 * checked for null.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;

public final class ShotData {    
        public final String weapon;
        public final String label;
        public final double range, speed, damage;

        public ShotData(double r, double s, double d, String w, String l) {
            Intrinsics.checkNotNullParameter(w, "weapon");
            this.range = r; this.speed = s; this.damage = d; this.weapon = w; this.label = l;
        }
    }

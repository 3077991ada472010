/*
 * Turns pointer down, move and up events into gestures. Taps, double taps and swipes go to the
 * sink as ZoneSlot values only when the last finger lifts. During a drag of at most two fingers in
 * the BOTTOM zone, it keeps a live direction that setInputFromTouch copies into a KeyState. The
 * first down of each gesture reinitialises the per-gesture fields. A single tap waits in
 * pendingGesture until the next tap or swipe, so a quick second tap can turn it into a DOUBLE_TAP
 * instead.
 */
package app.strings;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class TouchTracker {
    /**
     * Receives every gesture as a ZoneSlot holding the zone, a finger count and a type. TALK_END
     * always uses count 1.
     */
    public final BooleanCallback sink;
    /**
     * LinkedHashMap keeps the order in which fingers went down. A repeated down for the same id
     * replaces its state but keeps its original place.
     */
    public final LinkedHashMap<Integer, PointerState> pointers = new LinkedHashMap<>();
    public boolean tracking = false;
    /**
     * Fixed at the gesture's first down: FULL unless modeEnabled is set, otherwise TOP or BOTTOM
     * depending on which half of screenHeight y falls in.
     */
    public Dock zone = Dock.FULL;
    public long downTime = 0;
    /**
     * Time the third finger went down; it caps how long a bottom-zone swipe with three or more
     * fingers may take.
     */
    public long threeFingerTime = 0;
    /**
     * The most fingers down at once in this gesture; it becomes the count reported with taps and
     * swipes.
     */
    public int maxPointers = 0;
    /**
     * Largest distance any pointer moved from its own start; a tap needs it below tapSlop.
     */
    public float maxMove = 0.0f;
    /**
     * sumDx, sumDy and sampleCount total the start-to-end movement of each lifted pointer. They
     * are averaged at the last up to classify a swipe.
     */
    public float sumDx = 0.0f;
    public float sumDy = 0.0f;
    public int sampleCount = 0;
    public boolean dragging = false;
    public boolean scrolling = false;
    /**
     * Up time of the last single tap, compared with the next gesture's downTime for the 300 ms
     * double-tap window.
     */
    public long lastTapTime = 0;
    public ZoneSlot pendingGesture = null;
    public boolean talking = false;
    /**
     * Origin of the drag vector dX, dY for the primary pointer.
     */
    public float anchorX = 0.0f;
    public float anchorY = 0.0f;
    /**
     * Id of the pointer whose moves drive dX and dY; it is -1 until the first down.
     */
    public int primaryPointer = -1;
    public float dX = 0.0f;
    public float dY = 0.0f;
    // Drag direction: -1, 0 or 1; dirY is 1 when the finger moved up.
    public int dirX;
    public int dirY;
    public boolean multiTouch;
    // Fling direction: 1 up, -1 down, 0 none.
    public int flingDir;
    public boolean modeEnabled = false;
    /**
     * Pixel defaults. screenHeight splits TOP from BOTTOM, tapSlop bounds tap movement and starts
     * a drag, and swipeThreshold is the minimum average swipe distance.
     */
    public float screenHeight = 1920.0f;
    public float tapSlop = 40.0f;
    public float swipeThreshold = 110.0f;

    public TouchTracker(BooleanCallback sink) {
        this.sink = sink;
    }

    /**
     * Euclidean length of (x, y), computed in double and narrowed to float.
     */
    public static float distance(float x, float y) {
        return (float) Math.sqrt(y * y + x * x);
    }

    // Touch directions count only while touch is used and a gesture is tracked; keyboard state is OR'ed in.
    public final void setInputFromTouch(KeyState input, boolean useTouch, KeyState keyboard) {
        boolean active = useTouch && this.tracking;
        input.up = (active && this.dirY > 0) || keyboard.up;
        input.down = (active && this.dirY < 0) || keyboard.down;
        input.left = (active && this.dirX < 0) || keyboard.left;
        input.right = (active && this.dirX > 0) || keyboard.right;
        input.multiTouch = (active && this.multiTouch) || keyboard.multiTouch;
        // The drag flags read dirX and dirY from computeDirection, and the fling flags read
        // flingDir from computeFlingDirection.
        input.flingUp = (active && this.flingDir > 0) || keyboard.flingUp;
        input.flingDown = (active && this.flingDir < 0) || keyboard.flingDown;
    }

    /**
     * Below 0.6 × tapSlop (24 px by default) the direction is neutral. Otherwise each axis counts
     * when its component exceeds 38% of the length, and both cannot fall under that, so at least
     * one axis is set. For example, dX 100 and dY -60 give a length of about 116.6 and a dead zone
     * of about 44.3, which yields dirX 1 and dirY 1.
     */
    public final void computeDirection() {
        float dist = distance(this.dX, this.dY);
        if (dist < this.tapSlop * 0.6f) {
            this.dirX = 0;
            this.dirY = 0;
        } else {
            float deadZone = dist * 0.38f;
            this.dirX = Math.abs(this.dX) > deadZone ? this.dX > 0.0f ? 1 : -1 : 0;
            this.dirY = Math.abs(this.dY) > deadZone ? this.dY < 0.0f ? 1 : -1 : 0;
        }
        // multiTouch follows the current pointer count, not maxPointers.
        this.multiTouch = this.pointers.size() >= 2;
    }

    /**
     * Averages displacement over pointers already lifted and those still down, counting each once.
     * A fling needs the mean vertical motion to exceed tapSlop and to be at least the horizontal
     * motion. For example, a mean of (10, -80) with tapSlop 40 gives flingDir 1.
     */
    public final void computeFlingDirection() {
        float totalDx = this.sumDx;
        float totalDy = this.sumDy;
        int totalN = this.sampleCount;
        for (PointerState ptr : this.pointers.values()) {
            totalDx = (ptr.currentX - ptr.startX) + totalDx;
            totalDy = (ptr.currentY - ptr.startY) + totalDy;
            totalN++;
        }
        // With no pointers and no samples the mean is (0, 0), which avoids dividing by zero and
        // gives flingDir 0.
        Pair mean = totalN == 0 ? new Pair(Float.valueOf(0.0f), Float.valueOf(0.0f)) : new Pair(Float.valueOf(totalDx / totalN), Float.valueOf(totalDy / totalN));
        float dx = ((Number) mean.getFirst()).floatValue();
        float dy = ((Number) mean.getSecond()).floatValue();
        if (Math.abs(dy) <= this.tapSlop || Math.abs(dy) < Math.abs(dx)) {
            this.flingDir = 0;
        } else {
            this.flingDir = dy < 0.0f ? 1 : -1;
        }
    }

    // event: 0 down, 1 move, 2 up; any other value cancels the gesture.
    public final void onPointerEvent(int event, int id, float x, float y, long time) {
        if (event == 0) {
            // Only the first finger of a gesture reinitialises state and fixes zone, downTime, the
            // anchor and the primary pointer; later fingers just join pointers.
            if (!this.tracking) {
                this.tracking = true;
                if (!this.modeEnabled) {
                    this.zone = Dock.FULL;
                } else {
                    this.zone = y < this.screenHeight / 2.0f ? Dock.TOP : Dock.BOTTOM;
                }
                this.downTime = time;
                this.maxPointers = 0;
                this.maxMove = 0.0f;
                this.sumDx = 0.0f;
                this.sumDy = 0.0f;
                this.sampleCount = 0;
                this.dragging = false;
                this.scrolling = false;
                this.primaryPointer = id;
                this.anchorX = x;
                this.anchorY = y;
                this.dX = 0.0f;
                this.dY = 0.0f;
            }
            // A new PointerState restarts this id's movement from (x, y), even if the id was
            // already down.
            this.pointers.put(Integer.valueOf(id), new PointerState(x, y));
            if (this.pointers.size() > this.maxPointers) {
                int i = this.pointers.size();
                this.maxPointers = i;
                // Reaching three fingers records the time and clears the drag. Because maxPointers
                // then exceeds 2, later moves no longer update the drag vector.
                if (i == 3) {
                    this.threeFingerTime = time;
                    this.dragging = false;
                    this.dirX = 0;
                    this.dirY = 0;
                    this.multiTouch = false;
                }
            }
            // A finger added mid-drag refreshes the directions, so multiTouch reflects the new
            // count.
            if (this.dragging) {
                computeDirection();
                return;
            }
            return;
        }
        if (event != 2) {
            if (event != 1) {
                // Any event other than 0, 1 or 2 resets everything but keeps a waiting tap, so it
                // can still be released or paired later.
                ZoneSlot savedPending = this.pendingGesture;
                reset();
                this.pendingGesture = savedPending;
                return;
            } else {
                // Moves for unknown ids are ignored. Known ones update their position and maxMove.
                PointerState ptr = this.pointers.get(Integer.valueOf(id));
                if (ptr != null) {
                    ptr.currentX = x;
                    ptr.currentY = y;
                    float moveDist = distance(x - ptr.startX, y - ptr.startY);
                    if (moveDist > this.maxMove) {
                        this.maxMove = moveDist;
                    }
                    if (this.tracking) {
                        // Drag tracking runs only in the BOTTOM zone with at most two fingers
                        // seen; otherwise a move only records the position.
                        if (this.zone != Dock.BOTTOM || this.maxPointers > 2) {
                            if (this.zone == Dock.BOTTOM && this.scrolling) {
                                computeFlingDirection();
                                return;
                            }
                            return;
                        }
                        // Only the primary pointer moves the drag vector; a second finger's moves
                        // leave dX and dY unchanged.
                        if (id == this.primaryPointer) {
                            this.dX = x - this.anchorX;
                            this.dY = y - this.anchorY;
                            float len = distance(this.dX, this.dY);
                            float maxLen = this.swipeThreshold * 1.5f;
                            if (len > maxLen) {
                                // Keep the drag vector no longer than maxLen by pulling the anchor along.
                                float scale = maxLen / len;
                                // With swipeThreshold 110, maxLen is 165, so a 200 px drag scales
                                // by 0.825 to 165 px. Because the anchor follows, a reversal
                                // changes direction without first undoing the extra distance.
                                this.dX *= scale;
                                this.dY *= scale;
                                this.anchorX = x - this.dX;
                                this.anchorY = y - this.dY;
                            }
                        }
                        // Dragging starts once the vector exceeds tapSlop. It stays on until the
                        // last finger lifts, a third finger lands or reset runs.
                        if (!this.dragging && distance(this.dX, this.dY) > this.tapSlop) {
                            this.dragging = true;
                        }
                        if (this.dragging) {
                            computeDirection();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
        // An up for an unknown id does nothing. Otherwise its start-to-end movement joins the sums
        // used to classify a swipe.
        PointerState ptr2 = this.pointers.remove(Integer.valueOf(id));
        if (ptr2 != null) {
            float endDx = ptr2.currentX - ptr2.startX;
            float endDy = ptr2.currentY - ptr2.startY;
            this.sumDx += endDx;
            this.sumDy += endDy;
            this.sampleCount++;
            // While fingers remain, the gesture continues and nothing is emitted.
            if (!this.pointers.isEmpty()) {
                if (id == this.primaryPointer) {
                    // Hand the drag over to the oldest remaining pointer.
                    Map.Entry<Integer, PointerState> first = (Map.Entry<Integer, PointerState>) d.f_2.O(this.pointers.entrySet());
                    this.primaryPointer = first.getKey().intValue();
                    // Placing the anchor this way keeps dX and dY unchanged, so the direction does
                    // not jump when the primary pointer changes.
                    this.anchorX = first.getValue().currentX - this.dX;
                    this.anchorY = first.getValue().currentY - this.dY;
                }
                if (this.dragging) {
                    computeDirection();
                }
                return;
            }
            // When talking, this lift only ends talking and sends TALK_END; no tap or swipe is
            // judged.
            this.tracking = false;
            if (this.talking) {
                this.talking = false;
                this.sink.invoke(new ZoneSlot(this.zone, 1, GestureType.TALK_END));
                return;
            }
            // Live direction state is cleared here, and a gesture that was a drag produces no tap
            // or swipe event.
            boolean wasDragging = this.dragging;
            boolean wasScrolling = this.scrolling;
            this.dragging = false;
            this.scrolling = false;
            this.dirX = 0;
            this.dirY = 0;
            this.multiTouch = false;
            this.flingDir = 0;
            if (!wasDragging && !wasScrolling) {
                long duration = time - this.downTime;
                // sampleCount is at least 1 because this up was just counted. For example, two
                // fingers moving (0, -130) and (0, -110) average (0, -120), a SWIPE_UP past 110
                // px.
                float avgDx = this.sumDx / this.sampleCount;
                float avgDy = this.sumDy / this.sampleCount;
                float totalDist = distance(avgDx, avgDy);
                int pts = this.maxPointers;
                if (totalDist >= this.swipeThreshold) {
                    // A swipe must finish within 1200 ms of the first down. A bottom-zone swipe
                    // with three or more fingers must instead end within 350 ms after the third
                    // finger lands. Slower swipes emit nothing.
                    long maxDuration = 1200;
                    if (this.zone == Dock.BOTTOM && pts >= 3) {
                        maxDuration = (this.threeFingerTime - this.downTime) + 350;
                    }
                    if (duration <= maxDuration) {
                        // A waiting tap is sent first so it reaches the sink before the swipe.
                        if (this.pendingGesture != null) {
                            ZoneSlot pg = this.pendingGesture;
                            this.pendingGesture = null;
                            this.sink.invoke(pg);
                        }
                        // Horizontal wins only when strictly larger; ties go vertical. Positive y
                        // means downward on screen, so it gives SWIPE_DOWN.
                        GestureType swipeType = Math.abs(avgDx) > Math.abs(avgDy) ? avgDx > 0.0f ? GestureType.SWIPE_RIGHT : GestureType.SWIPE_LEFT : avgDy > 0.0f ? GestureType.SWIPE_DOWN : GestureType.SWIPE_UP;
                        this.sink.invoke(new ZoneSlot(this.zone, pts, swipeType));
                        return;
                    }
                    return;
                }
                // A tap needs every pointer to stay under tapSlop and the gesture to last at most
                // 350 ms. Gestures between a tap and a swipe emit nothing and leave any waiting
                // tap in place.
                if (this.maxMove < this.tapSlop && duration <= 350) {
                    ZoneSlot pg2 = this.pendingGesture;
                    // A double tap needs a waiting tap with the same finger count and zone whose
                    // up came at most 300 ms before this down. For example, an up at 1000 followed
                    // by a down at 1250 qualifies.
                    if (pg2 != null && pg2.slot == pts && pg2.zone == this.zone && this.downTime - this.lastTapTime <= 300) {
                        this.pendingGesture = null;
                        this.sink.invoke(new ZoneSlot(this.zone, pts, GestureType.DOUBLE_TAP));
                        return;
                    }
                    // Otherwise the older waiting gesture is released and this tap waits in its
                    // place.
                    if (this.pendingGesture != null) {
                        ZoneSlot pg3 = this.pendingGesture;
                        this.pendingGesture = null;
                        this.sink.invoke(pg3);
                    }
                    this.pendingGesture = new ZoneSlot(this.zone, pts, GestureType.TAP);
                    this.lastTapTime = time;
                }
            }
        }
    }

    /**
     * Abandons the gesture: it sends TALK_END if talking, then clears the pointers, live
     * directions and any waiting tap. The per-gesture counters are left for the next first down to
     * reinitialise.
     */
    public final void reset() {
        if (this.talking) {
            this.talking = false;
            this.sink.invoke(new ZoneSlot(this.zone, 1, GestureType.TALK_END));
        }
        this.pointers.clear();
        this.tracking = false;
        this.dragging = false;
        this.scrolling = false;
        this.pendingGesture = null;
        this.dirX = 0;
        this.dirY = 0;
        this.multiTouch = false;
        this.flingDir = 0;
    }
}

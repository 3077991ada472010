/*
 * Turns raw input into action names for the current GameState. keyAction maps a Key and
 * gestureAction maps a ZoneSlot gesture (zone, finger count and kind), each switching on the state
 * first and falling back to walkingKey or walkingGesture for free movement. The returned strings
 * are the only link to the handlers. Actions that carry a direction end in one digit from
 * direction(...), such as "aim2" or "screw0", and PlayModes reads that digit back by character
 * position. Input a state ignores returns null, and callers treat null as nothing to do.
 */
package app.strings;

/**
 * The actions of the keys and gestures in each play state, as the htp_* and hint_* texts give them
 * (GamePlay's class comment lists them). Keys and gestures meaning the same thing give the same
 * action name; null means the input does nothing there.
 */
final class PlayInput {
    private PlayInput() {
    }

    /**
     * Chooses by state first and by key second, so a key not listed for a state yields null. In
     * the aiming and unscrewing states the arrow keys become a prefix plus a digit: LEFT in
     * SNIPER_MODE gives "aim" + 3 = "aim3". Any state not named in the switch falls to the last
     * branch, where Enter, Space and Esc all mean "continue".
     */
    static String keyAction(GameState state, Key key) {
        switch (state) {
            case PLAYING:
            case TUTORIAL_MODE:
                return walkingKey(key);
            // Aim mode lays its own meanings over the walking keys. Arrows aim, F fires instead of
            // raising, R reloads instead of reading and Esc leaves instead of pausing. Every other
            // key drops through to walkingKey, so the walking actions still work with the weapon
            // raised.
            case SNIPER_MODE:
                switch (key) {
                    case UP:
                    case RIGHT:
                    case DOWN:
                    case LEFT:
                        return "aim" + direction(key);
                    case ENTER:
                    case SPACE:
                    case F:
                        return "fire";
                    case R:
                        return "reload";
                    case ESC:
                        return "leave";
                    default:
                        return walkingKey(key);
                }
            // Unlike aim mode, planking has no fallback: any key besides the arrows, Enter, Space
            // and Esc returns null.
            case PLANKING_MODE:
                switch (key) {
                    case UP:
                    case RIGHT:
                    case DOWN:
                    case LEFT:
                        return "aim" + direction(key);
                    case ENTER:
                    case SPACE:
                        return "place";
                    case ESC:
                        return "leave";
                    default:
                        return null;
                }
            // The list-like states share one table, where UP and LEFT both step back and DOWN and
            // RIGHT both step forward. Y and N answer only in CONFIRM_QUIT and return null in the
            // other four states.
            case LISTING:
            case TRAP_LISTING:
            case ACTION_MENU:
            case REPAIRING_MODE:
            case CONFIRM_QUIT:
                switch (key) {
                    case UP:
                    case LEFT:
                        return "prev";
                    case DOWN:
                    case RIGHT:
                        return "next";
                    case ENTER:
                        return "select";
                    case ESC:
                        return "close";
                    case Y:
                        return state == GameState.CONFIRM_QUIT ? "yes" : null;
                    case N:
                        return state == GameState.CONFIRM_QUIT ? "no" : null;
                    default:
                        return null;
                }
            // Sawing takes only Left and Right strokes; whether they alternate is checked in
            // PlayModes.work, not here.
            case SAWING_MODE:
                return key == Key.LEFT ? "stroke_left" : key == Key.RIGHT ? "stroke_right" : key == Key.ESC ? "leave" : null;
            case HAMMERING_MODE:
                return key == Key.SPACE || key == Key.ENTER ? "hit" : key == Key.ESC ? "leave" : null;
            // Arrows give "screw" plus the direction digit, so DOWN gives "screw2". PlayModes.work
            // reads character 5 and checks it against screwOrder.
            case UNSCREWING_MODE:
                switch (key) {
                    case UP:
                    case RIGHT:
                    case DOWN:
                    case LEFT:
                        return "screw" + direction(key);
                    case ESC:
                        return "leave";
                    default:
                        return null;
                }
            // DIGIT only yields "digit"; the digit itself reaches PlayModes.numberEntry separately
            // as its value argument. UP, DOWN and the adjust keys turn the dial, Space enters the
            // dialled digit, and LEFT shares "delete" with Backspace.
            case NUMBER_ENTRY_MODE:
                switch (key) {
                    case DIGIT:
                        return "digit";
                    case UP:
                    case ADJUST_UP:
                        return "digit_up";
                    case DOWN:
                    case ADJUST_DOWN:
                        return "digit_down";
                    case SPACE:
                        return "enter_digit";
                    case BACKSPACE:
                    case LEFT:
                        return "delete";
                    case ENTER:
                        return "confirm";
                    case ESC:
                        return "leave";
                    default:
                        return null;
                }
            // K gives "toggle_key", which PlayModes.drive turns into insert or remove depending on
            // whether a key is already in.
            case DRIVING_MODE:
                switch (key) {
                    case ENTER:
                        return "insert_key";
                    case DOWN:
                        return "remove_key";
                    case K:
                        return "toggle_key";
                    case SPACE:
                        return "start";
                    case R:
                        return "radio";
                    case LEFT:
                    case ADJUST_DOWN:
                        return "station_prev";
                    case RIGHT:
                    case ADJUST_UP:
                        return "station_next";
                    case UP:
                        return "fuel";
                    case ESC:
                        return "leave";
                    default:
                        return null;
                }
            // While the engine runs, Esc maps to nothing; only revving and launching have keys.
            case ESCAPE_DRIVING_MODE:
                return key == Key.SPACE || key == Key.ENTER ? "rev" : key == Key.UP ? "launch" : null;
            default:
                return key == Key.ENTER || key == Key.SPACE || key == Key.ESC ? "continue" : null;
        }
    }

    /** Keys while walking about the house. */
    static String walkingKey(Key key) {
        // Each key maps to one action, and the only shared pairs are Enter with INTERACT and V
        // with VOICE_TOGGLE. Anything unlisted returns null.
        switch (key) {
            case UP:
                return "step_forward";
            case DOWN:
                return "step_back";
            case LEFT:
                return "step_left";
            case RIGHT:
                return "step_right";
            case TURN_LEFT:
                return "turn_left";
            case TURN_RIGHT:
                return "turn_right";
            case ENTER:
            case INTERACT:
                return "interact";
            case ESC:
                return "pause";
            case G:
                return "granny";
            case H:
                return "hide";
            case T:
                return "tracking_list";
            case L:
                return "tracked";
            case N:
                return "nearest";
            case X:
                return "coordinates";
            case R:
                return "read";
            case K1:
                return "hand_right";
            case K2:
                return "hand_left";
            case SHIFT_1:
                return "drop_right";
            case SHIFT_2:
                return "drop_left";
            case SPACE:
                return "pick_up";
            case F:
                return "raise";
            case POPUP:
                return "actions";
            case C:
                return "craft";
            case U:
                return "special";
            case B:
                return "fill";
            case F5:
                return "save";
            case V:
            case VOICE_TOGGLE:
                return "voice";
            case CHAT:
                return "chat";
            case TEAM:
                return "team";
            default:
                return null;
        }
    }

    /** 0 up (ahead), 1 right, 2 down (behind), 3 left. */
    static int direction(Key key) {
        // Any key other than UP, RIGHT or DOWN counts as 3, which is why callers pass only arrow
        // keys. PlayModes.aimVector adds this number to the heading in quarter turns.
        return key == Key.UP ? 0 : key == Key.RIGHT ? 1 : key == Key.DOWN ? 2 : 3;
    }

    /**
     * The gesture twin of direction(Key): SWIPE_UP is 0, SWIPE_RIGHT 1, SWIPE_DOWN 2 and any other
     * kind 3. Every call here comes after isSwipe has passed.
     */
    static int direction(GestureType kind) {
        return kind == GestureType.SWIPE_UP ? 0 : kind == GestureType.SWIPE_RIGHT ? 1 : kind == GestureType.SWIPE_DOWN ? 2 : 3;
    }

    /**
     * True for the four swipe kinds only; taps and double taps give false.
     */
    static boolean isSwipe(GestureType kind) {
        return kind == GestureType.SWIPE_UP || kind == GestureType.SWIPE_DOWN || kind == GestureType.SWIPE_LEFT || kind == GestureType.SWIPE_RIGHT;
    }

    /**
     * gesture.slot is read as the finger count. A two-finger swipe down (twoDown) stands in for
     * Esc in most modes, giving "leave", or "close" in the list states. Gestures also reach
     * actions no key produces, such as "hit_twice" and "rev_twice", which the handlers run as two
     * steps.
     */
    static String gestureAction(GameWorld world, ZoneSlot gesture) {
        GestureType kind = gesture.kind;
        int fingers = gesture.slot;
        boolean twoDown = fingers == 2 && kind == GestureType.SWIPE_DOWN;
        switch (world.gameState) {
            case PLAYING:
            case TUTORIAL_MODE:
                return walkingGesture(world, gesture);
            case SNIPER_MODE:
                // In aim mode only the top zone aims and fires. A gesture anywhere else is read as
                // a walking gesture, so turning, hiding and interacting still work with the weapon
                // raised.
                if (gesture.zone != Dock.TOP) {
                    return walkingGesture(world, gesture);
                }
                if (fingers == 1 && isSwipe(kind)) {
                    return "aim" + direction(kind);
                }
                // The zone is known to be top here. A one-finger double tap fires, a two-finger
                // double tap reloads, a one-finger tap gives "granny" and a two-finger swipe down
                // leaves.
                return fingers == 1 && kind == GestureType.DOUBLE_TAP ? "fire" : fingers == 2 && kind == GestureType.DOUBLE_TAP ? "reload"
                        : fingers == 1 && kind == GestureType.TAP ? "granny" : twoDown ? "leave" : null;
            case PLANKING_MODE:
                if (fingers == 1 && isSwipe(kind)) {
                    return "aim" + direction(kind);
                }
                return fingers == 1 && kind == GestureType.DOUBLE_TAP ? "place" : twoDown ? "leave" : null;
            case LISTING:
            case TRAP_LISTING:
            case ACTION_MENU:
            case REPAIRING_MODE:
            case CONFIRM_QUIT:
                // One finger steps through the list and selects. Any other finger count can only
                // close, and only with the two-finger swipe down.
                if (fingers == 1) {
                    return kind == GestureType.SWIPE_LEFT ? "prev" : kind == GestureType.SWIPE_RIGHT ? "next" : kind == GestureType.DOUBLE_TAP ? "select" : null;
                }
                return twoDown ? "close" : null;
            case SAWING_MODE:
                if (fingers == 1) {
                    return kind == GestureType.SWIPE_LEFT ? "stroke_left" : kind == GestureType.SWIPE_RIGHT ? "stroke_right" : null;
                }
                return twoDown ? "leave" : null;
            case HAMMERING_MODE:
                if (fingers == 1) {
                    // A single tap is one hit; a double tap is "hit_twice", which PlayModes.work
                    // runs as two hits.
                    return kind == GestureType.TAP ? "hit" : kind == GestureType.DOUBLE_TAP ? "hit_twice" : null;
                }
                return twoDown ? "leave" : null;
            case UNSCREWING_MODE:
                if (fingers == 1 && isSwipe(kind)) {
                    return "screw" + direction(kind);
                }
                return twoDown ? "leave" : null;
            case NUMBER_ENTRY_MODE:
                if (fingers == 1) {
                    return kind == GestureType.SWIPE_UP ? "digit_up" : kind == GestureType.SWIPE_DOWN ? "digit_down"
                            : kind == GestureType.DOUBLE_TAP ? "enter_digit" : kind == GestureType.SWIPE_LEFT ? "delete" : null;
                }
                // Confirming the code needs a two-finger double tap, so a one-finger double tap
                // only enters the dialled digit. A one-finger swipe right means nothing here.
                return fingers == 2 && kind == GestureType.DOUBLE_TAP ? "confirm" : twoDown ? "leave" : null;
            case DRIVING_MODE:
                // One finger handles the key, the station and the fuel check; two fingers start
                // the engine or switch the radio. No gesture gives "toggle_key".
                if (fingers == 1) {
                    return kind == GestureType.DOUBLE_TAP ? "insert_key" : kind == GestureType.SWIPE_DOWN ? "remove_key"
                            : kind == GestureType.SWIPE_LEFT ? "station_prev" : kind == GestureType.SWIPE_RIGHT ? "station_next"
                            : kind == GestureType.SWIPE_UP ? "fuel" : null;
                }
                return fingers == 2 && kind == GestureType.DOUBLE_TAP ? "start" : fingers == 2 && kind == GestureType.TAP ? "radio"
                        : twoDown ? "leave" : null;
            case ESCAPE_DRIVING_MODE:
                if (fingers == 1) {
                    // No gesture exits here: any gesture with more than one finger returns null.
                    return kind == GestureType.TAP ? "rev" : kind == GestureType.DOUBLE_TAP ? "rev_twice" : kind == GestureType.SWIPE_UP ? "launch" : null;
                }
                return null;
            default:
                // Any unlisted state accepts only a one-finger double tap, as "continue".
                return fingers == 1 && kind == GestureType.DOUBLE_TAP ? "continue" : null;
        }
    }

    /** The split screen while walking (htp_4 to htp_15). */
    static String walkingGesture(GameWorld world, ZoneSlot gesture) {
        GestureType kind = gesture.kind;
        int fingers = gesture.slot;
        boolean top = gesture.zone == Dock.TOP;
        // Three or more fingers form one band in every zone. The one zone rule is that swipe up
        // gives "chat" only in the top zone with a roomState present, and "stamina" otherwise.
        if (fingers >= 3) {
            switch (kind) {
                case SWIPE_LEFT:
                    return "turn_left";
                case SWIPE_RIGHT:
                    return "turn_right";
                case SWIPE_DOWN:
                    return "hide";
                case SWIPE_UP:
                    return top && world.roomState != null ? "chat" : "stamina";
                default:
                    return null;
            }
        }
        // Top zone with one finger: choosing a hand, picking up, the tracking list, coordinates
        // and raising.
        if (top && fingers == 1) {
            switch (kind) {
                case SWIPE_RIGHT:
                    return "hand_right";
                case SWIPE_LEFT:
                    return "hand_left";
                case SWIPE_DOWN:
                    return "pick_up";
                case SWIPE_UP:
                    return "tracking_list";
                case TAP:
                    return "coordinates";
                case DOUBLE_TAP:
                    return "raise";
                default:
                    return null;
            }
        }
        // Top zone with a finger count other than 1 and below 3: dropping from either hand, the
        // trap list, pause, reading and the actions menu.
        if (top) {
            switch (kind) {
                case SWIPE_RIGHT:
                    return "drop_right";
                case SWIPE_LEFT:
                    return "drop_left";
                case SWIPE_UP:
                    return "trap_list";
                case SWIPE_DOWN:
                    return "pause";
                case TAP:
                    return "read";
                case DOUBLE_TAP:
                    return "actions";
                default:
                    return null;
            }
        }
        // Outside the top zone only taps count, and swipes with fewer than three fingers fall to
        // the final null. One finger gives "granny" and "interact"; any other count gives
        // "nearest" and "tracked".
        if (kind == GestureType.TAP) {
            return fingers == 1 ? "granny" : "nearest";
        }
        if (kind == GestureType.DOUBLE_TAP) {
            return fingers == 1 ? "interact" : "tracked";
        }
        return null;
    }
}

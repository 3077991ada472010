package app.strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * What the play keeps between frames of one run and is not part of the save: the tutorial step,
 * the step and timer counters, the open list and the state of the mode being played.
 */
public final class PlayRun {
    /** Explore mode: no pursuer, nothing saved. */
    public boolean explore;
    /** The tutorial's step, or -1 outside it; distance walked for its first step. */
    public int tutorialStep = -1;
    public double walked;
    public double stepDistance;
    public double climbed;
    public double bumpTimer;
    public double autosaveTimer;
    public double heartbeatTimer;
    public double pingTimer;
    public double radioTimer;
    public boolean exhausted;
    public boolean chased;
    public boolean usedWeapon;
    /** Lines and objects of the open list (tracking, traps, actions) and its cursor. */
    public List<String> lines = new ArrayList<>();
    public List<Object> targets = new ArrayList<>();
    public int index;
    /** The object the current mode works on. */
    public Emitter target;
    /** Aim direction relative to the heading (0 forward, 1 right, 2 back, 3 left). */
    public int aim;
    /** Sawing: the last stroke, -1 left, 1 right, 0 none. */
    public int lastStroke;
    /** Number entry: the digits typed and the digit chosen by swiping. */
    public StringBuilder code = new StringBuilder();
    public int digit;
    public int station;
    public int revs;
    public int counter;
    public final HashSet<String> notesRead = new HashSet<>();
}

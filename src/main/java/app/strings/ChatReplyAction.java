/*
 * Handles a choice made from an indexed list of items. Outside talkback mode, the last index asks
 * the activity to open a reply input. Every other index, and the last one too when talkbackMode is
 * set, is spoken as a plain message.
 */
package app.strings;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class ChatReplyAction implements p.l_2 {
    public final boolean talkbackMode;
    public final java.util.ArrayList items;
    public final GameWorld controller;

    public ChatReplyAction(boolean t, java.util.ArrayList i, GameWorld c) {
        this.talkbackMode = t; this.items = i; this.controller = c;
    }
    
    @Override
    public Object c(Object index) {
        int idx = (Integer)index;
        
        // The last index is reserved as the reply entry. With talkbackMode set, that index is read
        // out like any other, so items must hold a string there as well.
        if (!talkbackMode && idx == items.size() - 1) {
            if (!controller.activity.isTouchExplorationOn()) {
                controller.showLocalizedMessage("talkback_for_typing", true);
            }
            
            // Map every feedback key to its localized text
            Iterable keys = GameActions.feedbackKeys;
            int capacity = d.t_2.k0(d.h_2.I(keys, 10));
            // The map is given a capacity of at least 16, and LinkedHashMap keeps the order of
            // feedbackKeys.
            java.util.Map context = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            for (Object key : keys) {
                context.put(key, controller.getLocalizedString((String)key));
            }
            // The localized feedback strings travel to the activity together with the reply tag.
            controller.activity.postToUi("reply", (java.util.Map)context);
        } else {
            String text = (String)items.get(idx);
            controller.showMessage(text, true);
        }
        return Unit.INSTANCE;
    }
}

/*
 * Handles a selection in two kinds of list menu, chosen by action, and reuses its fields with
 * different meanings in each. With action 0, the index, shifted by offset, picks a team string on
 * coop boards; otherwise the label at that index is spoken. With any other action, offset is a
 * friend id, boardType is the friend's name and teams holds a RoomState. The index then picks one
 * of four friend operations: open a private message, load the conversation, remove the friend, or
 * show every friend again.
 */
package app.strings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConversationAction implements p.l_2 {
    public final Object teams;
    public final int offset;
    public final java.lang.String boardType;
    public final GameWorld game;
    public final List lines;
    public final int action;

    public ConversationAction(Object teams, int offset, java.lang.String bt, GameWorld g, List l, int action) {
        this.action = action;
        this.teams = teams;
        this.offset = offset;
        this.boardType = bt;
        this.game = g;
        this.lines = l;
    }

    @Override
    public Object c(Object obj) {
        switch (action) {
            
            case 0: {
                int index = (Integer)obj;
                // offset is the number of labels that come before the team-backed entries. For
                // example, with one rank line first (offset 1), index 3 maps to team 2.
                int teamIndex = index - offset;
                ArrayList teamList = (ArrayList)teams;
                String teamMembers = (String)d.f_2.Q(teamList, teamIndex);
                
                String message;
                // The member list is spoken only on coop boards with a non-null, non-empty team
                // string. Solo boards and missing or empty team strings fall back to the label at
                // the unshifted index.
                if (Intrinsics.areEqual(boardType, "coop") && teamMembers != null && teamMembers.length() != 0) {
                    message = game.getLocalizedString("team_members", teamMembers);
                } else {
                    message = (String)lines.get(index);
                    Intrinsics.checkNotNullExpressionValue(message, "get(...)");
                }
                
                game.showMessage(message, true);
                return Unit.INSTANCE;
            }
            
            default: {
                int index = (Integer)obj;
                String msgBank = boardType;
                int friendId = offset;
                GameWorld currentGame = game;
                
                switch (index) {
                    
                    case 0: {
                        // The friend id and name are stored as lastTarget on the RoomState before
                        // the activity is asked for the message input.
                        Pair pair = new Pair(friendId, msgBank);
                        ((RoomState)teams).lastTarget = pair;
                        
                        if (!currentGame.activity.isTouchExplorationOn()) {
                            currentGame.showLocalizedMessage("talkback_for_message", true);
                        }
                        
                        // Map every feedback key to its localized text
                        Iterable keys = GameActions.feedbackKeys;
                        int capacity = d.t_2.k0(d.h_2.I(keys, 10));
                        Map contextMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                        for (Object key : keys) {
                            contextMap.put(key, currentGame.getLocalizedString((String)key));
                        }
                        String messageTo = currentGame.getLocalizedString("message_to", msgBank);
                        Pair titleEntry = new Pair("pm_title", messageTo);
                        Map announced;
                        // With an empty feedback map, the title pair alone goes through d.t_2.l0.
                        if (contextMap.isEmpty()) {
                            announced = d.t_2.l0(titleEntry);
                        } else {
                            // Otherwise the feedback map is copied and pm_title is put last,
                            // replacing any earlier pm_title value. For example, keys a and b
                            // become a, b, pm_title.
                            AbstractMap withTitle = new LinkedHashMap(contextMap);
                            withTitle.put("pm_title", messageTo);
                            announced = withTitle;
                        }
                        currentGame.activity.postToUi("pm", announced);
                        break;
                    }
                    
                    case 1: {
                        currentGame.showLocalizedMessage("loading_conversation", true);
                        // Request code 3 is sent with the friend id. The reply goes to a
                        // ServerReplyHandler built with the friend name and 2.
                        ApiRequest request = new ApiRequest(friendId, 3);
                        ServerReplyHandler callback = new ServerReplyHandler(currentGame, msgBank, 2);
                        GameActions.sendOnlineRequest(currentGame, request, callback);
                        break;
                    }
                    
                    case 2: {
                        String friendName = boardType;
                        // Request code 1 targets the same friend. The localized friend_removed
                        // text carrying the name is handed to FriendActions.sendChatMessage along
                        // with the request.
                        ApiRequest unfriendRequest = new ApiRequest(offset, 1);
                        String confirmMsg = currentGame.getLocalizedString("friend_removed", friendName);
                        FriendActions.sendChatMessage(currentGame, unfriendRequest, confirmMsg);
                        break;
                    }
                    
                    // Any index from 3 upward shows the full friend list again, using lines.
                    default: {
                        FriendActions.showAllFriends(currentGame, lines);
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}

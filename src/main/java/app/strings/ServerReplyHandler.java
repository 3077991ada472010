/*
 * Callback whose c method works in four modes, each bound to one string and the game world. Mode 0
 * fills a JSON message builder with version, token, platform, a rooted flag and a tamper score.
 * Every other mode takes an ApiResult and passes it to GameActions.handleAuthError first. If that
 * does not consume it, the result is reported: mode 1 as a friend request, mode 2 as a message
 * conversation shown in a list, and any other mode as a plain confirmation.
 */
package app.strings;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;
import kotlinx.serialization.json.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ServerReplyHandler implements p.l_2 {
    public final int mode;
    public final String name;
    public final GameWorld client;

    /**
     * The two-argument constructor always selects mode 0, where name is written out as the token
     * value.
     */
    public ServerReplyHandler(GameWorld gameContext, String str) {
        this.mode = 0;
        this.name = str;
        this.client = gameContext;
    }

    public ServerReplyHandler(GameWorld gameContext, String str, int mode) {
        this.mode = mode;
        this.client = gameContext;
        this.name = str;
    }

    @Override
    public final Object c(Object obj) {
        switch (mode) {
            case 0: {
                JsonObjectBuilder jsonObjectBuilder = (JsonObjectBuilder) obj;
                Intrinsics.checkNotNullParameter(jsonObjectBuilder, "$this$msg");
                P.m_2.t(jsonObjectBuilder, "version", 1);
                P.m_2.u(jsonObjectBuilder, "token", this.name);
                P.m_2.u(jsonObjectBuilder, "platform", "android");
                GameState gameState = this.client.gameState;
                boolean z = ((Boolean) this.client.activity.lazyK.getValue()).booleanValue();
                P.m_2.s(jsonObjectBuilder, "rooted", Boolean.valueOf(z));
                // tamper is the integer that GameAssets.tamperScore computes for this world,
                // written next to the rooted Boolean taken from activity.lazyK.
                JsonElementBuildersKt.put(jsonObjectBuilder, "tamper", Integer.valueOf(GameAssets.tamperScore(this.client)));
                return Unit.INSTANCE;
            }
            case 1: {
                ApiResult apiResult = (ApiResult) obj;
                Intrinsics.checkNotNullParameter(apiResult, "r");
                // When handleAuthError returns true the result is left to it: no message is shown
                // and the friends list is not reloaded.
                if (!GameActions.handleAuthError(this.client, apiResult)) {
                    if (apiResult instanceof SuccessResult) {
                        Object jsonElement = ((SuccessResult) apiResult).payload.get("status");
                        // Only a primitive status whose content is friends plays the
                        // acceptedrequest sound and shows now_friends. A missing, non-primitive or
                        // different status shows friend_request_sent.
                        if (Intrinsics.areEqual(jsonElement instanceof JsonPrimitive ? ((JsonPrimitive) jsonElement).getContent() : null, "friends")) {
                            SoundManager.playSound(this.client.hudState, "acceptedrequest", 6);
                            this.client.showMessage(this.client.getLocalizedString("now_friends", this.name), true);
                        } else {
                            this.client.showMessage(this.client.getLocalizedString("friend_request_sent", this.name), true);
                        }
                    } else {
                        // Every non-success result must be an ErrorResult, because it is cast
                        // directly. Its message is turned into a localization key by
                        // friendErrorKey.
                        this.client.showLocalizedMessage(FriendActions.friendErrorKey(((ErrorResult) apiResult).message), true);
                    }
                    // The friends list reloads after both success and error.
                    FriendActions.loadFriends(this.client);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ApiResult apiResult2 = (ApiResult) obj;
                Intrinsics.checkNotNullParameter(apiResult2, "r");
                if (!GameActions.handleAuthError(this.client, apiResult2)) {
                    if (!(apiResult2 instanceof SuccessResult)) {
                        this.client.showLocalizedMessage(FriendActions.friendErrorKey(((ErrorResult) apiResult2).message), true);
                    } else {
                        // messages is read as a JSON array of objects. If the key is absent or not
                        // a JsonElement, the fallback from d.n_2.a_3 is iterated instead.
                        // getJsonArray and getJsonObject throw IllegalArgumentException when the
                        // shape differs.
                        Object jsonElement2 = ((SuccessResult) apiResult2).payload.get("messages");
                        Object iterableAsIterable = null;
                        JsonElement jsonElement3 = jsonElement2 instanceof JsonElement ? (JsonElement) jsonElement2 : null;
                        if (jsonElement3 != null) {
                            iterableAsIterable = JsonElementKt.getJsonArray(jsonElement3);
                        }
                        if (iterableAsIterable == null) {
                            iterableAsIterable = d.n_2.a_3;
                        }
                        Iterable iterable = (Iterable) iterableAsIterable;
                        Collection arrayList = new ArrayList(d.h_2.I(iterable, 10));
                        Iterator it = iterable.iterator();
                        while (it.hasNext()) {
                            arrayList.add(JsonElementKt.getJsonObject((JsonElement) it.next()));
                        }
                        List list = (List) arrayList;
                        // An empty array shows no_messages_yet instead of opening an empty list.
                        if (!list.isEmpty()) {
                            List arrayList2;
                            // With two or more messages, the list from d.f_2.g0 is reversed in
                            // place before the rows are built; a single message goes through
                            // d.f_2.e0 with no reversal.
                            if (list.size() <= 1) {
                                arrayList2 = d.f_2.e0(list);
                            } else {
                                arrayList2 = d.f_2.g0(list);
                                Collections.reverse(arrayList2);
                            }
                            Iterable<JsonObject> iterable2 = (Iterable) arrayList2;
                            Collection arrayList3 = new ArrayList(d.h_2.I(iterable2, 10));
                            for (JsonObject jsonObject : iterable2) {
                                // Each row names its sender: a from value of me uses
                                // feedback_from_you, and anything else, including a missing from,
                                // uses name. A missing text becomes an empty string, so the row is
                                // still built. Example: from me with text hi formats message_line
                                // with the feedback_from_you string and hi.
                                String string = !Intrinsics.areEqual(ApiHelper.getStringAt(jsonObject, "from"), "me") ? this.name : this.client.getLocalizedString("feedback_from_you");
                                String stringAt = ApiHelper.getStringAt(jsonObject, "text");
                                if (stringAt == null) {
                                    stringAt = "";
                                }
                                arrayList3.add(this.client.getLocalizedString("message_line", string, stringAt));
                            }
                            ArrayList list2 = (ArrayList) arrayList3;
                            String localizedString = this.client.getLocalizedString("conversation_with", this.name);
                            // lastRoomSpeech is keyed by the localized title here, and that entry
                            // is removed before the list opens.
                            this.client.lastRoomSpeech.remove(localizedString);
                            // The same list2 feeds both the Cell rows and a mode-2
                            // UserActionHandler, so the handler sees exactly the rows on screen.
                            GameActions.showListMenu(this.client, localizedString, new Cell(list2, new UserActionHandler(this.client, list2, 2), new Callback2(this.client, 22)));
                        } else {
                            this.client.showLocalizedMessage("no_messages_yet", true);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                ApiResult apiResult3 = (ApiResult) obj;
                Intrinsics.checkNotNullParameter(apiResult3, "r");
                if (!GameActions.handleAuthError(this.client, apiResult3)) {
                    if (apiResult3 instanceof SuccessResult) {
                        // On success, name is shown as the whole message, not inserted into a
                        // localized template.
                        this.client.showMessage(this.name, true);
                    } else {
                        this.client.showLocalizedMessage(FriendActions.friendErrorKey(((ErrorResult) apiResult3).message), true);
                    }
                    FriendActions.loadFriends(this.client);
                }
                return Unit.INSTANCE;
            }
        }
    }
}

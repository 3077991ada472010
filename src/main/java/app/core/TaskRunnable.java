/*
 * Bundles one of five deferred actions with two captured arguments, chosen by kind, and runs it
 * when invoked. Kind 0 builds a map from JSON alternative names to element indexes. Kinds 1 and 2
 * pass a result to a callback. Kind 3 reacts to one update-download event on the game world. Any
 * other kind closes player management and shows game options again. first and second are cast
 * differently for each kind, so a caller must pair each kind with the matching argument types.
 */
package app.core;

import kotlinx.serialization.descriptors.SerialKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import app.strings.ApiResult;
import app.strings.BooleanCallback;
import app.strings.EmptyValue;
import app.strings.GameWorld;
import app.strings.IntValue;
import app.strings.MenuItemInfo;
import app.strings.OnlineMenuKt;
import app.strings.RoomState;
import app.strings.SoundManager;
import app.strings.SoundSource;
import app.strings.TextValue;
import app.strings.UpdateCheckerKt;
import app.strings.UpdateOffer;
import app.strings.Value;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import com.melvato.granny.NativeAudio;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonNames;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class TaskRunnable implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // offer stays null unless a failed update finds a pending offer that is required.
        UpdateOffer offer = null;
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            case 0:
                {
                    // Collects the alternative names declared via JsonNames, rejecting duplicates
                    Map map = new LinkedHashMap<>();
                    Json codec = (Json) second;
                    // getClass here only fails fast if the configuration is null.
                    codec.getConfiguration().getClass();
                    SerialDescriptor descriptor = (SerialDescriptor) first;
                    int count = descriptor.getElementsCount();
                    for (int i = 0; i < count; i++) {
                        Iterable annotations = descriptor.getElementAnnotations(i);
                        ArrayList list = new ArrayList<>();
                        for (Object annotation : annotations) {
                            if (annotation instanceof JsonNames) {
                                list.add(annotation);
                            }
                        }
                        // Only an element with exactly one JsonNames annotation adds names;
                        // elements with none or with several are skipped.
                        JsonNames jsonNames = (JsonNames) (list.size() == 1 ? list.get(0) : null);
                        if (jsonNames != null) {
                            String[] names = jsonNames.names();
                            if (names != null) {
                                for (String name : names) {
                                    String elementKind;
                                    // ENUM descriptors are reported as enum values in the
                                    // error message, and all others as properties.
                                    if (Intrinsics.areEqual(descriptor.getKind(), SerialKind.ENUM.INSTANCE)) {
                                        elementKind = "enum value";
                                    } else {
                                        elementKind = "property";
                                    }
                                    // A name that is already mapped raises SerialException naming
                                    // both elements, even when the earlier use was by the same
                                    // element. Example: if elements 0 and 2 both declare "id", the
                                    // error is raised at element 2 and cites element 0.
                                    if (map.containsKey(name)) {
                                        String message = "The suggested name '" + name + "' for " + elementKind + " " + descriptor.getElementName(i)
                                                + " is already one of the names for " + elementKind + " "
                                                + descriptor.getElementName(((Number) MapsKt.getValue(map, name)).intValue()) + " in " + descriptor;
                                        Intrinsics.checkNotNullParameter(message, "message");
                                        throw new SerialException(message);
                                    }
                                    // Each alternative name maps to the index of the element that
                                    // declares it.
                                    map.put(name, i);
                                }
                            }
                        }
                    }
                    // When no names were found, the shared empty map is returned instead of the
                    // new one.
                    return map.isEmpty() ? MapsKt.emptyMap() : map;
                }
            case 1:
                {
                    ((BooleanCallback) first).invoke((ApiResult) second);
                    // Callback actions have no value of their own and return Unit.
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    ((Function1) first).invoke((ApiResult) second);
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    Set reasons = UpdateCheckerKt.retryReasons;
                    GameWorld world = (GameWorld) first;
                    Intrinsics.checkNotNullParameter(world, "<this>");
                    Value event = (Value) second;
                    Intrinsics.checkNotNullParameter(event, "e");
                    // A progress event carries the percentage in value.
                    if (event instanceof IntValue) {
                        IntValue progress = (IntValue) event;
                        int lastProgress = world.lastProgress;
                        int percent = progress.value;
                        // The sound plays only when the percentage rises above the last one seen,
                        // so repeated or lower values stay silent.
                        if (percent > lastProgress) {
                            world.lastProgress = percent;
                            SoundManager sounds = world.hudState;
                            MenuItemInfo sound = (MenuItemInfo) sounds.soundsByName.get("progress");
                            if (sound != null) {
                                SoundSource voice = sounds.lockVoice;
                                int handle = voice.handle;
                                // Pitch rises from 0.75 to 1.5 as the download progresses
                                float pitch = (float) (RangesKt.coerceIn(percent, 0, 100) * 0.75 / 100.0 + 0.75);
                                NativeAudio.INSTANCE.setPitch(handle, pitch);
                                voice.setVolume(0.6);
                                SoundSource.playDefaults(voice, sound, false, 0, 14);
                            }
                        }
                        // Rounds down to a multiple of 25 and excludes 100, so messages appear at
                        // most once each at 25, 50 and 75. Example: 63 gives 50, shown only if
                        // lastMilestone is still below 50.
                        int milestone = percent / 25 * 25;
                        if (milestone > world.lastMilestone && milestone < 100) {
                            world.lastMilestone = milestone;
                            world.showMessage(world.getLocalizedString("update_progress", milestone), false);
                        }
                    } else if (event.equals(EmptyValue.third)) {
                        world.showLocalizedMessage("update_verifying", false);
                    } else if (event.equals(EmptyValue.second)) {
                        world.showLocalizedMessage("update_need_permission", true);
                    } else if (event.equals(EmptyValue.first)) {
                        // A confirmation ends the running update before asking the player.
                        world.updateInProgress = false;
                        world.showLocalizedMessage("update_confirm", true);
                    } else {
                        // Any event type not handled above throws NoWhenBranchMatchedException.
                        if (!(event instanceof TextValue)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        world.updateInProgress = false;
                        TextValue failure = (TextValue) event;
                        Set knownReasons = UpdateCheckerKt.retryReasons;
                        String reason = failure.text;
                        // The reason text picks its own message key only when it is listed in
                        // retryReasons, and anything else falls back to the network message.
                        // Example: a listed reason "x" shows update_failed_x.
                        world.showLocalizedMessage(knownReasons.contains(reason) ? "update_failed_".concat(reason) : "update_failed_network", true);
                        UpdateOffer pending = world.pendingUpdate;
                        if (pending != null) {
                            // The pending offer is shown again only when it is required.
                            if (pending.required) {
                                offer = pending;
                            }
                            if (offer != null) {
                                UpdateCheckerKt.showUpdateOffer(world, offer, false);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                ((RoomState) first).managePlayersOpen = false;
                OnlineMenuKt.showGameOptions((GameWorld) second);
                return Unit.INSTANCE;
        }
    }
}

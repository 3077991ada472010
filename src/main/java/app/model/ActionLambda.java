/*
 * Runs one of several no-argument actions chosen by a numeric id, each acting on a target object
 * fixed at construction, so one class can serve as many small Function0 callbacks. Some ids
 * compute a value, such as an iterator over an array or a descriptor, while the others perform UI
 * side effects and return Unit. The type the target must have depends on the id, and a mismatch
 * fails with ClassCastException when invoke runs.
 */
package app.model;

import android.app.Activity;
import android.widget.EditText;

import kotlin.Unit;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.functions.Function0;
import app.strings.ChatSendTask;
import app.strings.GameWorld;
import kotlin.jvm.internal.Intrinsics;
import util.EntryFactory;
import kotlin.text.StringsKt;

import com.melvato.granny.ChatActivity;
import com.melvato.granny.TextActivity;

/** Supplier lambdas; [actionId] selects the action run on [target]. */
public final class ActionLambda implements Function0 {
    /**
     * Chooses the switch branch in invoke; any id other than 0 to 5 reaches the array-iterator
     * branch.
     */
    public final int actionId;
    /**
     * Receiver for the selected action; it must match the type that branch casts to.
     */
    public final Object target;

    public ActionLambda(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }
    
    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0:
                {
                    // Hash code of a descriptor, computed lazily
                    SerialDescriptorImpl descriptor = (SerialDescriptorImpl) this.target;
                    return descriptor.hashCode();
                }
            case 1:
                // Descriptor of the kotlin.Unit object serializer.
                return new ObjectSerializer("kotlin.Unit", Unit.INSTANCE).getDescriptor();
            case 2:
                {
                    // Sends the typed chat text and clears the input
                    EditText editText2 = (EditText) this.target;
                    String text2 = StringsKt.trim(editText2.getText().toString()).toString();
                    // Text that is empty after trimming is ignored, and the field is left as it
                    // is, whitespace included.
                    if (text2.length() > 0) {
                        GameWorld world = EntryFactory.game;
                        // With no game world the text is dropped, yet the field below is still
                        // cleared.
                        if (world != null) {
                            ChatSendTask chatSendTask = new ChatSendTask(world, text2, 1);
                            world.pendingAudio.add(chatSendTask);
                        }
                        editText2.setText("");
                    }
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    ((ActionLambda) this.target).invoke();
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    ((ChatActivity) this.target).finish();
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    Activity activity = (TextActivity) this.target;
                    // 0 is Activity.RESULT_CANCELED, so the caller sees a cancelled result.
                    activity.setResult(0);
                    activity.finish();
                    return Unit.INSTANCE;
                }
            default:
                {
                    // SerialDescriptorImpl passes its element-name array with id 6, which lands
                    // here, to feed its name-to-index map.
                    Object[] array = (Object[]) this.target;
                    Intrinsics.checkNotNullParameter(array, "array");
                    return ArrayIteratorKt.iterator(array);
                }
        }
    }
}

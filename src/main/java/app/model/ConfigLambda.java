/*
 * Bundles many one- and two-argument callbacks behind a single class, with an id fixed at
 * construction picking the body. The one-argument invoke covers descriptor building for JSON
 * elements, rendering a JSON map entry, reading string content from JSON, filters over price,
 * analytics and emitter objects, a voice name, hex formatting of a byte and a changelog request.
 * The two-argument invoke issues GET requests through RemoteClient.requestWithRetry. Each body
 * casts its arguments to the type it expects, so callers must pair an id with matching argument
 * types.
 */
package app.model;

import android.speech.tts.Voice;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import app.strings.AnalyticsEvent;
import app.strings.ApiResult;
import app.strings.Emitter;
import app.strings.PriceInfo;
import app.strings.RemoteClient;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.internal.StringOpsKt;
import kotlinx.serialization.json.JsonElementSerializer;

import java.util.Arrays;
import java.util.Map;

/**
 * Function lambdas selected by [id]: descriptor setup, JSON field access,
 * event filters, hex formatting of bytes and remote requests.
 */
public final class ConfigLambda implements Function1, Function2 {
    /**
     * Switch key for both invoke methods; one id can mean different things in each, e.g. 8 is a
     * feedback request in the two-argument form but hex formatting in the one-argument form.
     */
    public final int id;

    public ConfigLambda(int id) {
        this.id = id;
    }


    @Override
    public final Object invoke(Object p1) {
        switch (this.id) {
            case 0:
                {
                    ClassSerialDescriptorBuilder descriptorBuilder2 = (ClassSerialDescriptorBuilder) p1;
                    // Only verifies the receiver is non-null; the descriptor gets no elements
                    // here.
                    Intrinsics.checkNotNullParameter(descriptorBuilder2, "<this>");
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    ClassSerialDescriptorBuilder descriptorBuilder = (ClassSerialDescriptorBuilder) p1;
                    Intrinsics.checkNotNullParameter(descriptorBuilder, "$this$buildSerialDescriptor");
                    // Order matters: each name is paired with the element descriptor at the same
                    // index of JsonElementSerializer's own descriptor, so indices 0 through 4 must
                    // stay aligned with these names. None are optional and none carry annotations.
                    descriptorBuilder.element("JsonPrimitive", JsonElementSerializer.INSTANCE.getDescriptor().getElementDescriptor(0), EmptyList.INSTANCE, false);
                    descriptorBuilder.element("JsonNull", JsonElementSerializer.INSTANCE.getDescriptor().getElementDescriptor(1), EmptyList.INSTANCE, false);
                    descriptorBuilder.element("JsonLiteral", JsonElementSerializer.INSTANCE.getDescriptor().getElementDescriptor(2), EmptyList.INSTANCE, false);
                    descriptorBuilder.element("JsonObject", JsonElementSerializer.INSTANCE.getDescriptor().getElementDescriptor(3), EmptyList.INSTANCE, false);
                    descriptorBuilder.element("JsonArray", JsonElementSerializer.INSTANCE.getDescriptor().getElementDescriptor(4), EmptyList.INSTANCE, false);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    Map.Entry entry = (Map.Entry) p1;
                    Intrinsics.checkNotNullParameter(entry, "<destruct>");
                    String str3 = (String) entry.getKey();
                    JsonElement jsonElement = (JsonElement) entry.getValue();
                    // Produces text of the form key:element. The key is written by
                    // StringOpsKt.printQuoted and the value by the element's toString.
                    StringBuilder sb = new StringBuilder();
                    StringOpsKt.printQuoted(sb, str3);
                    sb.append(':');
                    sb.append(jsonElement);
                    // Example: key a with a primitive 1 gives "a":1, since printQuoted wraps the
                    // key in quotes.
                    String string = sb.toString();
                    return string;
                }
            case 4:
                // Returns the text-to-speech voice's name.
                return ((Voice) p1).getName();
            case 5:
            case 6:
            case 25:
            case 26:
            case 27:
            // Ids without a case of their own, 3, 8 and 11 among them, land here too, so an
            // unlisted id is treated as a byte formatter.
            default:
                {
                    // Two-digit hex form of a byte
                    Object[] objArr = new Object[1];
                    Byte b = (Byte) p1;
                    objArr[0] = b;
                    b.byteValue();
                    // %02x pads to two digits and formats a negative byte as its unsigned value:
                    // 10 gives 0a, and -1 gives ff.
                    String str4 = String.format("%02x", Arrays.copyOf(objArr, 1));
                    return str4;
                }
            case 7:
            case 9:
                {
                    ApiResult apiResult = (ApiResult) p1;
                    // Accepts the result only to check it is non-null, then returns Unit.
                    Intrinsics.checkNotNullParameter(apiResult, "it");
                    return Unit.INSTANCE;
                }
            case 10:
                {
                    JsonElement jsonElement2 = (JsonElement) p1;
                    Intrinsics.checkNotNullParameter(jsonElement2, "it");
                    // getJsonPrimitive throws IllegalArgumentException when the element is an
                    // object or array; for a string primitive the content is the text without
                    // quotes.
                    return JsonElementKt.getJsonPrimitive(jsonElement2).getContent();
                }
            case 12:
                {
                    RemoteClient remoteClient3 = (RemoteClient) p1;
                    Intrinsics.checkNotNullParameter(remoteClient3, "s");
                    // Plain GET with no extra arguments; whatever requestWithRetry returns is
                    // passed back unchanged.
                    return remoteClient3.requestWithRetry("GET", "/v1/changelog", null, null);
                }
            case 13:
                {
                    // Content of the "name" field, or "" when it is missing or not a value
                    JsonObject jsonObject = (JsonObject) p1;
                    Intrinsics.checkNotNullParameter(jsonObject, "it");
                    String[] jsonFieldNames = {"name"};
                    // A missing key gives null, which fails the instanceof test and ends as an
                    // empty string.
                    JsonElement nameElement = (JsonElement) jsonObject.get(jsonFieldNames[0]);
                    String content = null;
                    JsonPrimitive nameValue;
                    // JsonNull is itself a JsonPrimitive, so an explicit null value yields the
                    // text null rather than an empty string.
                    if (nameElement instanceof JsonPrimitive) {
                        nameValue = (JsonPrimitive) nameElement;
                    } else {
                        nameValue = null;
                    }
                    if (nameValue != null) {
                        content = nameValue.getContent();
                    }
                    return content == null ? "" : content;
                }
            case 14:
                {
                    // Same as case 13, except the input is first taken as an object via
                    // JsonElementKt.getJsonObject.
                    JsonElement element = (JsonElement) p1;
                    Intrinsics.checkNotNullParameter(element, "it");
                    String[] jsonFieldNames = {"name"};
                    // getJsonObject throws IllegalArgumentException if the element is not an
                    // object, so only a missing or non-primitive name field falls back to empty.
                    JsonElement nameElement = (JsonElement) JsonElementKt.getJsonObject(element).get(jsonFieldNames[0]);
                    String content = null;
                    JsonPrimitive nameValue;
                    if (nameElement instanceof JsonPrimitive) {
                        nameValue = (JsonPrimitive) nameElement;
                    } else {
                        nameValue = null;
                    }
                    if (nameValue != null) {
                        content = nameValue.getContent();
                    }
                    return content == null ? "" : content;
                }
            case 15:
            case 16:
                {
                    JsonElement jsonElement4 = (JsonElement) p1;
                    Intrinsics.checkNotNullParameter(jsonElement4, "it");
                    return JsonElementKt.getJsonPrimitive(jsonElement4).getContent();
                }
            case 17:
                {
                    PriceInfo priceInfo = (PriceInfo) p1;
                    Intrinsics.checkNotNullParameter(priceInfo, "it");
                    // Filter predicate: true only for prices whose trial flag is off.
                    return !priceInfo.trial;
                }
            case 18:
                {
                    AnalyticsEvent analyticsEvent = (AnalyticsEvent) p1;
                    Intrinsics.checkNotNullParameter(analyticsEvent, "it");
                    // Matches by exact event name; cases 20, 21 and 22 differ only in the name
                    // compared.
                    return Intrinsics.areEqual(analyticsEvent.name, "FINISH_LOGO_SCREEN");
                }
            case 19:
            case 23:
                {
                    Emitter emitter2 = (Emitter) p1;
                    Intrinsics.checkNotNullParameter(emitter2, "it");
                    // True when the emitter has an onEnter handler set.
                    return emitter2.onEnter != null;
                }
            case 20:
                {
                    AnalyticsEvent analyticsEvent2 = (AnalyticsEvent) p1;
                    Intrinsics.checkNotNullParameter(analyticsEvent2, "it");
                    return Intrinsics.areEqual(analyticsEvent2.name, "FINISH_FINAL_DEATH_CINEMATIC");
                }
            case 21:
                {
                    AnalyticsEvent analyticsEvent3 = (AnalyticsEvent) p1;
                    Intrinsics.checkNotNullParameter(analyticsEvent3, "it");
                    return Intrinsics.areEqual(analyticsEvent3.name, "SPEAK_PRESS_ENTER");
                }
            case 22:
                {
                    AnalyticsEvent analyticsEvent4 = (AnalyticsEvent) p1;
                    Intrinsics.checkNotNullParameter(analyticsEvent4, "it");
                    return Intrinsics.areEqual(analyticsEvent4.name, "PLAY_SOUND_DESCRIPTION");
                }
            case 24:
                {
                    ((Integer) p1).intValue();
                    return Unit.INSTANCE;
                }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Ids 8 and 11 send the string as the fourth requestWithRetry argument of a feedback GET;
        // every other id sends it the same way to the social news path.
        switch (this.id) {
            case 8:
            case 11:
                RemoteClient remoteClient = (RemoteClient) obj;
                String str = (String) obj2;
                Intrinsics.checkNotNullParameter(remoteClient, "s");
                Intrinsics.checkNotNullParameter(str, "t");
                return remoteClient.requestWithRetry("GET", "/v1/feedback", null, str);
            default:
                RemoteClient remoteClient2 = (RemoteClient) obj;
                String str2 = (String) obj2;
                Intrinsics.checkNotNullParameter(remoteClient2, "svc");
                Intrinsics.checkNotNullParameter(str2, "tk");
                return remoteClient2.requestWithRetry("GET", "/v1/social/news", null, str2);
        }
    }
}

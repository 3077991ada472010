/*
 * Keeps the suspended state of one call to VoiceRule.resume so that the call can continue later.
 * Its fields hold that call's values across a suspension. invokeSuspend stores the incoming result
 * and re-enters resume with this object as the continuation. releaseState hands an intercepted
 * continuation back to the context's interceptor and then marks this object as completed.
 */
package app.core;

import app.strings.Cell;
import continuations.ContinuationHandle;
import continuations.ContinuationImpl;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;
import runtime.Intrinsics;

import java.util.LinkedHashMap;

public final class LanguageVoiceRule extends ContinuationImpl {
    public transient ContinuationHandle name;
    public Cell assignments;
    public VoiceRule boundaries;
    public LinkedHashMap entries;
    public String rules;
    public Object offset;
    public int value;
    public final VoiceRule owner;
    public final CoroutineContext context;

    public LanguageVoiceRule(VoiceRule voiceRule, ContinuationImpl continuation) {
        super(continuation);
        CoroutineContext context = continuation.getContext();
        this.owner = voiceRule;
        this.context = context;
    }

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext coroutineContext = this.context;
        // The context is taken from the caller's continuation at construction and must be non-null
        // here.
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.offset = obj;
        // The result is kept in offset, and the high bit of value is set before resume is entered
        // again with this object.
        this.value |= Integer.MIN_VALUE;
        return VoiceRule.resume(this.owner, null, this);
    }

    @Override
    public final void releaseState() {
        ContinuationHandle name = this.name;
        // Nothing is released when no continuation was intercepted or when the handle is this
        // object itself. In every case, name ends as COMPLETED.
        if (name != null && name != this) {
            Intrinsics.checkNotNull(this.context);
            CoroutineContext.Element interceptor = this.context.get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(interceptor);
            ((ContinuationInterceptor) interceptor).releaseInterceptedContinuation(name);
        }
        this.name = ContinuationHandle.COMPLETED;
    }
}

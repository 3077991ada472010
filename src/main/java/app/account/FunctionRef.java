/*
 * Kotlin function reference that lets callers run runKey() on a MainActivity as a no-argument
 * function; ReportRunnable passes one to RemoteClient.
 */
package app.account;

import com.melvato.granny.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Every case returns runKey() of the receiver, which must be a MainActivity.
 */
public final class FunctionRef extends FunctionReferenceImpl implements Function0 {
	public final int $texts;

	public FunctionRef(int i, Object obj, Class cls, String str, String str2, int i2) {
		// The flags passed to the superclass are always 0; i2 is kept only to pick the switch
		// case.
		super(i, obj, cls, str, str2, 0);
this.$texts = i2;
	}

	@Override
	public final Object invoke() {
		switch (this.$texts) {
			case 0:
				return ((MainActivity) this.receiver).runKey();
			case 1:
				return ((MainActivity) this.receiver).runKey();
		}
		return ((MainActivity) this.receiver).runKey();
	}


}

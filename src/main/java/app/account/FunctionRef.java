package app.account;

import com.melvato.granny.MainActivity;

import kotlin.jvm.functions.Function0;
import runtime.Reference;

/**
 * Every case returns getRunKey() of the receiver, which must be a MainActivity.
 */
public final class FunctionRef extends Reference implements Function0 {
	public final int $texts;

	public FunctionRef(int i, Object obj, Class cls, String str, String str2, int i2) {
		super(i, obj, cls, str, str2);
this.$texts = i2;
	}

	@Override
	public final Object invoke() {
		switch (this.$texts) {
			case 0:
				return ((MainActivity) this.receiver).getRunKey();
			case 1:
				return ((MainActivity) this.receiver).getRunKey();
		}
		return ((MainActivity) this.receiver).getRunKey();
	}


}

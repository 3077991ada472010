/*
 * Readable byte stream: read moves up to byteCount bytes into the sink buffer, under the limit
 * that timeout() returns.
 */
package io;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable, AutoCloseable {
	Timeout timeout();
long read(Buffer sink, long byteCount);
}

/*
 * Error callback usable as a Kotlin (Throwable) -> Unit function; subclasses implement
 * handleError.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public abstract class ThrowableCallback extends CallbackBase implements Function1<Throwable, Unit> {
    public abstract void handleError(@Nullable Throwable throwable);
}

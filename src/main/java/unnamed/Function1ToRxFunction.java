/*
 * Wraps a Kotlin one-argument function as an RxJava Function: apply hands its argument to invoke
 * and returns that result unchanged.
 */
package unnamed;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

public final class Function1ToRxFunction implements Function {
   public final Function1 function;

   public Function1ToRxFunction(Function1 function) {
      this.function = function;
   }

   @Override
   public final Object apply(@NonNull Object t) {
      return this.function.invoke(t);
   }
}

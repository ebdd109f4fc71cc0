/*
 * Runnable that holds a callback and a value; run passes that value to the callback's onSuccess,
 * and each run repeats that call.
 */
package com.callebex.sdk.api;

final class KeyManager$16 implements Runnable  {

    KeyManager$16(KeyManager keymanager, ApiCallback apicallback, Object obj)  {
        outer = keymanager;
        task = apicallback;
        argument = obj;
    }

    @Override
    public final void run()  {
        task.onSuccess(argument);
    }

    private Object argument;
    private ApiCallback task;
    private KeyManager outer;
}

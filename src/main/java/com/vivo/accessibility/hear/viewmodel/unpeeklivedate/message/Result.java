/*
 * Subclasses ProtectedUnPeekLiveData and passes an optional initial value to the parent
 * constructor, adding no behaviour of its own.
 */
package com.vivo.accessibility.hear.viewmodel.unpeeklivedate.message;

import com.vivo.accessibility.hear.viewmodel.unpeeklivedate.ProtectedUnPeekLiveData;

public class Result<T> extends ProtectedUnPeekLiveData<T> {

    public Result(T value) {
        super(value);

    }

    public Result() {
        super();
    }


}

/*
 * Public-setter form of Result: postValue and setValue are public overrides that delegate to the
 * parent, and the nested Builder creates an empty instance with allowNullValue preset.
 */
package com.vivo.accessibility.hear.viewmodel.unpeeklivedate.message;

public class MutableResult<T> extends Result<T> {

    public MutableResult(T value) {
        super(value);
    }

    public MutableResult() {
        super();
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    /**
     * 内部类方式实现
     */
    public static class Builder<T> {
        public boolean allowNullValue;

        public MutableResult<T> create() {
            MutableResult<T> liveData = new MutableResult<>();
            liveData.allowNullValue = allowNullValue;
            return liveData;
        }

        /**
         * Returns this builder so the call can be chained straight into create().
         */
        public Builder<T> setAllowNullValue(boolean allowNullValue) {
            this.allowNullValue = allowNullValue;
            return this;
        }
    }
}
